/*
 * Decides whether a file matches a known pattern. checkInformation hashes the file with MD5,
 * encrypts the hex digest with Triple DES under a key joined from native-library bytes, and uses
 * the hex ciphertext as the lookup key into the pattern table. On a virus match, the stored name
 * is decrypted with the same key. When ScanAuto.scanType is 4 or more, it also counts classes.dex
 * entries in the zip central directory. A file with two or more such entries that is missing from
 * the table is reported under a name built from the package name read out of its
 * AndroidManifest.xml.
 */
package kr.co.norsanex;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import kr.co.norsanex.encoder.MD5;

public class CheckRealVirus {
	static long ApkEndTime;
	static long ApkStartTime;
	static long AppEndTime;
	static long AppStartTime;
	static long DexCheckEndTime;
	static long DexCheckStartTime;
	Context context;
	int dexcount = 0;
	String file_string = "";
	String desc = "";
	private static int bufferSize = 4096;
	

	/**
	 * Returns a fresh PattenVo. ck is set true only for a section 1 table match or, at scan type 4
	 * and up, for an unlisted file with two or more classes.dex entries.
	 */
	protected PattenVo checkInformation(String file_path, Hashtable<String, PattenVo> al) {
		PattenVo ret_vo = new PattenVo();
		try {
			String hexkey6 = "aek10acbb";
			String hexkey7 = "cbkea01abc";
			String hexkey10 = "akac981ac";
			String hexkey9 = "acabeacbb";
			String hexkey99 = "nalakjci";
			
			/* hexkey 1~5 */
			String hexkey = data2() + data4() + data3()	+ data1() + data5();
			/* hexkey 6~10 */
			String hexkey_private = data6() + data7() + data8() + data9() + data10();
			/* hexkey 11~15 */
			String hexkey_code = hexkey9 + hexkey6 + hexkey7 + hexkey10	+ hexkey99;
			
			// 비밀 키 설정
			byte[] raw = Hex.decodeHex((hexkey).toCharArray());

			// 들어온 파일의 MD5 해쉬값으로 패턴을 만든다.
			String patten = RtnFileMd5Enc(file_path);
			/* Source Code 암호화 처리 */
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "DESede");
			// Cipher 초기화
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] stringBytes = patten.getBytes("UTF8");
			// 암호화
			byte[] encrypted = cipher.doFinal(stringBytes);
			// The table must be keyed by this same form, the hex of the encrypted MD5 hex string,
			// for any lookup to hit.
			String source_encrypted = new String(Hex.encodeHex(encrypted));
		
			
			// Types below 4 use only the table; types 4 and above also weigh the number of
			// classes.dex entries.
			int typeValue = ScanAuto.scanType;
		
			if (typeValue < 4) {
				
				if (al.containsKey(source_encrypted)) {
					PattenVo vo = al.get(source_encrypted);
					ret_vo.setVirusSection(vo.getVirusSection());

					// Section 1 entries carry an encrypted name to decrypt, and section 3 entries
					// are reported clean. Other sections set only the section and leave ck at its
					// default.
					if (vo.getVirusSection() == 1) {
						/* 디크립션 */
						byte[] data2 = Hex.decodeHex((vo.getName().toCharArray()));
						// The same key and ECB mode are reused in decrypt mode, so a stored name
						// must have been encrypted with the key used for the lookup.
						cipher.init(Cipher.DECRYPT_MODE, skeySpec);
						byte[] pattend = cipher.doFinal(data2);
						ret_vo.setName(new String(pattend));
						ret_vo.setFilePath(file_path);
						ret_vo.setCk(true);
						ret_vo.setDescription("");
					} else if (vo.getVirusSection() == 3) {
						ret_vo.setCk(false);
					}
				} else {
					ret_vo.setCk(false);
				}

			} else if (typeValue >= 4) {
				// A table match is handled the same way whether the dex count is 2 or more or
				// below 2. Each condition in this chain rereads the central directory.
				if (al.containsKey(source_encrypted) && ScanClasseddex("classes.dex", file_path) >= 2) {
					
					PattenVo vo = al.get(source_encrypted);
					ret_vo.setVirusSection(vo.getVirusSection());
					if (vo.getVirusSection() == 1) { // virus
						// 디크립션
						byte[] data2 = Hex.decodeHex((vo.getName().toCharArray()));
						cipher.init(Cipher.DECRYPT_MODE, skeySpec);
						byte[] pattend = cipher.doFinal(data2);
						
						ret_vo.setName(new String(pattend));
						ret_vo.setFilePath(file_path);
						ret_vo.setCk(true);
						ret_vo.setDescription("");
		
					} else if (vo.getVirusSection() == 3) { // safe
						ret_vo.setCk(false);
					}
				} else if (al.containsKey(source_encrypted) && ScanClasseddex("classes.dex", file_path) < 2) {
					PattenVo vo = al.get(source_encrypted);
					ret_vo.setVirusSection(vo.getVirusSection());
					if (vo.getVirusSection() == 1) { // virus
						// 디크립션
						byte[] data2 = Hex.decodeHex((vo.getName().toCharArray()));
						cipher.init(Cipher.DECRYPT_MODE, skeySpec);
						byte[] pattend = cipher.doFinal(data2);
						
						ret_vo.setName(new String(pattend));
						ret_vo.setFilePath(file_path);
						ret_vo.setCk(true);
						ret_vo.setDescription("");
		
					} else if (vo.getVirusSection() == 3) { // safe
						ret_vo.setCk(false);
					}
				} else if (!al.containsKey(source_encrypted) && ScanClasseddex("classes.dex", file_path) >= 2) {

					// Unlisted but holding two or more classes.dex entries: reported as section 1
					// with the tag prefixed. A missing manifest makes the name end in "null".
					ret_vo.setVirusSection(1);
					ret_vo.setName("[Exploit.Masterkey]" + findPackageNameFromAPK(file_path));
					ret_vo.setFilePath(file_path);
					ret_vo.setCk(true);
					ret_vo.setDescription("");
				} else if (!al.containsKey(source_encrypted) && ScanClasseddex("classes.dex", file_path) < 2) {
					ret_vo.setCk(false);
				} 
			}
			
		} catch (Exception e) {
			// Any failure is only printed, including a null hash from an unreadable file, which
			// fails at getBytes. ret_vo is returned with whatever was set before the failure.
			e.printStackTrace();

		}
		return ret_vo;
	}

	/* 자료 디코딩 하는 함수 */
	private byte[] decoding(byte[] stringBytes) {
		// Decrypts with the same key and mode as checkInformation; returns null if any step fails.
		byte[] encrypted = null;
		try {
			/* hexkey 1~5 */
			String hexkey = data2() + data4() + data3() + data1() + data5();

			// 비밀 키 설정
			byte[] raw = Hex.decodeHex((hexkey).toCharArray());
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "DESede");
			// Cipher 초기화
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// 복호화
			encrypted = cipher.doFinal(stringBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}



	/* 파일의 MD5 해쉬값을 16진수 문자열로 돌려주는 함수 */
	public static String RtnFileMd5Enc(String filePath) {
		// Returns null if the file cannot be read.
		String hash_str = null;
		try {
			hash_str = MD5.asHex(MD5.getHash(new File(filePath)));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hash_str;
	}

	/*
	 * Returns the content of the provided InputStream as a byte array.
	 */
	private static byte[] readFromStream(InputStream pInputStream) {
		// Reads to end of stream in 1 KB chunks. A read error stops the loop and returns the bytes
		// gathered so far; a null stream gives null.
		if (pInputStream == null) {
			return null;
		}

		final int lBufferSize = 1024;
		final byte[] lByteBuffer = new byte[lBufferSize];

		final ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream(
				2 * lBufferSize);

		try {
			while (true) {
				final int lBytesRead = pInputStream.read(lByteBuffer);
				if (lBytesRead == -1) {
					break;
				}
				lByteArrayOutputStream.write(lByteBuffer, 0, lBytesRead);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return lByteArrayOutputStream.toByteArray();
	}

	static {
		// Runs at class initialisation, so the charJNI methods are bound before any key is built.
		java.lang.System.loadLibrary("android_security");
	}

	/* Key를 만들기위한 네이티브 영역 */
	public native byte charJNI1();

	public native byte charJNI2();

	public native byte charJNI3();

	public native byte charJNI4();

	/**
	 * checkInformation and decoding join data2, data4, data3, data1 and data5 in that order and
	 * decode the result as hex. Their lengths, 8+7+12+9+12, give 48 hex digits, which is 24 bytes,
	 * the three-key DESede length.
	 */
	private String data1() throws Exception {
		byte[] scodealf = new byte[] { (byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0' };
		return (new String(scodealf));
	}

	private String data2() throws Exception {
		byte[] scodedoc = new byte[] { (byte) charJNI2(), (byte) '0',
				(byte) '0', (byte) '0',
				(byte) charJNI1(), (byte) charJNI2(),
				(byte) charJNI3(), (byte) charJNI4() };
		return (new String(scodedoc));
	}

	private String data3() throws Exception {
		byte[] scodedda = new byte[] { (byte) '0', (byte) '0', (byte) '0',
				(byte) '0', (byte) '0', (byte) '0',
				(byte) '0', (byte) charJNI2(),
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0' };
		return (new String(scodedda));
	}

	private String data4() throws Exception {
		byte[] scodeddb = new byte[] { (byte) '0', (byte) charJNI2(),
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0' };
		return (new String(scodeddb));
	}

	private String data5() throws Exception {
		byte[] scodeddc = new byte[] { (byte) '0', (byte) '0',
				(byte) '0', (byte) charJNI2(),
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',(byte) '0', (byte) charJNI4(),
				(byte) '0', (byte) charJNI4() };
		return (new String(scodeddc));
	}

	private String data6() throws Exception {
		byte[] scodefa = new byte[] { (byte) (charJNI4()), (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0', (byte) '0', (byte) charJNI4(),
				(byte) '0', (byte) '0' };
		return (new String(scodefa));
	}

	private String data7() throws Exception {
		byte[] scodefb = new byte[] { (byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0', (byte) '0', (byte) '0',
				(byte) '0', (byte) '0' };
		return (new String(scodefb));
	}

	private String data8() throws Exception {
		byte[] scodefc = new byte[] { (byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0', (byte) '0', (byte) '0',
				(byte) '0', (byte) '0' };
		return (new String(scodefc));
	}
	private String data9() throws Exception {
		byte[] scodefd = new byte[] { (byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0', (byte) '0', (byte) '0',
				(byte) '0', (byte) '0' };
		return (new String(scodefd));
	}
	private String data10() throws Exception {
		byte[] scodefe = new byte[] { (byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0',
				(byte) '0', (byte) '0', (byte) '0', (byte) '0',
				(byte) '0', (byte) '0' };
		return (new String(scodefe));
	}
	
	/* ZIP 중앙 디렉터리를 읽어 이름이 token 인 항목 수를 센다 */
	public static int ScanClasseddex(String token, String source) {
		// Counts central-directory entries whose name equals token; 0 is returned when an
		// IOException is hit before any match.
		int classdex_cnt = 0;
		
		try (RandomAccessFile raf = new RandomAccessFile(source, "r")) {
			  File f = new File(source);
			  
			  // With no archive comment, the 22-byte end-of-central-directory record ends the
			  // file.
			  raf.seek(f.length()-22);
			  int signature = raf.readInt();
			  
			  // Zip fields are little-endian but readInt is big-endian, so each read value is
			  // swapped before use.
			  if(swapEndian(signature) != ZipFile.ENDSIG)
			  {
			    // Otherwise the last two bytes are taken as the comment length, and the seek lands
			    // just past the record's 4-byte signature, where the first branch also leaves the
			    // pointer.
			    raf.seek(f.length()-2);
			    int comment_len = swapEndian(raf.readShort()) & 0xFFFF;
			    raf.seek(f.length()-22-comment_len+4);
			  }
			  // Skips the two disk numbers and the entry count for this disk to reach the total
			  // entry count, then skips the 4-byte directory size to reach its offset.
			  raf.skipBytes(6);
			  int total_cd = swapEndian(raf.readShort()) & 0xFFFF;
			  raf.skipBytes(4);
			  int cd_offset = raf.readInt();
			  raf.seek(swapEndian(cd_offset) & 0xFFFFFFFFL);

			  for(int ent = 0; ent < total_cd; ent++)
			  {
			    // Each central header holds the name length at byte 28 and the extra length at
			    // byte 30. The 14 bytes after those reach the name at byte 46.
			    raf.skipBytes(28);
			    int name_len = swapEndian(raf.readShort()) & 0xFFFF;
			    int extra_len = swapEndian(raf.readShort()) & 0xFFFF;
			    raf.skipBytes(14);
			    byte[] buf = new byte[name_len];
			    raf.read(buf, 0, buf.length);
			    raf.skipBytes(extra_len); 

			    String name = new String(buf);
			    if(name.equals(token))
			    {
			    	classdex_cnt++;
			    }
			    }
			 
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		return classdex_cnt;
	}
	 public static int swapEndian(int x)
	 {
	  // Swaps each half and exchanges them, for example 0x504B0506 becomes 0x06054B50.
	  return (((int)swapEndian((short)x)) << 16) | (((int)swapEndian((short)(x>>16))) & 0xFFFF);
	 }

	 public static short swapEndian(short x)
	 {
	  // Keeps only the low 16 bits, for example 0x0506 becomes 0x0605; the mask stops sign bits of
	  // a negative x from leaking in.
	  return (short)(( x << 8  ) | (x >> 8 & 0xFF));
	 }
	 
	/**
	 * Streams local entries and returns true as soon as a second classes.dex entry is seen;
	 * otherwise it returns false, including on read errors.
	 */
	private boolean DexCheck(String source) {
		this.dexcount = 0;
		FileInputStream fis = null;
		ZipInputStream in = null;

		try {
			fis = new FileInputStream(source);
			in = new ZipInputStream(fis);
			ZipEntry ze = null;

			while ((ze = in.getNextEntry()) != null) {
				if (ze.getName().equals("classes.dex")) {
					dexcount++;

					if (dexcount >= 2) {
						in.close();
						fis.close();
						return true;
					}
				}
			}

			if (dexcount < 2) {
				in.close();
				fis.close();
			} else {
				in.close();
				fis.close();
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fis != null) {
					fis.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Stops at the first entry named AndroidManifest.xml, ignoring case, and returns null if there
	 * is none.
	 */
	public static String findPackageNameFromAPK(String path) throws IOException {
		String resultStr = null;

		FileInputStream fis = new FileInputStream(path);
		ZipInputStream zis = new ZipInputStream(fis);

		ZipEntry zentry = null;
		while((zentry = zis.getNextEntry()) != null){
			if(zentry.getName().equalsIgnoreCase("AndroidManifest.xml")){
				break;
			}
		}
		if(zentry == null){
			zis.close();
			return resultStr;
		}
		BufferedInputStream bis = new BufferedInputStream(zis);
		int c;
		int cnt1 = 0; // counter for buffer1
		int cnt2 = 0; // counter for buffer2
		// b starts as all ones and the XOR flips it on each byte. Bytes 0, 2, 4 and so on go to
		// buffer1, and the odd ones to buffer2. Text stored one byte apart, as in UTF-16,
		// therefore lands contiguously in one buffer.
		int b = 0xffffffff; // b must be int-type for toggling buffers
		byte[] buffer1 = new byte[bufferSize]; // buffer1
		byte[] buffer2 = new byte[bufferSize]; // buffer2
		while ((c = bis.read()) != -1){
			b ^= 0xffffffff; // switch between buffer1 and buffer2
			if (b == 0){ // buffer1
				buffer1[cnt1++] = (byte)c; // append to buffer1
			}
			else{ // buffer2
				buffer2[cnt2++] = (byte)c; // append to buffer2
			}
			// stop when either buffer is full
			if (cnt1 == bufferSize || cnt2 == bufferSize){
				break;
			}
		}

		// buffer1 is searched first; buffer2 only if it yields nothing. Unfilled buffer tails stay
		// zero bytes.
		resultStr = findPackageName(new String(buffer1));
		if(resultStr == null){
			resultStr = findPackageName(new String(buffer2));
		}
		zis.close();

		return resultStr;
	}
	
	/**
	 * Takes the text between "manifest" and the next "application". It skips leading characters
	 * outside '.' to 'z' and returns the following run of characters inside that range. Example:
	 * "manifest\0\0com.a.b\0application" gives "com.a.b". With no such character the result is an
	 * empty string.
	 */
	private static String findPackageName(String str){
		
		int startIndex = str.indexOf("manifest");
		int endIndex = str.indexOf("application", startIndex);
				
		if(startIndex == -1 || endIndex == -1){
			return null;
		}
		startIndex += "manifest".length();
		
		boolean startFlag = false;
		for(int i = startIndex ; i < endIndex; i++){
			boolean endFlag = true;
			char d = str.charAt(i);
			
			if('.' <= d && d <= 'z'){
				startFlag = true;
				endFlag = false;
			}
			if(!startFlag){
				startIndex++;
			}
			if(startFlag && endFlag){
				endIndex = i;
				break;
			}
		}
		
		return str.substring(startIndex, endIndex);
	}
}
