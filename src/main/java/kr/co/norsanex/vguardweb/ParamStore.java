package kr.co.norsanex.vguardweb;

import java.util.HashMap;

/** 호출 URI 에서 받은 파라미터 */
public class ParamStore {
	static HashMap params;

	public static void setParams(HashMap params) {
		ParamStore.params = params;
	}
}
