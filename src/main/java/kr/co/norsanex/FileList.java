/*
 * Lists installed applications that are not flagged as system apps, in the order the package
 * manager returns them.
 */
package kr.co.norsanex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class FileList {

	/**
	 * 사용자가 설치한 애플리케이션 목록 (시스템 앱 제외)
	 */
	public static List<ApplicationInfo> getInstallApps(Context context) {
		List<ApplicationInfo> installApps = new ArrayList<ApplicationInfo>();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		for (int i = 0; i < apps.size(); i++) {
			// The bitwise test keeps only entries whose flags lack FLAG_SYSTEM.
			if ((apps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				installApps.add(apps.get(i));
			}
		}
		return installApps;
	}
}
