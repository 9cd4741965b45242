/*
 * Small helpers for app state: the overlay permission, the installed version name, and values kept
 * in the private pref preferences file. Until written, the pattern version reads as 0 and preview
 * consent as false.
 */
package kr.co.norsanex.vguardweb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class AppUtil {

	/** 다른 앱 위에 그리기 권한, API 23 미만은 설치시 허용 */
	public static boolean hasOverlayPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		return true;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package lookup fails.
			return "";
		}
	}

	/** VersionCheck 가 저장한 패턴 버전 */
	public static int getPatternVersion(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("PATTERN_VERSION", 0);
	}

	/** 개인정보 수집 프리뷰 동의 여부 */
	public static boolean isPreviewAccepted(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("PREVIEW_ACCEPTED", false);
	}

	public static void setPreviewAccepted(Context context, boolean accepted) {
		SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
		editor.putBoolean("PREVIEW_ACCEPTED", accepted);
		// commit writes synchronously, so a read right after returns the new value.
		editor.commit();
	}
}
