/*
 * Serializable message exchanged with the pattern server. section marks the kind of request, and
 * version and day describe the pattern state. User credentials can be set on a request, and a
 * reply carries a pattern list and a return code.
 */
package kr.co.norsanex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 패턴서버와 주고받는 버전 및 패턴 요청/응답 메시지. section 99 는 버전 요청이다.
 */
public class InfoVo implements Serializable{

	private int section;
	private int version;
	private int day;
	private String userId;
	private String userPassword;
	/**
	 * There is no setter here, so the list stays null unless it is filled in through
	 * deserialization.
	 */
	private ArrayList<PattenVo> pattenList;
	private int returnValue;	// 0: 업데이트, 1: 최신 버전, 2: 유지보수 기간 만료

	public void setSection(int section) {
		this.section = section;
	}

	public int getSection() {
		return this.section;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return this.version;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return this.day;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public ArrayList<PattenVo> getPattenList() {
		return this.pattenList;
	}

	public void setReturnValue(int returnValue) {
		this.returnValue = returnValue;
	}

	public int getReturnValue() {
		return this.returnValue;
	}
}
