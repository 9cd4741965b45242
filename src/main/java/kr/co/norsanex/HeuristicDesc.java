package kr.co.norsanex;

import java.util.ArrayList;

/**
 * 휴리스틱 패턴 id 로 위험 설명을 만든다.
 * 1~7: 정보 종류(Status.h1~h7), 8: 인터넷 접속, 9: 재부팅시 실행, 10: 문자메시지 전송
 */
public class HeuristicDesc {
	ArrayList<String> info = new ArrayList<String>();
	boolean internet = false;
	boolean boot = false;
	boolean sms = false;

	public void setDesc(ArrayList<String> ids) {
		String[] kinds = { Status.h1, Status.h2, Status.h3, Status.h4, Status.h5, Status.h6, Status.h7 };
		for (int i = 0; i < ids.size(); i++) {
			int id = Integer.parseInt(ids.get(i));
			if (id >= 1 && id <= 7) {
				if (!info.contains(kinds[id - 1])) {
					info.add(kinds[id - 1]);
				}
			} else if (id == 8) {
				internet = true;
			} else if (id == 9) {
				boot = true;
			} else if (id == 10) {
				sms = true;
			}
		}
	}

	public String getDesc() {
		String desc = Status.heuristic1;
		for (int i = 0; i < info.size(); i++) {
			if (i > 0) {
				desc += Status.and;
			}
			desc += info.get(i);
		}
		if (internet) {
			desc += Status.heuristic2;
		} else if (sms) {
			desc += Status.heuristic4;
		}
		if (boot) {
			desc += Status.heuristic3;
		}
		return desc;
	}

	/** 정보를 사용하면서 인터넷 접속이나 문자메시지 전송을 하면 위험 */
	public boolean getCk() {
		return info.size() > 0 && (internet || sms);
	}
}
