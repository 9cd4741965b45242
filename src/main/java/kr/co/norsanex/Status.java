package kr.co.norsanex;

import android.content.ComponentName;
import android.os.Build;

public class Status {
	/**
	 * Dialog id passed to showDialog and removeDialog in ScanDefault. It must differ from
	 * PROGRESS_pattern_DIALOG.
	 */
	public static final int  PROGRESS_DIALOG = 0;
	public static final int  PROGRESS_pattern_DIALOG = 1;
	
	/**
	 * Holds a host name, not a numeric address. Both server entries name the same host.
	 */
	static final String SERVER_IP = "update.scanner.example";	//pattern & file upload
	static final String SERVER_IP2 = "update.scanner.example"; 	//pattern
	/**
	 * The pattern server uses port 80, while version and file transfers use 9003 and 9002.
	 */
	static final int  PATTERN_SERVER_PORT = 80;     			//패턴서버 포트 번호 				
	static final int  VERSION_SERVER_PORT = 9003; 				//버전 서버 포트 번호 				
	static final int  FILE_SERVER_PORT = 9002; 					//파일 서버 포트 번호 				
	static final String VGuardVersion = "1.5.20141103"; 			//V-Guard 버전 번호

	static final int expire_date = 20100331;
	static final int expire_section = 3;

	public static int SCAN_CHECK = 2; 	// 0 : 검사중지, 1: 검사시작, 2: 베이스, 3: 검사완료

	public static int STATUS = 0;  		// 실질적 변화는 0, 2 :플래그작업에 하나로 통일, 예약검사와 고객센터진단때 작동, 정지시 0으로
	public static int SCAN_STATUS = 0; 	// 1: 실시간 감시 작동 시, 2: 패턴 업데이트 1개 시, 3: 패턴 업데이트 2개 시, 4: 패턴 업데이트 실패시, 5: 고객센터 사용시
	public static int RESERVATION_STATUS = 0; 	// 0: 예약감시 OFF, 1:예약감시 ON
	public static int UPDATE_STATUS = 0;	//업데이트 작동
	
	public static ComponentName mService; 			//실시간 서비스 컴포넌트
	public static ComponentName realTimeService; 	//예약 서비스 컴포넌트
	/**
	 * Build.VERSION.SDK is a string, so it is parsed to an int once, when the class loads.
	 */
	public static int sdkVersion =  Integer.parseInt(Build.VERSION.SDK);
	
	/**
	 * Static and mutable, so every component in the process sees the same values.
	 */
	public static String user_id = "";
	public static String user_password = "";

	///////////////////////////////////////////////////////////////////////
	// String Resource
	///////////////////////////////////////////////////////////////////////
	// routine.java
	public static boolean pattern_ok = false;
	/**
	 * First progress text. The per-file messages replace it once the scan reports progress.
	 */
	public static String check_start = "파일 목록을 받아오고 있습니다.";
	//ReservationAdapter.java
	public static String date = "시간";
	public static String name = "이름";
	public static String file = "파일";
	/**
	 * Text of the cancel button on the scan progress dialog.
	 */
	public static String cancel = "취소";
	/**
	 * Shown after a deletion as "<count> 파일 검사 ".
	 */
	public static String detected = "파일 검사";
	//startActivityCheckBox3.java
	public static String realtime_msg_start = "실시간 감시 켜짐";
	public static String realtime_msg_stop = "실시간 감시 꺼짐";
	//startActivityCheckbox4.java
	public static String reservation_msg_start = "예약검사 켜짐";
	public static String reservation_msg_stop = "예약검사 꺼짐";

	//priority
	public static String pattern_start = "패턴 업데이트";
	public static String pattern_during = "패턴 업데이트";
	public static String pattern_complate = "패턴 업데이트 완료";

	//socket trans
	public static String current_version = "현재 버전이 최신버전입니다.";
	//main.java
	public static String delete = "삭제";
	public static String uninstall = "설치제거";
	public static String uninstall2 = "신고 및 설치제거";
	public static String virus = "바이러스";
	public static String danger = "위험파일";
	public static String application = "프로그램";

	//start_heuristic
	public static String yes = "예";
	public static String no = "아니오";
	public static String and = " 그리고 ";
	public static String send = "파일신고";
	public static String ignore = "허용";

	public static String heuristic1 = " 이 프로그램은 당신의 ";			// 주소록, 데이터, 기록..
	public static String heuristic2 = " 정보를 사용하며 인터넷 접속을 합니다.";
	public static String heuristic3 = " 재부팅시 실행합니다.";
	public static String heuristic4 = " 정보를 사용하며 문자메시지 전송을 합니다.";

	public static String h1 = "주소록";
	public static String h2 = "데이터";
	public static String h3 = "문자메시지";
	public static String h4 = "기록 ";		// 통화기록입니다.
	public static String h5 = "휴대폰 ";		// 고유번호
	public static String h6 = "위치 ";
	public static String h7 = "음성파일 녹음";

	/**
	 * Set into scan_info when a scan is requested.
	 */
	public static String checkup_start = "휴대폰 검사 시작";
	public static String send_title = "위험 파일 정보";
	public static String send_text = "위험파일을 (주)샘플소프트 에 보내주시면 더 좋은 프로그램을 만들 수 있습니다.";

	public static String new_version = "현재 버전이 최신버전입니다.";
	public static String detected2 = "이 발견되었습니다.";
	public static String detected3 = "악성코드 발견";

	public static String scan_title = "휴대폰 검사";
	public static String connection_error = "서버 연결 오류";
	public static String expire = "기간만료";

	public static boolean screenOn = false;
	/**
	 * Callers append a short code after the trailing "::", for example CS001.
	 */
	public static String error_msg = "백신에서 오류가 발생하였습니다.\n에러코드::";
	public static int backKeyEventType = 1; 	//2면 파일검사 1이면 유저, 4면 알서비스
	public static boolean realTimeCheck = false;
}
