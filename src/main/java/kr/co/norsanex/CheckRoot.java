package kr.co.norsanex;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckRoot {
	public boolean getCheck(Activity ac) {
		boolean check = false;
		try {

			File file = new File("/system/bin/su");

			if (file.exists()) {
				System.out.println("/system/bin/su");
				check = true;
			}
			File file2 = new File("/system/xbin/su");

			if (file2.exists()) {
				System.out.println("/system/xbin/su");
				check = true;
			}
			File file3 = new File("/tegrak/bin/su");

			if (file3.exists()) {
				System.out.println("/tegrak/bin/su");
				check = true;
			}
			File file4 = new File("/tegrak/bin");

			if (file4.exists()) {
				System.out.println("/tegrak/bin");
				check = true;
			}
			File file5 = new File("/tegrak");

			if (file5.exists()) {
				System.out.println("/tegrak");
				check = true;
			}

			File file6 = new File("/res/su");

			if (file6.exists()) {
				System.out.println("/res/su");
				check = true;
			}

			File file7 = new File("/system/jkh.kr/root.sh");

			if (file7.exists()) {
				System.out.println("/system/jkh.kr/root.sh");
				check = true;
			}

			File file8 = new File("/system/jkh.kr/busybox");

			if (file8.exists()) {
				System.out.println("/system/jkh.kr/busybox");
				check = true;
			}

			File file9 = new File("/system/bin/.ext/.su");

			if (file9.exists()) {
				System.out.println("/system/bin/.ext/.su");
				check = true;
			}

			File file10 = new File("/system/.bash/.ssu");

			if (file10.exists()) {
				System.out.println("/system/.bash/.ssu");
				check = true;
			}
		} catch (Exception e) {
			check = false;
			e.printStackTrace();
		}
		return check;
	}

	public boolean isRootChecking(String prog) {
		boolean isRootingDevice = false;
		Runtime runtime = Runtime.getRuntime();
		Process process;
		try {
			process = runtime.exec(prog);
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String output = "";
			while ((output = br.readLine()) != null){
				if (output.matches(".*SUPERSU"))
				{
					isRootingDevice = true;
				}
			}
			br.close();
		} catch (IOException e) {
		}

		return isRootingDevice;
	}
}
