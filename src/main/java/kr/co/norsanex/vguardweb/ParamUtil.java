/*
 * Splits query-style parameter strings, and holds the license key and scan time limit in static
 * fields. saveSettings writes whatever those fields hold at the time, so the setters must run
 * first.
 */
package kr.co.norsanex.vguardweb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ParamUtil {
	static String inc;
	static String limitTime;

	/**
	 * "key=value&key=value" 를 나눈다. "?" 가 있으면 그 뒤만 읽는다.
	 */
	public static HashMap<String, String> parseParams(String data) {
		HashMap<String, String> params = new HashMap<String, String>();
		// indexOf returns -1 when there is no question mark, so adding 1 gives 0 and the whole
		// string is read. For example, "a?x=1&y=2" yields x=1 and y=2.
		String query = data.substring(data.indexOf("?") + 1);
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int index = pairs[i].indexOf("=");
			// Pairs with no = or with an empty key are dropped, and a later duplicate key
			// overwrites the earlier value.
			if (index > 0) {
				params.put(pairs[i].substring(0, index), pairs[i].substring(index + 1));
			}
		}
		return params;
	}

	public static void setInc(String inc) {
		ParamUtil.inc = inc;
	}

	public static String getInc() {
		return inc;
	}

	public static void setLimitTime(Context context, String limitTime) {
		ParamUtil.limitTime = limitTime;
	}

	/** 라이선스 키와 검사 제한 시간 저장 */
	public static void saveSettings(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
		editor.putString("INC", inc);
		editor.putString("LIMIT_TIME", limitTime);
		editor.commit();
	}
}
