package kr.co.norsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

/** 패턴서버 접속 및 패턴 업데이트 처리 */
public class PatternSocketUI {

	/** 네트워크 체크를 위한 변수*/
	private ConnectivityManager connectivityManager;
	
	/** 소켓 접속 변수*/
	Socket socket;
	
	/** 소켓 접속 체크 변수*/
	boolean isConnectionCheck = true;
	
	/** 인터넷 체크 클래스 */
	private NetworkCheck networkCheck = null;
	
	/** AsyncTask 상속받음 비동기 처리자*/
	PatternSocketAsync psa = new PatternSocketAsync();
	
	/** 에러 메시지*/
	String ERROR_MSG = "PATTERN_ING";
	
	/** 프로그레스 바*/
	public ProgressDialog progressDialog;
	
	/** 자동 검사*/
	ScanAuto autoScan;
	
	// 패턴서버에 접속할 기본 파라미터
	/** 패턴서버 ip 변수*/
	String ip;
	
	/** 패턴서버 id 변수*/
	String id;
	
	/** 패턴서버 password 변수*/
	String password;
	
	/** 패턴서버 port 변수*/
	int port;
	
	/** 패턴서버 system 변수*/
	int exSection;
	
	/** 패턴서버 만료 날자 변수*/
	int exDate;
	
	/** 내부 저장소 경로*/
	String filesDir;
	
	int localPatternVersion;
	
	/** 현재 Activity*/
	Activity act;
	
	LanguageSet languageSet;
	
	boolean asyncCheck;
	
	public PatternSocketUI(Activity act) {
		this.languageSet = new LanguageSet(); 
		this.asyncCheck = false;
		this.act = act;
		this.ip = "update2.pattern-server.example"; // 서버 주소
		this.id = Status.user_id; // 소비자 id
		this.password = Status.user_password; // 소비자 password
		this.port = Status.PATTERN_SERVER_PORT; // 서버 port
		this.exSection = 3;
		this.exDate = 20100331; // 만료 날짜 확인
		this.filesDir = act.getFilesDir().getAbsolutePath(); // 내부 저장소의 위치
		this.languageSet.setLanguageSet();
	}
	
	/**
	 * Pattern Update Start
	 */
	public void startUpdate() {
		WiFiCheck();
	}
	
	
	/**
	 * 패턴 업데이트 전에 인터넷 상태를 체크
	 */
	public void WiFiCheck() {
		try {
			connectivityManager = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo_3G = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkinfo_WIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo networkinfo_WIMAX = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			
			if (networkinfo_WIFI != null && networkinfo_WIFI.isConnectedOrConnecting()) {
				// WIFI 사용가능
				updateStart();
			}else if ( networkinfo_3G != null && networkinfo_3G.isConnectedOrConnecting() ) {
				// 3G 사용 가능
				updateStart();
			}else if ( networkinfo_WIMAX != null && networkinfo_WIMAX.isConnectedOrConnecting() ) {
				// WIMAX 사용 가능
				updateStart();
			}else {
				// 인터넷 연결 안됨
				InternetAlert();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU01");
			InternetAlert();
		}
	}
	
	
	/**
	 * Pattern Update Process
	 */
	public void updateStart() {
		
		VersionCheck versioncheck = new VersionCheck(act);
        localPatternVersion = versioncheck.getLocalPatternVersion();
        
		progressDialog = new ProgressDialog(act);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle(LanguageSet.pattern_update);
		progressDialog.setMessage(LanguageSet.version_check);
		progressDialog.setCancelable(false);
		
		/** dialog dismiss listener 정의 */
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		
		/** dialog cancel listener 정의 */
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
				
				/** AsyncTask Override Cancel method  */
				psa.onCancelled();
			}
		});
		
		progressDialog.show();
		psa.execute();
	}
	
	/**
	 * 인터넷 연결 실패 했을경우
	 */
	public void InternetAlert() {
		AlertDialog.Builder ad = new AlertDialog.Builder(act);
		ad.setTitle(LanguageSet.internet_connection);
		ad.setMessage(LanguageSet.internet_connection_fail);
		ad.setCancelable(false); // 뒤로버튼 이벤트 제거
		ad.setPositiveButton(LanguageSet.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if( autoScan != null && !asyncCheck )
				{
					autoScan.scanning.execute();
					asyncCheck = true;
				}
			}
		});
		ad.show();
	}
	
	
	/**
	 * 자동 스캔 클래스 강제 받기
	 * @param AutoScan
	 */
	public void setAutoScan(ScanAuto AutoScan) {
		this.autoScan = AutoScan;
	}
	
	
	
	/**
	 * 네트워크 상태 리시버 해제
	 */
	protected void onDestroy() {
		act.unregisterReceiver(networkCheck);
	}
	
	
	/**
	 * 네트워크 상태에 따른 동작 Broadcast 구현부
	 */
	NetworkCheck.OnChangeNetworkStatusListener NetworkCheckListener = new NetworkCheck.OnChangeNetworkStatusListener() {
		 
		@Override
		public void OnChanged(int status) 
		{
			switch(status)
			{
				case 4 :{
					Log.i("","[WifiMonitor] WIFI_STATE_UNKNOWN");
					break;
				}
				case 1:{
					Log.i("","[WifiMonitor] WIFI_STATE_DISABLING");
					psa.isCancelled();
					psa.cancel(true);
					break;
				}
				case 0:{
					Log.i("","[WifiMonitor] WIFI_STATE_DISABLED");
					psa.isCancelled();
					break;
				}
				case 3:{
					Log.i("","[WifiMonitor] WIFI_STATE_ENABLING");
					psa.isCancelled();
					psa.cancel(true);
					break;
				}
				case 2:{
					Log.i("","[WifiMonitor] WIFI_STATE_ENABLED");
					break;
				}
				case 10:{
					Log.i("","[WifiMonitor] WIFI_STATE_DISABLED");
					break;
				}
				case 6:{
					Log.i("","[WifiMonitor] NETWORK_STATE_CONNECTING");
					psa.isCancelled();
					psa.cancel(true);
					break;
				}
				case 8:{
					Log.i("","[WifiMonitor] NETWORK_STATE_DISCONNECTING");
					psa.isCancelled();
					psa.cancel(true);
					break;
				}
				case 5:{
					Log.i("","[WifiMonitor] NETWORK_STATE_CONNECTED");
					break;
				}
				case 7:{
					Log.i("","[WifiMonitor] NETWORK_STATE_DISCONNECTED");
					
					break;
				}
				case 9:{
					Log.i("","[WifiMonitor] NETWORK_STATE_SUSPENDED");
					break;
				}
			}
		}
	};
	
	 /** 비동기 통신 클래스 */
	public class PatternSocketAsync extends AsyncTask<String, String, Long> {
		
		// 변수 정의
		/** 현재 패턴 버전 체크 파일 */ 
		File checkHeuListFile;
		
		/** 현재 패턴 버전 체크 파일 */
		File checkWhiteListFile;
		
		/** 패턴 데이터 리스트 */
		ArrayList<PattenVo> data;
		
		/** Object 데이터 송수신 객체선언 */
		ObjectInputStream objectInputStream = null;
		ObjectOutputStream objectOutputStream = null;
		
		/** 스트림 데이터 송수신 객체 선언 */
		InputStream inputStream = null;
		OutputStream outputStream = null;

		/** 패턴서버 접속 데이터 담을 객체 생성 */
		InfoVo infoVo = new InfoVo();
		
		/** 일반패턴 담을 객체 생성 */
		Hashtable<String, PattenVo> ht = null;
		
		/** 휴리스틱 담을 객체 생성 */
		ArrayList<PattenVo> heu = null;
		
		/** 화이트 리스트 담을 객체 생성 */
		ArrayList<PattenVo> whiteList = null;

		@Override
		protected Long doInBackground(String... params) {
			checkHeuListFile = new File(filesDir + "/" + "norsanex2");
			checkWhiteListFile = new File(filesDir + "/" + "norsanex3");
			
			/** 
			 * Network Listener 생성 및 등록
			 */
			networkCheck = new NetworkCheck(act);
			networkCheck.setOnChangeNetworkStatusListener(NetworkCheckListener);
			
			IntentFilter intentFilter = 
				new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
			act.registerReceiver(networkCheck, intentFilter);
			
			String fileInfo[] = new String[1];
			fileInfo[0] = LanguageSet.version_check;
			/** onProgressUpdate 화면 갱신 */
			publishProgress(fileInfo);
			
			/** 패턴 최신 버전 체크 */
			VersionCheck vc = new VersionCheck(act);
			
			int version_info = vc.getVersion(act);
			
			if(version_info == 1) {
				// Socket Connect & Receive Data & Data Segm
				SocketConnect();
				
				// 패턴 파일이 저장된 경우에만 버전을 올린다
				if(ERROR_MSG.equals("PATTERN_ING") && infoVo.getReturnValue() == 0)
					updateVersion(infoVo.getVersion());
	        } else if(version_info == 2) {
	        	/** Progress Dialog 화면 갱신 */
	        	fileInfo[0] = LanguageSet.current_version;
	        	publishProgress(fileInfo);
	        	// 프로그래스 다이얼로그 종료
	        	progressDialog.dismiss();
	        } else if(version_info == 3) {
	        	fileInfo[0] = LanguageSet.update7;
				publishProgress(fileInfo);
				progressDialog.dismiss();
	        }
			return null;
		}
		
		/* 
		 * Progress Dialog Show
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			
			progressDialog.setMessage(progress[0]);
		}
		
		/**
		 * Pattern Update Completed
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			try {
				// Network Listener
				act.unregisterReceiver(networkCheck);
			}catch(IllegalArgumentException ile) {	
			}catch(RuntimeException re) {		
			}catch(Exception e) {
			}
			
			if(autoScan != null)
				autoScan.scanning.execute();
		}
		
		/**
		 * Pattern Update Canceled
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			progressDialog.dismiss();
			
			try {
				// Network Listener
				act.unregisterReceiver(networkCheck);
			}catch(IllegalArgumentException ile) {	
			}catch(RuntimeException re) {		
			}catch(Exception e) {
			}
			
			if(autoScan != null)
				autoScan.scanning.execute();
		}


	
		public void SocketConnect() {
			String fileInfo[] = new String[1];
			// 암호화
			EDchang ed = new EDchang();
			
			try {
				fileInfo[0] = LanguageSet.update1;
				/** onProgressUpdate 화면 갱신 */
				publishProgress(fileInfo);
				
				// 소켓과 패턴서버 연결 대기 객체	
				InetSocketAddress inetSockAddr = new InetSocketAddress(ip,port);
				socket = new Socket();
				socket.connect(inetSockAddr, 10000); // 10초
				socket.setSoTimeout(60000); //60초
				
				fileInfo[0] = LanguageSet.update2;
				/** onProgressUpdate 화면 갱신 */
				publishProgress(fileInfo);
				
				// 전송보낼 데이터 담기
				outputStream = socket.getOutputStream();
				// 서버에서 송수신된 데이터 담기
				inputStream = socket.getInputStream();
				
				// 데이터 변환 처리부분
				objectOutputStream = new ObjectOutputStream(outputStream);
				infoVo.setSection(exSection);
				// 일반패턴에서 변경된경우 현재 휴리스틱,화이트리스트 없으면 전체 패턴 요청
				if(getPatternUpdateType() == true){
					if(!checkHeuListFile.exists() && !checkWhiteListFile.exists())
						localPatternVersion = 0;
				}
				infoVo.setVersion(localPatternVersion);
				infoVo.setDay(exDate);
				// 인증키 전송(Id, Password)
				infoVo.setUserId(ed.Decodeing(id));
				infoVo.setUserPassword(ed.Decodeing(password));
				// 설정한 데이터를 서버에 전송
				objectOutputStream.writeObject(infoVo);
				objectOutputStream.flush();
				
				fileInfo[0] = LanguageSet.update3;
				/** onProgressUpdate 화면 갱신 */
				publishProgress(fileInfo);
				
				// 서버에서 전송받은 데이터를 처리부분
				objectInputStream = PatternSocket.createPatternInputStream(inputStream);
				if(objectInputStream != null)
					infoVo = (InfoVo)objectInputStream.readObject();
				// 서버와의 연결 종료
				if(objectOutputStream != null)
					objectOutputStream.close();
				if(objectInputStream != null)
					objectInputStream.close();
				if(inputStream != null)
					inputStream.close();
				if(outputStream != null)
					outputStream.close();
				// 서버에서 넘어온 리스트가 null이 아닌 경우 data에 담기
				if(infoVo.getPattenList() != null)
					data = infoVo.getPattenList();
				// 서버에서 넘어온 Object 값에 따른 처리
				if(infoVo.getReturnValue() == 0) { //업데이트 성공한 경우
					// 패턴을 센터별로 담아둠
					PatternFilter();
					if(getPatternUpdateType() == true){
						// norsanex 파일 생성으로 메모리에 패턴 리스트를 생성함
						PatternFileCreate("norsanex");
						// norsanex2, norsanex3 파일 생성
						ArrayPatternFileCreate("norsanex2", heu);
						ArrayPatternFileCreate("norsanex3", whiteList);
					}else{
						// norsanex 파일 생성으로 메모리에 패턴 리스트를 생성함
						PatternFileCreate("norsanex");
					}
				}else if(infoVo.getReturnValue() == 1) { //패턴 최신 버전
					fileInfo[0] = LanguageSet.current_version;
					/** onProgressUpdate 화면 갱신 */
					publishProgress(fileInfo);
		        	// 프로그래스 다이얼로그 종료
		        	progressDialog.dismiss();
		        }else if(infoVo.getReturnValue() == 2) { //유지 보수 서비스 기간 만료
		        	fileInfo[0] = LanguageSet.expiration;
		        	/** onProgressUpdate 화면 갱신 */
					publishProgress(fileInfo);
		        	// 프로그래스 다이얼로그 종료
		        	progressDialog.dismiss();
		        }
				
			} catch(UnknownHostException unknownHost) {
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
				unknownHost.printStackTrace();
			} catch(SocketTimeoutException socketTime) {
				socketTime.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			} catch (SocketException socketEx) {
				socketEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			}catch (IOException ioEx) {
				ioEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			}catch (ClassNotFoundException classEx) {
				classEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			} catch (NullPointerException nulEx) {
				nulEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			}catch (Exception ex) {
				ex.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
			}
		}
	
		public void PatternFilter() {

			String fileInfo[] = new String[1];
			fileInfo[0] = LanguageSet.update4;
			/** onProgressUpdate 화면 갱신 */
			publishProgress(fileInfo);
			
			if(getPatternUpdateType() == true){
				ht = new Hashtable<String, PattenVo>();
				heu = new ArrayList<PattenVo>();
				whiteList = new ArrayList<PattenVo>();
				PattenVo vo;
				// 패턴의 개수만큼 반복문을 돌려서 변수에 담기
				for(int i=0; i<data.size(); i++) {
					vo = data.get(i);
					switch(vo.getVirusSection()) {
					case 1 : 
						ht.put(vo.getPatten(), vo);
						break;
					case 2 : 
						heu.add(vo);
						break;
					case 5 : 
						whiteList.add(vo);
						break;
					}
				}
			}else{
				ht = new Hashtable<String, PattenVo>();
				PattenVo vo;
				// 패턴의 개수만큼 반복문을 돌려서 변수에 담기
				for(int i=0; i<data.size(); i++) {
					vo = data.get(i);
	
					switch(vo.getVirusSection()) {
					case 1 : 
						ht.put(vo.getPatten(), vo);
						break;
					}
				}
			}
		}
		
		
		public void PatternFileCreate(String fileName) {

			ObjectOutputStream out = null;
			
			String fileInfo[] = new String[1];
			fileInfo[0] = LanguageSet.update5;
			/** onProgressUpdate 화면 갱신 */
			publishProgress(fileInfo);
			
			try {
				FileOutputStream fos = act.openFileOutput(fileName, Activity.MODE_PRIVATE);
				out = new ObjectOutputStream(fos);
				out.writeObject(ht);
				out.close();
				fos.close();
			} catch(UnknownHostException unknownHost) {
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
				unknownHost.printStackTrace();
			}catch (NullPointerException nulEx) {
				nulEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			} catch (SocketException socketEx) {
				socketEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			}catch (IOException ioEx) {
				ioEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			}catch (Exception ex) {
				ex.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
			}
		}
		
		public void ArrayPatternFileCreate(String fileName, ArrayList<PattenVo> arrList) {
			
			ObjectOutputStream out = null;
			
			String fileInfo[] = new String[1];
			fileInfo[0] = LanguageSet.update5;
			/** onProgressUpdate 화면 갱신 */
			publishProgress(fileInfo);
			
			try {
				FileOutputStream fos = act.openFileOutput(fileName, Activity.MODE_PRIVATE);
				out = new ObjectOutputStream(fos);
				out.writeObject(arrList);
				out.close();
				fos.close();
			} catch(UnknownHostException unknownHost) {
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
				unknownHost.printStackTrace();
			}catch (NullPointerException nulEx) {
				nulEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			} catch (SocketException socketEx) {
				socketEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			}catch (IOException ioEx) {
				ioEx.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
				psa.isCancelled(); //비동기 스레드 종료
			}catch (Exception ex) {
				ex.printStackTrace();
				ERROR_MSG = ("INTERNET_CONNECT_ERROR - PSU02");
				publishProgress(ERROR_MSG);
			}
		}
		
		
		private void updateVersion(int version) {
			String fileInfo[] = new String[1];
			fileInfo[0] = LanguageSet.update6;
			/** onProgressUpdate 화면 갱신 */
			publishProgress(fileInfo);
			
			VersionCheck.setLocalPatternVersion(version);
		}
		
	}
	
	public void setPatternUpdateType(boolean type) {
		SharedPreferences pref = act.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("UPDATE_TYPE", type);
		editor.commit();
	}
	
	public boolean getPatternUpdateType() {
		SharedPreferences pref = act.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getBoolean("UPDATE_TYPE", false);
	}
	
	
}
