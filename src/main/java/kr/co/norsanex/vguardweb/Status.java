/*
 * Holds app-wide static state: fixed dialog ids and server settings, mutable status flags and
 * session values, and Korean default texts for the UI. Most fields are public and non-final, so
 * any code in the app can read or replace them, and all readers see the same values.
 */
package kr.co.norsanex.vguardweb;

import android.os.Build;

/**
 * 상태유지를 위한 값 세팅 클래스<br/><br/>
 * 
 *
 */
public class Status {
	
	
	public static final int PROGRESS_DIALOG = 0;
	public static final int PROGRESS_PATTEN_DIALOG = 1;
	
	public static int SCAN_CHECK = 2; /* 0:초기값, 1:부팅시 자동실행. default, 2:수동실행*/
	public static int STATUS = 0;     /* 0:default, 1:실시간감시 실행 중 */
	public static int SCAN_STATUS = 0; /* 0:default, 1:전수검사 실행 중  */
	public static int RESERVATION_STATUS = 0; /* 0:default, 1:예약검사 실행 중  */
	public static int UPDATE_STATUS = 0; /* 0:default, 1:패턴업데이트 실행 중  */
	/**
	 * Computed once at class initialization by parsing the SDK string; a non-numeric value would
	 * throw NumberFormatException there and make Status fail to initialize.
	 */
	public static int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	/**
	 * Package-private compile-time constants, visible only within this package.
	 */
	static final int PATTEN_SERVER_PORT = 80;
	static final int VERSION_SERVER_PORT = 9003;
	static final int FILE_SERVER_PORT = 9002;
	static final String LOG_SEND_URL = "http://update3.vendor.example:9753/VaccineLogCollection/Log.jsp";
	static final String SERVER_IP = "update2.vendor.example";
	static final String WEB_VACCINE_START = "Web_Vaccine_Start"; 
	static final String WEB_VACCINE_REQ_CUSTOMER ="Web_Vaccine_Req_Customer"; 
	static final String WEB_VACCINE_SEND_CUSTOMER ="Web_Vaccine_Send_Customer";
	static final String WEB_VACCINE_RUN_SETTING = "Web_Vaccine_Run_Setting";
	static final String WEB_VACCINE_SEND_CHECK_CUSTOMER ="Web_Vaccine_Send_Check_Customer";
	static final String WEB_VACCINE_SEND_CHECKRES_CUSTOMER ="Web_Vaccine_Send_CheckRes_Customer";
	
	/**
	 * Session values start as empty strings rather than null, so string methods can be called on
	 * them before they are assigned.
	 */
	public static String acctid = "";
	public static String accId = "";
	public static String user_id = "";	
	public static String sessId = "";
	public static String rtnUrl = "";
	public static String RTCheckRtnUrl = "";
	
	public static String option = "";
	
	public static String user_password="";
	
	//로컬 패턴 최신 버전 체크 변수 .true 최신버전, false 업데이트 필요
	public static boolean patten_ok = false;
	
	// 언어별 Value 값 상수화
	final static int expire_date = 20100331;
	final static int expire_section = 3;
		
	/**
	 * The texts are non-final so they can be replaced at run time, for example with another
	 * language; the defaults below are Korean.
	 */
	public static String check_start = "파일 목록을 받아오고 있습니다.";
	public static String date = "시간";
	public static String name = "이름";
	public static String file = "파일";
	
	public static String cancel = "취소";
		
	public static String detected = "파일 검사";
	
	public static String realtime_msg_start = "실시간 감시 켜짐";
	public static String realtime_msg_stop = "실시간 감시 꺼짐";
	
	public static String reservation_msg_start = "예약검사 켜짐";
	public static String reservation_msg_stop = "예약검사 꺼짐";
	
	public static String patten_start = "패턴 업데이트";
	public static String patten_during = "패턴 업데이트";
	public static String patten_complate = "패턴 업데이트 완료";
	
	/**
	 * current_version and new_version hold the same text, so changing one does not change the
	 * other.
	 */
	public static String current_version = "현재 버전이 최신버전입니다.";
	public static String delete = "삭제";
		
	public static String uninstall = "설치제거";
	public static String uninstall2 = "신고 및 설치제거";
		
	public static String virus = "바이러스";
	public static String danger = "위험파일";
	public static String application = "프로그램";
	
	public static String yes = "예";
	public static String no = "아니오";
	/**
	 * Padded with a space on each side so it can be placed directly between two words.
	 */
	public static String and = " 그리고 ";
	public static String send = "파일신고";
	public static String ignore = "허용";
	
	/**
	 * The leading spaces in this and the next two texts keep words apart if the texts are joined
	 * to others.
	 */
	public static String heuristic1 = " 이 프로그램은 당신의 ";
	
	public static String heuristic2 = " 정보를 유출 할 수 있는 위험이 있습니다.";
		
	public static String heuristic3 = " 재부팅시 실행합니다.";
	
	public static String h1 = "주소록";
	public static String h2 = "데이터";
	public static String h3 = "문자메시지";
	public static String h4 = "기록 ";	
	public static String h5 = "휴대폰 ";
	public static String h6 = "위치 ";
	
	public static String checkup_start = "휴대폰 검사 시작";
	
	public static String send_title = "위험 파일 정보";
	public static String send_text = "위험파일을 (주)샘플소프트 에 보내주시면 더 좋은 프로그램을 만들 수 있습니다.";
	 
	public static String new_version = "현재 버전이 최신버전입니다.";
	
	public static String detected2 = "이 발견되었습니다.";
	
	public static String detected3 = "악성코드 발견";
	
	public static String scan_title = "휴대폰 검사";
	
	public static String connection_error = "서버 연결 오류";
		
	public static String expire = "기간만료";
}
