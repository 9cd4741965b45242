/*
 * Loads three serialized pattern tables from app-private storage (a keyed signature table, a
 * heuristic list and a whitelist) and uses them to judge one APK path at a time. The constructor
 * fills the tables. FileSearch first runs CheckRealVirus against the keyed table and, only when
 * that reports nothing and the heuristic preference is on, falls back to CheckHeuristic with the
 * two lists. Each Init method deserializes its private file, and on any failure calls
 * recoveryFile, which copies the bundled asset over that file and deserializes it into the
 * matching field. The tables live in fields, so FileSearch relies on the constructor having loaded
 * them.
 */
package kr.co.norsanex;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Hashtable;

public class CheckFile {
	CheckRealVirus realVirus = new CheckRealVirus();
	CheckHeuristic heuristic;
	Context ctx;
	/**
	 * Passed whole to CheckRealVirus.checkInformation, and replaced rather than merged by
	 * VirusInit or recoveryFile.
	 */
	Hashtable<String, PattenVo> virusHashTable = new Hashtable<String, PattenVo>();
	/**
	 * These two lists stay empty for an AUTOSCAN instance, so the heuristic step then has no
	 * patterns and no whitelist entries to match.
	 */
	ArrayList<PattenVo> heuArrayList = new ArrayList<PattenVo>();
	ArrayList<PattenVo> whiteArrayList = new ArrayList<PattenVo>();

	/**
	 * 바이러스 검사를 도와 줄 클래스를 만드는 생성자
	 * @param ctx 전송받은 context
	 * @param scanType 검사를 수행 할 종류
	 */
	public CheckFile(Context ctx, String scanType) {
		this.ctx = ctx;
		heuristic = new CheckHeuristic(ctx);
		// AUTOSCAN in any letter case loads only the signature table; every other value, including
		// an empty string, loads all three. A null scanType throws NullPointerException here.
		if (scanType.toUpperCase().equals("AUTOSCAN")) {
			VirusInit();
		} else {
			VirusInit();
			HeuristicInit();
			WhiteInit();
		}
	}

	/**
	 * 파일을 분석하여 바이러스로 판정을 하는 함수
	 * @param file_path 파일 경로
	 * @param location_section 내부, 외부, 애플리케이션 검사를 위한 변수.
	 * @param packageName 패키지 명
	 * @param realName 애플리케이션 이름
	 * @return 패턴의 정보가 담겨있는 PattenVo 반환
	 */
	public PattenVo FileSearch(String file_path, int location_section,
			String packageName, String realName) {

		PattenVo ret_vo = new PattenVo();
		// This one fixed path is never scanned and falls through to the not-found branch below.
		if (!file_path.equals("/data/app/kr.co.norsanex.apk")) {
			// The type is the last three characters lowercased, so "Game.APK" gives "apk"; a path
			// shorter than three characters throws StringIndexOutOfBoundsException.
			String fileType = file_path.substring(file_path.length() - 3)
					.toLowerCase();
			if (fileType.equals("apk")) {
				File file = new File(file_path);
				// Files of 5000000 bytes or more skip the signature check and keep the new
				// PattenVo, so they can still reach the heuristic step.
				if(file.length()<5000000) {
					ret_vo = realVirus.checkInformation(file_path, virusHashTable);
				}
				// The heuristic runs only when the preference is on, the signature step did not
				// flag the file, its section is not 3, and the path does not start with "/system".
				if (heuristic.getHeuristic()) {
					if (ret_vo.getCk() == false && ret_vo.getVirusSection() != 3) {

						// A path shorter than seven characters throws here.
						if (!file_path.subSequence(0, 7).equals("/system")) {

							ret_vo = heuristic.checkInformation(ctx, file_path,
									heuArrayList, whiteArrayList);
						}
					}
				}
			}
		}

		// A hit receives the caller's location and package name, and a miss receives the scanned
		// path and an explicit false, so callers can read one of these from any result.
		if (ret_vo.getCk()) {
			ret_vo.setLocationSection(location_section);

			ret_vo.setPackageName(packageName);
		} else {
			ret_vo.setFilePath(file_path);
			ret_vo.setCk(false);
		}
		return ret_vo;
	}

	/**
	 * Any load failure restores "norsanex" from the assets, and recoveryFile reads that copy in.
	 */
	public Hashtable<String, PattenVo> VirusInit() {
		try {
			
			// The object is cast without a run-time check of the generic types, so entries of the
			// wrong type only fail later, when they are used.
			FileInputStream fi = ctx.openFileInput("norsanex");
			ObjectInputStream objectinputstream = new ObjectInputStream(fi);
			virusHashTable = (Hashtable<String, PattenVo>) objectinputstream
					.readObject();
			objectinputstream.close();
		} catch (FileNotFoundException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		} catch (StreamCorruptedException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		} catch (IOException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		} catch (ClassNotFoundException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		} catch (NullPointerException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		} catch (ClassCastException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		}catch (IndexOutOfBoundsException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		}catch(Exception e){
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex");
		}
		// After recovery this holds the asset copy; if recovery also failed, it holds whatever the
		// field held before.
		return virusHashTable;
	}

	/**
	 * Same recovery rule as VirusInit, for the heuristic table "norsanex2".
	 */
	public ArrayList<PattenVo> HeuristicInit() {
		try {
			// The same read-and-cast as VirusInit, for the list that CheckHeuristic matches with
			// section-2 patterns.
			FileInputStream fi = ctx.openFileInput("norsanex2");
			ObjectInputStream objectinputstream = new ObjectInputStream(fi);
			heuArrayList = (ArrayList<PattenVo>) objectinputstream
					.readObject();
			objectinputstream.close();

		} catch (FileNotFoundException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex2");
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex2");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex2");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex2");
			e.printStackTrace();
		} catch (ClassCastException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex2");
		}catch (IndexOutOfBoundsException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex2");
		}catch(Exception e){
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex2");
		}
		return heuArrayList;
	}
	/**
	 * whitefile init
	 */
	public ArrayList<PattenVo> WhiteInit() {
		// Same recovery rule as VirusInit, for the whitelist "norsanex3".
		try {
			
			// The same read-and-cast as VirusInit, for the list whose section-5 entries
			// CheckHeuristic compares against signature files.
			FileInputStream fi = ctx.openFileInput("norsanex3");
			ObjectInputStream objectinputstream = new ObjectInputStream(fi);
			whiteArrayList =  (ArrayList<PattenVo>) objectinputstream
					.readObject();
			objectinputstream.close();
			
		} catch (FileNotFoundException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex3");
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex3");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex3");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex3");
			e.printStackTrace();
		} catch (ClassCastException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex3");
		}catch(IndexOutOfBoundsException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex3");
		}catch(Exception e){
			System.out.println("VGuard - Error" + Status.error_msg + "CF002");
			recoveryFile("norsanex3");
		}
		return whiteArrayList;
	}
	/**
	 * Overwrites the file of the same name in getFilesDir() with the asset and loads it into its
	 * table. The loop copies until end of stream, so the whole asset is written even if
	 * available() reports less.
	 */
	public void recoveryFile(String patternFileName){
		String filesDir = ctx.getFilesDir().getAbsolutePath();
		AssetManager am = ctx.getAssets();
		InputStream is;
		try {
			is = am.open(patternFileName);
			// available() only sizes the copy buffer; the loop below decides how many bytes are
			// written.
			int size = is.available();    // 바이트 단위로 파일 읽기 
			byte[] buffer = new byte[size];

			// The copy is written under getFilesDir(), which is where the openFileInput call below
			// reads from.
			File backupFile = new File(filesDir + "/"
					+ patternFileName);
			FileOutputStream fos = new FileOutputStream(backupFile);
			int read = is.read(buffer);
			while (read != -1) {
				fos.write(buffer, 0, read);
				read = is.read(buffer);
			}
			is.close();
			fos.close();
			System.out.println("recovery Mode");

			ObjectInputStream restored = new ObjectInputStream(ctx.openFileInput(patternFileName));
			Object table = restored.readObject();
			restored.close();
			// Any name other than the first two is stored as the whitelist, so callers must pass
			// one of the three file names.
			if (patternFileName.equals("norsanex")) virusHashTable = (Hashtable<String, PattenVo>) table;
			else if (patternFileName.equals("norsanex2")) heuArrayList = (ArrayList<PattenVo>) table;
			else whiteArrayList = (ArrayList<PattenVo>) table;
		} catch (FileNotFoundException e) {
			// Failures here are only logged, so the table field keeps its earlier contents, such
			// as the empty collection from field initialization.
			System.out.println("VGuard - Error" + Status.error_msg + "CF003");
			e.printStackTrace();
		} catch (ClassNotFoundException | ClassCastException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF003");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("VGuard - Error" + Status.error_msg + "CF003");
			e.printStackTrace();
		}
	
	}
}
