/*
 * Two independent root-detection checks. getCheck reports true if any path in a fixed list of su
 * binaries, scripts or directories exists, printing each one found. isRootingDevice is set by
 * isRootChecking when a command's output has a line ending in SUPERSU.
 */
package kr.co.norsanex;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckRoot {
	public boolean getCheck(Activity ac) {
		// All ten paths are tested with no early return, so every hit is printed. An exception
		// resets the result to false even after a hit.
		boolean check = false;
		try {

			File systemBinSu = new File("/system/bin/su");

			if (systemBinSu.exists()) {
				System.out.println("/system/bin/su");
				check = true;
			}
			File systemXbinSu = new File("/system/xbin/su");

			if (systemXbinSu.exists()) {
				System.out.println("/system/xbin/su");
				check = true;
			}
			File tegrakBinSu = new File("/tegrak/bin/su");

			if (tegrakBinSu.exists()) {
				System.out.println("/tegrak/bin/su");
				check = true;
			}
			File tegrakBinDir = new File("/tegrak/bin");

			if (tegrakBinDir.exists()) {
				System.out.println("/tegrak/bin");
				check = true;
			}
			File tegrakDir = new File("/tegrak");

			if (tegrakDir.exists()) {
				System.out.println("/tegrak");
				check = true;
			}

			File resSu = new File("/res/su");

			if (resSu.exists()) {
				System.out.println("/res/su");
				check = true;
			}

			File jkhRootScript = new File("/system/jkh.kr/root.sh");

			if (jkhRootScript.exists()) {
				System.out.println("/system/jkh.kr/root.sh");
				check = true;
			}

			File jkhBusybox = new File("/system/jkh.kr/busybox");

			if (jkhBusybox.exists()) {
				System.out.println("/system/jkh.kr/busybox");
				check = true;
			}

			File hiddenExtSu = new File("/system/bin/.ext/.su");

			if (hiddenExtSu.exists()) {
				System.out.println("/system/bin/.ext/.su");
				check = true;
			}

			File hiddenBashSsu = new File("/system/.bash/.ssu");

			if (hiddenBashSsu.exists()) {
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
			// prog is split on whitespace into a command and its arguments. An IOException leaves
			// the result false.
			process = runtime.exec(prog);
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String output = "";
			while ((output = br.readLine()) != null){
				// matches needs the whole line: anything followed by SUPERSU at the very end,
				// case-sensitive.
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
