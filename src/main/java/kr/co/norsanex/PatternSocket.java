/*
 * Fetches antivirus patterns from a pattern server over a TCP socket using Java object
 * serialization, then starts an automatic scan. startUpdate checks for an active Wi-Fi, mobile or
 * WiMAX connection. If one is found, it reads the local pattern version and runs the inner
 * AsyncTask; if not, it shows a dialog that closes the activity. The task asks the server for its
 * version and downloads patterns only when the server's version is newer. It splits the patterns
 * into three private files and records the new version only if ERROR_MSG was never overwritten.
 * Responses are read through a stream that only accepts classes from java.lang, java.util and this
 * package.
 */
package kr.co.norsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

public class PatternSocket {
	/**
	 * Works as a success flag: it starts as PATTERN_ING, and any network or file failure replaces
	 * it with an error code, which stops the local version from being advanced. Nothing resets it,
	 * so one failure holds for the life of this object.
	 */
	String ERROR_MSG = "PATTERN_ING"; // 에러 메시지 
	// 예외 패턴 구간 
	int exSection;
	// 예외 패턴 날짜 
	int exDate;
	// 패턴 업데이트 AsyncTask
	PatternSocketAsync psa = new PatternSocketAsync(); 
	// 패턴 업데이트 ip, 사용자 id, password 
	String ip, id, password;

	// 패턴 업데이트 port
	int port;
	
	// 언어셋
	LanguageSet languageSet = new LanguageSet();
	
	// 내장 패턴 버전 
	int localPatternVersion;

	// 버전 체크 
	VersionCheck vc;
	
	// 내장 & 외장 스캔
	ScanAuto autoScan;
	
	// 이전 Activity 객체
	Activity act;
	
	// 결과값
	String result;
	
	// 네트워크 설정
	private ConnectivityManager connectivityManager;
	
	public PatternSocket(Activity act) {
		this.act = act;	
		// 사용자 계정 
		this.id = Status.user_id;
		this.password = Status.user_password;
		// 자동 업데이트 ip, port
		this.ip = "update.pattern-server.example";
		this.port = Status.PATTERN_SERVER_PORT;
		// Sent as the section and day fields of the download request in SocketConnect.
		this.exSection = 3;
		this.exDate = 20100331;
		
		// 버전 체크 검증
		this.vc = new VersionCheck(act);
		// 언어셋 설정 
		languageSet.setLanguageSet();
	
	}
	public void startUpdate() {
		// 와이파이 체크 & 업데이트
		WiFiCheck();
	}
	
	/**
	 * Checks Wi-Fi first, then mobile, then WiMAX. Any one that is connected or connecting starts
	 * the update. If none is, or the connectivity service throws, InternetAlert is shown.
	 */
	public void WiFiCheck() {
		try
		{
			connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo_3G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkinfo_WIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo networkinfo_WIMAX = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			
			if (networkinfo_WIFI != null && networkinfo_WIFI.isConnectedOrConnecting()) {
				updateStart();
		    } else if (networkinfo_3G != null && networkinfo_3G.isConnectedOrConnecting()) {
		    	updateStart();
		    } else if (networkinfo_WIMAX != null && networkinfo_WIMAX.isConnectedOrConnecting()) {
		    	updateStart();
		    } else {
		    	InternetAlert();
		    }
		} catch(Exception e) {
			ERROR_MSG = "INTERNET_CONNECT_ERROR - PS01";
	    	InternetAlert();
		}
	}
	
	/**
	 * The local version is read here, before the task starts, because both the version comparison
	 * and the download request use it.
	 */
	public void updateStart() {		
		// 로컬 패턴 버젼 확인 
		localPatternVersion = VersionCheck.getLocalPatternVersion();
		// Async 패턴 update 시작
		psa.execute();
	}
	
	/**
	 * Yes starts the update anyway; No only closes the dialog.
	 */
	public void NetworkAlert() {
		AlertDialog.Builder ad = new AlertDialog.Builder(act);
		ad.setTitle(LanguageSet.wifi_connection);
		ad.setMessage(LanguageSet.wifi_not_connection);
		ad.setPositiveButton(LanguageSet.yes, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes 시 업데이트 시작 
				updateStart();
			}
		});		
		ad.setNegativeButton(LanguageSet.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}
	
	public void InternetAlert() {
		AlertDialog.Builder ad = new AlertDialog.Builder(act);
		ad.setTitle(LanguageSet.internet_connection);
		ad.setMessage(LanguageSet.internet_connection_fail);	
		ad.setPositiveButton(LanguageSet.ok, new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK ends the calling activity, so no update and no scan follows from this object.
				act.finish();
			}
		});
		ad.show();
	}
	
	
	/**
	 * Must be set before the task finishes, because onPostExecute reads autoScan to decide whether
	 * to start a scan.
	 */
	public void setAutoScan(ScanAuto autoScan) {
		this.autoScan = autoScan;
	}
	
	// 패턴 서버 응답 수신용 스트림 (패턴 데이터 클래스와 java.lang, java.util 클래스만 허용)
	static ObjectInputStream createPatternInputStream(InputStream in) throws IOException {
		// Checks each class named in the incoming stream before it is loaded, so a response can
		// only build objects from allowed packages. Any other class fails with
		// InvalidClassException, an IOException handled by the callers' catch blocks.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isPatternClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in pattern data");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * Strips array and object markers from a serialized class name to find its package. For
	 * example, [Ljava.lang.String; becomes Ljava.lang.String;, then java.lang.String, giving
	 * package java.lang and true. A class in java.util.concurrent has a different package string
	 * and is refused.
	 */
	private static boolean isPatternClass(String name) {
		String className = name;
		while (className.startsWith("[")) {
			className = className.substring(1);
		}
		// A single letter left after removing brackets is a primitive element type, as in [I, and
		// is allowed.
		if (className.length() == 1) {
			return true;
		}
		if (className.startsWith("L") && className.endsWith(";")) {
			className = className.substring(1, className.length() - 1);
		}
		int dot = className.lastIndexOf('.');
		// A name with no dot gets an empty package string, which matches only if this class is
		// also in the default package.
		String pkg = dot < 0 ? "" : className.substring(0, dot);
		String ownName = PatternSocket.class.getName();
		int ownDot = ownName.lastIndexOf('.');
		String ownPkg = ownDot < 0 ? "" : ownName.substring(0, ownDot);
		return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals(ownPkg);
	}
	
	/**
	 * Runs the version check and download off the UI thread. onPostExecute then starts the scan on
	 * the UI thread whether or not the update succeeded.
	 */
	public class PatternSocketAsync extends AsyncTask<String, String, Long> {
		
		Socket socket;
		ObjectInputStream objectInputStream = null;
		ObjectOutputStream objectOutputStream = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		
		/**
		 * Starts as the outgoing request and is replaced by the server's reply in SocketConnect.
		 * doInBackground reads its return value and version afterwards.
		 */
		InfoVo infoVo = new InfoVo();
		ArrayList<PattenVo> data;
		
		// 해쉬 테이블 
		Hashtable<String, PattenVo> ht = null;
		ArrayList<PattenVo> heu = null;
		ArrayList<PattenVo> whiteList = null;
		
		@Override
		protected Long doInBackground(String... params) {					
			// Codes from getVersionCheck are 1 (server newer), 2 (local up to date) and 3 (any
			// failure). Only 1 leads to a download.
			int ck_ver = getVersionCheck();
			// 패턴 업데이트 
			switch (ck_ver) {
			// ck_ver 에서 1이면 다른 버전 
			case 1:
				Log.v("Vaccine", "\ucd5c\uc2e0\ubc84\uc83c\uc758 \ud328\ud134\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
				SocketConnect();
				
				// 패턴 파일이 저장된 경우에만 해당 버젼으로 변경 
				if(ERROR_MSG.equals("PATTERN_ING") && infoVo.getReturnValue() == 0) {
					// This check runs after SocketConnect, so a failure in any later step,
					// including writing the pattern files, keeps the old version.
					updateVersion(infoVo.getVersion());
				}
				break;
			// ck_ver 에서 2이면 최신버젼 
			case 2:
				Log.v("Vaccine", "\ucd5c\uc2e0\ubc84\uc83c \ubc31\uc2e0 \uc785\ub2c8\ub2e4.");			
				break;
			// ck_ver 에서 에러 발생 
			case 3:
				Log.v("Vaccine", "\ubc31\uc2e0\uc5d0\ub7ec \uc785\ub2c8\ub2e4.");
				break;
			}

			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
		}
	    
		@Override
		protected void onPostExecute(Long result){
			super.onPostExecute(result);
			
			// 선 업데이트 후  스캔
			if(autoScan != null) {
				// Runs only after doInBackground has returned, so any pattern files this update
				// wrote are already on disk.
				autoScan.scanning.execute();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
	    }
	    
	    public void SocketConnect() {
	    	// 다이얼로그 메시지
	    	String[] fileInfo = new String[1];	    	
	    	
	    	try {
	    		// A read waiting more than 5 seconds throws SocketTimeoutException, which is an
	    		// IOException and ends in the IOException branch.
	    		socket = new Socket(ip, port);
	    		// 소켓 타임아웃 설정 
	    		socket.setSoTimeout(5000);
	    		//소켓으로부터 Data 수신
	    		inputStream = socket.getInputStream();
	    		//소켓으로부터 Data 송신
	    		outputStream = socket.getOutputStream();
	    		
	    		objectOutputStream = new ObjectOutputStream(outputStream);
	    		infoVo.setSection(exSection);
	    		infoVo.setVersion(localPatternVersion);
	    		// 예외 날짜 
	    		infoVo.setDay(exDate);
	    		// user 아이디 
	    		infoVo.setUserId(id);
	    		infoVo.setUserPassword(password);
	    		objectOutputStream.writeObject(infoVo);
	    		objectOutputStream.flush();
	    		
	    		// The request is flushed before this stream is built, because the
	    		// ObjectInputStream constructor blocks until the server's stream header arrives.
	    		objectInputStream = createPatternInputStream(inputStream);
	    		infoVo = (InfoVo)objectInputStream.readObject();
	    		
	    		// The whole reply is already in infoVo, so the streams can be closed before it is
	    		// processed.
	    		if(objectOutputStream != null){objectOutputStream.close();}
		    	if(objectInputStream != null){objectInputStream.close();}
		    	if(inputStream != null){inputStream.close();}
		    	if(outputStream != null){outputStream.close();}
	    		
	    		// 서버로부터 받은 패턴 데이터 
	    		if(infoVo.getPattenList() != null ) {
	    			// If the server sends no list, data stays null and data.size() in
	    			// PatternFilter throws NullPointerException. That exception is caught below,
	    			// so nothing is written and the version is not updated.
	    			data = infoVo.getPattenList();
	    		}
	    		// 리턴 값 
	    		if(infoVo.getReturnValue() == 0) {
	    			// Only return value 0 leads to splitting and saving the patterns as norsanex,
	    			// norsanex2 and norsanex3.
	    			PatternFilter();
	    			
	    			// 패턴 파일형식으로 생성
		    		PatternFileCreate("norsanex");
		    		ArrayPatternFileCreate("norsanex2", heu);
		    		ArrayPatternFileCreate("norsanex3", whiteList);
	    		} else if(infoVo.getReturnValue() == 1) {
	    			// Return values 1 and 2 only publish a message text. No file is written, and
	    			// the version is not updated because that requires 0.
	    			fileInfo[0] = LanguageSet.current_version;
	    			publishProgress(fileInfo);
	    		} else if(infoVo.getReturnValue() == 2) {
	    			fileInfo[0] = LanguageSet.expiration;
	    			publishProgress(fileInfo);
	    		}
	    	} catch (UnknownHostException e) {
	    		ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (NullPointerException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (SocketException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (IOException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			}
	    	
		}
	    
	    
	    // 패턴 필터링 
	    public void PatternFilter() {
	    	// Builds fresh containers on each call. Section 1 entries go into the table keyed by
	    	// pattern string, section 2 into heu and section 5 into whiteList; every other section
	    	// is dropped.
	    	ht = new Hashtable<String, PattenVo>();
			heu = new ArrayList<PattenVo>();
			whiteList = new ArrayList<PattenVo>();
			
			for(int i=0; i<data.size(); i++) {
    			PattenVo vo = data.get(i);
    			switch(vo.getVirusSection()) {
    			// 정적 패턴 
    			case 1:
    				// A repeated pattern string replaces the earlier entry, so the last one in the
    				// list wins. A null pattern makes Hashtable throw NullPointerException, which
    				// SocketConnect catches.
    				ht.put(vo.getPatten(), vo);
    				break;
    			case 2:
    				heu.add(vo);
    				break;
    			case 5:
    				whiteList.add(vo);
    				break;
    			}
    		}
	    }
	    
	    // 패턴 파일형태로 생성 
	    public void PatternFileCreate(String fileName) {	    		    	    	
	    	try {
				// MODE_PRIVATE replaces any existing file of this name, so each successful
				// download overwrites the previous pattern table.
				FileOutputStream fos = act.openFileOutput(fileName, Context.MODE_PRIVATE);
		    	ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
		    	
		    	// Writes the table built by PatternFilter, so PatternFilter must run first;
		    	// otherwise ht is null and a null object is written.
		    	objectOutputStream.writeObject(ht);
		    	
		    	objectOutputStream.close();
		    	fos.close();
			} catch (FileNotFoundException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (SocketException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (IOException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch(NullPointerException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			}
	    	
	    }
	    
	    public void ArrayPatternFileCreate(String fileName, ArrayList<PattenVo> arrList) {	    		    	    	
	    	try {
				FileOutputStream fos = act.openFileOutput(fileName, Context.MODE_PRIVATE);
		    	ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos);
		    	
		    	objectOutputStream.writeObject(arrList);
		    	
		    	objectOutputStream.close();
		    	fos.close();
			} catch (FileNotFoundException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (SocketException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch (IOException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			} catch(NullPointerException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				e.printStackTrace();
			}
	    	
	    }
	    
	    
	    private void updateVersion(int version) {
    		/*
    		 * 서버로부터 받은 버전으로 로컬의 버전을 바꿔준다.  
    		 */
    		VersionCheck.setLocalPatternVersion(version);
    	}
	    	    
	    // 서버로부터 패턴의 버전을 확인  
	    public int getVersionCheck() {
	    	// Makes its own connection with a 3 second read timeout. For example, local 5 and
	    	// server 7 give 1, server 5 or 4 gives 2, and any caught exception gives 3.
	    	int version = 0;
	    	InfoVo info = new InfoVo();
	    	
	    	try {
	    		Socket socket = new Socket(ip, port);
	    		socket.setSoTimeout(3000);
	    		InputStream is = socket.getInputStream();
	    		OutputStream os = socket.getOutputStream();
	    		ObjectOutputStream objectoutputstream = new ObjectOutputStream(os);
	    		
	    		// Only the section field is set on this request, and only the version field of the
	    		// reply is read.
	    		info.setSection(99);	    		
	    		objectoutputstream.writeObject(info);
	    		objectoutputstream.flush();
	    		
	    		ObjectInputStream objectinputstream = createPatternInputStream(is);
	    		info = (InfoVo)objectinputstream.readObject();
	    		// 받아오는 정수형 버전
	    		int server_v = info.getVersion();
	    		// 로컬패턴 < 서버버전 1(버전 변경 업데이트) 로컬패턴 >= 서버버전 2(최신버전) 3(에러)
	    		if(server_v > localPatternVersion) {
	    			version = 1;
	    		}
	    		else
	    			version = 2;	    		
	    		socket.close();
	    	} catch (FileNotFoundException e) {
	    		ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
	    		version = 3;
				e.printStackTrace();
			} catch (SocketException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				version = 3;
				e.printStackTrace();
			} catch (IOException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				version = 3;
				e.printStackTrace();
			} catch(NullPointerException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				version = 3;
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				ERROR_MSG = "INTERNET_CONNECT_ERROR - PSU02";
				version = 3;
				e.printStackTrace();
			}
			
	    	return version;
	    }	    
	}
}
