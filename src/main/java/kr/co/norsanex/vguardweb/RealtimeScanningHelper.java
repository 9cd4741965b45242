package kr.co.norsanex.vguardweb;

import android.content.Context;

import kr.co.norsanex.RealTime;

public class RealtimeScanningHelper {

	/** RealTime.updateEvent 가 저장한 실시간 감시 설정 */
	public static boolean isEnabled(Context context) {
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("REAL_CHECK", false);
	}

	/** 실시간 감시 재시작 */
	public static void start(Context context) {
		new RealTime().updateEvent(context, true);
	}
}
