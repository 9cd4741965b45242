package kr.co.norsanex.vguardweb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class VGuardUtil {
	/** ScanTask 가 띄우는 다이얼로그 (호스트 종료시 닫는다) */
	static ProgressDialog progressDialog;
	static AlertDialog alertDialog;
	static AlertDialog resultDialog;

	/** 프리뷰 동의와 다른 앱 위에 그리기 권한이 모두 있어야 검사 진행 */
	public static boolean checkPermission(Context context) {
		return AppUtil.isPreviewAccepted(context) && AppUtil.hasOverlayPermission(context);
	}

	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public static AlertDialog getAlertDialog() {
		return alertDialog;
	}

	public static AlertDialog getResultDialog() {
		return resultDialog;
	}

	/** 호출 구분 (WEB 등) 저장 */
	public static void setCallType(Context context, String callType) {
		SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
		editor.putString("CALL_TYPE", callType);
		editor.commit();
	}
}
