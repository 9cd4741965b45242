/*
 * Inspects an APK's zip entries for two kinds of finding. The first is a signature file matching a
 * section-5 whitelist entry combined with duplicate classes.dex entries. The second is a named
 * entry whose hex content matches section-2 heuristic patterns. checkInformation streams the
 * entries once, reads matching entries fully with readFromStream, and calls DexCheck, which
 * reopens the file and counts classes.dex entries; findPackageNameFromAPK pulls a package name
 * from the binary manifest for the result name. The on/off switch is a SharedPreferences boolean
 * read by getHeuristic.
 */
package kr.co.norsanex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Hex;

public class CheckHeuristic {
	static {
		System.loadLibrary("android_security");
	}
	/**
	 * Returns the entry name whose content is pattern-matched in checkInformation.
	 */
	public native String file1();	
	private static int bufferSize  = 4096; 
	int dexcount = 0;
	Context context;
	/**
	 * Holds the hex text of the last entry read; as an instance field, concurrent calls on one
	 * instance overwrite each other's value.
	 */
	String file_string = "";
	String desc="";

	public CheckHeuristic(Context context) {
		this.context = context;

	}

	public PattenVo checkInformation(Context context, String file_path,
			ArrayList<PattenVo> al,ArrayList<PattenVo> whiteList) {
		PattenVo ret_vo = new PattenVo();

		boolean esc = true;
		boolean all_ck =false;
		boolean white_ck =false;
		ArrayList<String> hr_Bundidx = new ArrayList<String>();
		FileInputStream fis = null;
		ZipInputStream in = null;
		try {
			fis = new FileInputStream(file_path);

			
			in = new ZipInputStream(fis);

			if (in == null)
				esc = false;

			while (esc) {
				ZipEntry entry = in.getNextEntry();
				if (entry == null) {
					esc = false;
				} else {
					
					// getCompressedSize can be -1 while entries are streamed, and that value
					// passes the size test below.
					int size = (int) entry.getCompressedSize(); // 압축된 크기 가져옴.

					/** MasterKey: 서명 파일(RSA/DSA)이 화이트리스트와 일치하는지 검사 */
					if (entry.getName()
							.substring(entry.getName().lastIndexOf(".") + 1)
							.toUpperCase().equals("RSA")
							|| entry.getName()
									.substring(entry.getName().lastIndexOf(".")+1).toUpperCase().equals("DSA")) {
						// Reads to the end of the current entry only; the text after the last dot
						// of a name such as "META-INF/CERT.RSA" gives "RSA".
						byte[] file_byte = readFromStream(in);
						file_string = new String(Hex.encodeHex(file_byte));
						
						for (int i = 0; i < whiteList.size(); i++) {
							PattenVo vo = whiteList.get(i);
							
							if(vo.getVirusSection()==5){
								
								// The pattern's string bytes are hex-encoded and searched
								// case-insensitively anywhere in the entry's hex; once set,
								// white_ck stays true for the rest of the archive.
								String md5HexText = Hex.encodeHexString(vo.getPatten().getBytes());
								if (file_string.matches("(?i).*" + md5HexText + ".*")) {
									white_ck=true;
								}
								
							}
						}

						// A whitelisted signature is reported only when DexCheck also finds two or
						// more classes.dex entries.
						if(white_ck){
							if(!DexCheck(file_path)){
								ret_vo.setCk(false);
							}else{
								ret_vo.setVirusSection(1);
								ret_vo.setName("[Exploit.Masterkey]"+findPackageNameFromAPK(file_path));
								ret_vo.setFilePath(file_path);
								ret_vo.setCk(true);
								ret_vo.setDescription("");
							}
						}
						
					}

					// After a whitelist hit, later entries skip the heuristic match.
					if (!white_ck&&entry.getName().equals(file1()) && size < 1000000) {
							
						byte[] file_byte = readFromStream(in);
						file_string = new String(Hex.encodeHex(file_byte));
						for (int i = 0; i < al.size(); i++) {
							PattenVo vo = al.get(i);
							if (vo.getVirusSection() == 2) {
								// Each section-2 pattern is used as a regular expression inside
								// "(?i).*" and ".*", and the id of every match is collected.
								if (file_string
										.matches("(?i).*" + vo.getPatten()
												+ ".*")) {
									hr_Bundidx.add(String.valueOf(vo.getId()));
									all_ck = true;
								}
							}
						}
						// Matched ids go to HeuristicDesc, which decides ck and the description;
						// when DexCheck reports duplicates, the Masterkey result wins even if
						// patterns matched.
						if (!white_ck && all_ck && !DexCheck(file_path)) {
							HeuristicDesc hd = new HeuristicDesc();
							hd.setDesc(hr_Bundidx);
							ret_vo.setVirusSection(2);
							ret_vo.setName(Status.danger);
							ret_vo.setCk(hd.getCk());
							ret_vo.setDescription(hd.getDesc());
						}else if(!DexCheck(file_path)){
							ret_vo.setCk(false);
						}else{
							ret_vo.setVirusSection(1);
							ret_vo.setName("[Exploit.Masterkey]"+findPackageNameFromAPK(file_path));
							ret_vo.setFilePath(file_path);
							ret_vo.setCk(true);
							ret_vo.setDescription("");
						}
						
						ret_vo.setFilePath(file_path);

					} 

				}
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing failures, including a null stream after a failed open, are only logged.
				in.closeEntry();
				in.close();
				fis.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return ret_vo;
	}

	private Cursor getEvents(EventsData events) {
		Cursor cursor = null;
		try {
		SQLiteDatabase db = events.getReadableDatabase();
		// Selects section-2 rows from virus_table, newest id first, using the column list in
		// field.
		cursor = db.query("virus_table", field, "virus_section='2'",
				null, null, null, "id desc");
		if (context != null)
			((Activity) context).startManagingCursor(cursor);
		events.close();
		db.close();
		}finally {
			cursor.close();
		}
		return cursor;
	}

	private String[] field = { "id", "virus_section", "name", "pattern" };
	
	
	/**
	 * The ZipInputStream reports -1 at the end of the current entry, so this returns exactly one
	 * entry's bytes; on a read error it returns the bytes collected so far.
	 */
	private static byte[] readFromStream(ZipInputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        byte[] lByteBuffer = new byte[1024];
        ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream(2048);
        try {
            
                int lBytesRead = -1;
                
                while ((lBytesRead = inputStream.read(lByteBuffer)) != -1) {
                    lByteArrayOutputStream.write(lByteBuffer, 0, lBytesRead);
                }
           
        } catch (Throwable e) {
        	System.out.println("VGuard - Error :  CH003");
        	
        	e.printStackTrace();
        	
        }
        return lByteArrayOutputStream.toByteArray();
    }
	/**
	 * The flag defaults to false, so the heuristic is off until this stores true.
	 */
	public void setHeuristic(boolean bool) {
		// SharedPreferences를 Context, Name, Mode 로 가져오고
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		// 쓰기 위해 edit() 를 준다.
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("HEURISTIC", bool);
		editor.commit();
	}

	public boolean getHeuristic() {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		// A missing value reads as false.
		return pref.getBoolean("HEURISTIC", false);
	}
	/* classes.dex 항목이 두 개 이상이면 Masterkey 공격으로 판정 */
	private boolean DexCheck(String source) {
		FileInputStream fis = null;
		ZipInputStream in = null;
		this.dexcount++;
		// The local counter shadows the field, so each call counts from zero.
		int dexcount = 0;
		boolean detect = false;
		
		try {
			fis = new FileInputStream(source);
			in = new ZipInputStream(fis);
			while (true) {

				ZipEntry entry = in.getNextEntry();
				if (entry == null) {
					// 읽을 압축파일이 없음
					break;
				} else {
					// Exact name match, so only entries named exactly "classes.dex" are counted,
					// and a name such as "classes2.dex" is not.
					if (entry.getName().equals("classes.dex")) {
						dexcount++;
					}
				}
			}
			if(dexcount>=2){
				detect = true;
			}else{

				detect=false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				in.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return detect;
	}
	public static String findPackageNameFromAPK(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		ZipInputStream zis = new ZipInputStream(fis);
		ZipEntry zentry = null;
		String packageName = null;

		int b = -1;
		byte[] buffer1 = new byte[bufferSize];
		byte[] buffer2 = new byte[bufferSize];
		int cnt1 = 0, cnt2 = 0, c;

		while ((zentry = zis.getNextEntry()) != null) {

			if (zentry.getName().equalsIgnoreCase("AndroidManifest.xml")) {

				// 바이너리 형식의 xml 파일에서 패키지명을 추출

				BufferedInputStream bis = new BufferedInputStream(zis);

				/* 파싱해야 하는 패키지명은 보통 연속된 바이트가 아니라 하나 건너 하나씩 */
				/* 그러므로 buffer의 바이트 별로 번갈아가면서 넣어준다 */
				while ((c = bis.read()) != -1) {
					// ~(-1) is 0 and ~0 is -1, so bytes alternate between buffer1 and buffer2,
					// starting with buffer1.
					b = ~b;
					if (b == 0) {
						buffer1[cnt1++] = (byte) c;
					} else {
						buffer2[cnt2++] = (byte) c;
					}
					
					// Stops once either buffer holds 4096 bytes, so at most about 8192 manifest
					// bytes are examined.
					if (cnt1 == bufferSize || cnt2 == bufferSize)
						break;
				}

				// Unfilled buffer tail bytes decode as zero characters, which findPackageName
				// treats as outside its name range.
				packageName = findPackageName(new String(buffer1));
				if (packageName == null)	packageName = findPackageName(new String(buffer2));
				zis.close();
					
				return packageName;
			}
				
		}
		zis.close();
		return packageName;
	}
	/**
	 * Scans from just after the first "manifest" to the next "application": characters outside
	 * '.'..'z' are skipped until one is inside, and the name ends at the next character outside.
	 * For example, "manifest\0\0com.x\0" gives "com.x"; with no end found, the substring runs to
	 * "application".
	 */
	private static String findPackageName(String str) {
		int index1 = str.indexOf("manifest");
		int index2 = str.indexOf("application", index1);
		
		if (index1 == -1 || index2 == -1) return null;
		index1 += "manifest".length();
		
		boolean isStart = false, isFinish = false;
		
		for (int i = index1; i < index2; i++) {
			
			isFinish = true;
			
			char d = str.charAt(i);
			if ('.' <= d && d <= 'z') {
				isStart = true;
				isFinish = false;
			}
			
			if (!isStart) index1++;
			
			if(isStart && isFinish) {
				index2 = i;
				break;	
			}	
		}
		return str.substring(index1, index2);
	}

}
