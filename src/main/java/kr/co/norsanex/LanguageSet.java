/*
 * Holds the app's user-visible text as public static strings and fills them all in one pass, based
 * on the device's default language. Callers run setLanguageSet first, then read the strings
 * straight from the class fields, so every caller shares the same text. Only Korean and English
 * texts exist. For any other language, the fields keep whatever they held before, which is null if
 * no earlier call set them.
 */
package kr.co.norsanex;

import java.util.Locale;

public class LanguageSet {

	
	/**
	 * Each field is static and not final, so setLanguageSet overwrites it for the whole process,
	 * and any other code may also reassign it. None has a value until that method takes one of its
	 * two branches.
	 */
	public static String pattern_update;
	public static String version_check; 
	public static String internet_connection;
	public static String internet_connection_fail;
	public static String update1;
	public static String update2;
	public static String update3;
	public static String update4;
	public static String update5;
	public static String update6;
	public static String update7;
	public static String expiration;
	public static String ok;
	public static String current_version;
	public static String virus_name;
	public static String package_name;
	public static String file_path;
	public static String delete;
	public static String report;
	public static String cancel;
	public static String wifi_connection;
	public static String wifi_not_connection;
	public static String yes;
	public static String no;
	public static String realtime_start;
	public static String realtime_end;
	public static String found_virus;
	public static String scan_complete;
	public static String virus_detected;
	public static String running_virus;
	public static String again_push;
	public static String exit_activity;
	public static String quest_exit_activity;
	public static String rooting_phone;
	public static String doubt_files_scan;
	public static String dagerous_app;
	public static String dagerous_app1;
	public static String use;
	public static String file;
	public static String scan_area;
	public static String application;
	public static String name;
	public static String danger;
	public static String danger_file;
	public static String virus;
	
	/**
	 * Although this is an instance method, it writes only static fields, so calling it on any
	 * instance changes the text seen everywhere. Calling it again after the default locale changes
	 * replaces the whole set at once.
	 */
	public void setLanguageSet(){
		
		// getLanguage returns the lowercase language code without the region, so a ko_KR device
		// takes the Korean branch and an en_US device takes the English one. A locale with any
		// other language, such as ja, matches neither branch and leaves the fields untouched.
		String iso_lang = Locale.getDefault().getLanguage();
		
		if(iso_lang.equals("ko")){
			//한글
			LanguageSet.pattern_update = "패턴 업데이트";
			LanguageSet.version_check = "버전 체크 중...";  
			LanguageSet.internet_connection = "인터넷 연결";
			LanguageSet.internet_connection_fail = "인터넷에 연결되어 있지 않아서 패턴 업데이트에 실패했습니다.";
			// The six step labels carry their own (n/6) prefix, so they are meant to be shown in
			// order from 1 to 6. update7 has no step number and stands outside that sequence as
			// the failed outcome.
			LanguageSet.update1 = "(1/6)서버 연결 중";
			LanguageSet.update2 = "(2/6)사용자 인증";
			LanguageSet.update3 = "(3/6)업데이트 파일 받기";
			LanguageSet.update4 = "(4/6)백신 데이터 정리";
			LanguageSet.update5 = "(5/6)백신 데이터 갱신";
			LanguageSet.update6 = "(6/6)패턴 업데이트 완료";
			LanguageSet.update7 = "패턴 업데이트 실패";
			LanguageSet.expiration = "기간만료";
			LanguageSet.ok = "확인";
			LanguageSet.current_version = "최신버전 백신 입니다.";
			LanguageSet.virus_name = "바이러스 명";
			LanguageSet.package_name = "패키지명";
			LanguageSet.file_path = "파일경로";
			LanguageSet.delete = "삭제";
			LanguageSet.report = "신고";
			LanguageSet.cancel = "취소";
			LanguageSet.wifi_connection = "와이파이 연결";
			LanguageSet.wifi_not_connection = "WI-FI가 연결되어 있지 않습니다.\n최신 패턴으로 업데이트 하시겠습니까?";
			LanguageSet.yes = "예";
			LanguageSet.no = "아니오";
			LanguageSet.realtime_start = "백신 실시간 감시를 시작합니다.";
			LanguageSet.realtime_end = "백신 실시간 감시를 종료 합니다.";
			LanguageSet.found_virus = "악성코드 발견!";
			LanguageSet.scan_complete = "검사완료";
			// The Korean value begins with a counter word, so it reads as a sentence only when a
			// number is placed in front of it. The English value reads on its own.
			LanguageSet.virus_detected = "개의 바이러스 발견";
			LanguageSet.running_virus = "실행중인 어플리케이션에서 바이러스를 발견하였습니다.\n바이러스를 설치 제거하시고 다시 검사 버튼을 눌러주세요.";
			LanguageSet.again_push = "\"다시 검사\" 버튼을 눌러주세요.";
			LanguageSet.exit_activity = "검사 화면 종료";
			LanguageSet.quest_exit_activity = "검사화면을 종료 하시겠습니까?";
			LanguageSet.rooting_phone = "루팅폰입니다.";
			LanguageSet.doubt_files_scan = "위험파일 검사";
			LanguageSet.dagerous_app = "휴대폰의 개인정보 유출 위험성이 있는 어플리케이션들을 광범위하게 탐지하는 기능입니다.";
			// This value begins with a line break, so it is written to be appended after
			// dagerous_app as a second line.
			LanguageSet.dagerous_app1 = "\n사용자의 동의를 얻는 정상적인 어플리케이션도 검사 될 수 있습니다.";
			LanguageSet.use = "사용";
			LanguageSet.file = "파일";
			LanguageSet.scan_area = "검사영역";
			LanguageSet.application = "어플리케이션";
			LanguageSet.name = "이름";
			LanguageSet.danger = "위험";
			LanguageSet.danger_file = "위험파일";
			LanguageSet.virus = "바이러스";
			
		}else if(iso_lang.equals("en")){
			//영어
			LanguageSet.pattern_update = "Pattern Update";
			LanguageSet.version_check = "Version Checking...";  
			LanguageSet.internet_connection = "Internet Connection";
			LanguageSet.internet_connection_fail = "Pattern update failed due to the internet connection fails";
			// The English step labels keep the same (n/6) numbering as the Korean ones, so both
			// languages show the same progression.
			LanguageSet.update1 = "(1/6)Connect Server";
			LanguageSet.update2 = "(2/6)User Check";
			LanguageSet.update3 = "(3/6)File Update";
			LanguageSet.update4 = "(4/6)Virus Data Clean";
			LanguageSet.update5 = "(5/6)Virus Data Create";
			LanguageSet.update6 = "(6/6)Pattern Update Complete.";
			LanguageSet.update7 = "Internet Connect Error";
			LanguageSet.expiration = "Expiration";
			LanguageSet.ok = "OK";
			LanguageSet.current_version = "Current version is the last version.";
			LanguageSet.virus_name = "Virus Name";
			LanguageSet.package_name = "Package Name";
			LanguageSet.file_path = "File Path";
			LanguageSet.delete = "Delete";
			LanguageSet.report = "Report";
			LanguageSet.cancel = "Cancel";
			LanguageSet.wifi_connection = "WI-FI Connection";
			// Like its Korean counterpart, this value holds an embedded line break, so it shows on
			// two lines wherever line breaks are honoured.
			LanguageSet.wifi_not_connection = "Wi-Fi is not connected,\ndo you agree to continue to update now?";
			LanguageSet.yes = "YES";
			LanguageSet.no = "NO";			
			LanguageSet.realtime_start = "Start Realtime Scan.";
			LanguageSet.realtime_end = "Stop Realtime Scan.";
			LanguageSet.found_virus = "Found Virus!";
			LanguageSet.scan_complete = "Scan Complete";
			LanguageSet.virus_detected = "Virus Detected";
			LanguageSet.running_virus = "Virus was found on running application.\nDelete virus and push the Scan button again";
			LanguageSet.again_push = "Push the Scan button again";
			LanguageSet.exit_activity = "Exit scan activity";
			LanguageSet.quest_exit_activity = "Do you want to exit the scan activity?";
			LanguageSet.rooting_phone = "Rooting Phone";
			LanguageSet.doubt_files_scan = "Malicious files scan";
			LanguageSet.dagerous_app = "This operation is wide area scan for malicious apps";
			LanguageSet.dagerous_app1 = "\nThe authorized apps can be scaned.";
			LanguageSet.use = "Use";
			LanguageSet.file = "File";
			LanguageSet.scan_area = "Scan area";
			LanguageSet.application = "Application";
			LanguageSet.name = "Name";
			LanguageSet.danger = "Danger";
			LanguageSet.danger_file = "Danger File";
			LanguageSet.virus = "Virus";
		}
	}
}
