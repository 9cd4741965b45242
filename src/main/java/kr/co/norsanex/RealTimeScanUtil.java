package kr.co.norsanex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks apps against the scanner and collects hits in the shared ScanAuto.arrayList. Below
 * Android 6.0 it checks the packages of running tasks; from 6.0 on it checks the installed app
 * list instead.
 */
public class RealTimeScanUtil {
	Context context;
	private static PackageManager pm;
	List<RunningTaskInfo> runningTaskInfo;
	List<String> runningTaskInfo_List;
	CheckFile checkFile;
	boolean isCanceled =  false;
	PackageManager packageManager;
	ActivityManager activityManager;
	
	public RealTimeScanUtil(Context context) {
		super();
		this.context = context;
		this.packageManager = context.getPackageManager();
	}
	
	/**
	 * 현재 동작중인 프로세스를 수집
	 */
	public void setRunningTaskInfo(){
		//안드로이드 6.0 미만
		runningTaskInfo = getRunningTask();
		//안드로이드 6.0 이상
		runningTaskInfo_List = ScanAuto.GetAppList(context, 4);		//설치된 전체 앱 리스트
	}
	
	/**
	 * 안드로이드 6.0 미만 버전에서 프로세스 수집
	 */
	public List<RunningTaskInfo>  getRunningTask(){
		List<RunningTaskInfo>   taskTmp = new ArrayList<RunningTaskInfo>();
		List<RunningTaskInfo>   task = null;
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 tasks are returned. This call is deprecated since Android 5.0, so later
		// versions may return far fewer tasks.
		task = am.getRunningTasks(100);		//현재 액티비티 동작를 중인 명령
		ApplicationInfo pi = null;
		
		if (task != null){
			for (int i = 0; i < task.size(); i++) {
				ComponentName actRunTask = task.get(i).baseActivity;
				try {
					pi = packageManager.getApplicationInfo(actRunTask.getPackageName(), PackageManager.GET_ACTIVITIES);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				//시스템 프로세스는 검사 대상에서 제외
				if ((pi.flags & ApplicationInfo.FLAG_SYSTEM)==0) { 
					taskTmp.add(task.get(i));
				}	
			}
		}else{
			return taskTmp;
		}
		
		return taskTmp;
	}
	
	/**
	 * 최상위 화면이 검사 화면인지 확인한다.
	 */
	public static boolean getTopActivity(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	 	List<RunningTaskInfo> info = activityManager.getRunningTasks(1);
	 	Iterator<RunningTaskInfo> iterator = info.iterator();
		if (!iterator.hasNext()) return false;
		RunningTaskInfo runningTaskInfo = iterator.next();
		
		// This compares exact class names, so renaming ScanAuto or ScanDefault turns this
		// permanently false.
		return runningTaskInfo.topActivity.getClassName().equals("kr.co.norsanex.ScanAuto") ||  runningTaskInfo.topActivity.getClassName().equals("kr.co.norsanex.ScanDefault") ;
	}
	
	/**
	 * 실행중인 프로세스 목록 
	 * 안드로이드 6.0 이상이면 설치된 앱 리스트
	 */
	protected void RunningTaskList() {
		//안드로이드 6.0 미만
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Results already in the list are never dropped here. The list is only replaced when
			// it is empty and no scan screen is on top.
			if ( getTopActivity(context) == false && ScanAuto.arrayList.size() == 0 ) {
				ScanAuto.arrayList = new ArrayList<PattenVo>();
			}

			if(runningTaskInfo != null){
				for (int i = 0; i < runningTaskInfo.size(); i++) {
					String baseName = runningTaskInfo.get(i).baseActivity.getPackageName();
					fileCheck(baseName);
				}
				checkResultValue();
			}
		} else {
			//안드로이드 6.0 이상
			if(runningTaskInfo_List != null){
				// isCanceled is checked before each package, so a cancel stops between packages.
				// Hits found so far are still reported.
				for (int i = 0; i < runningTaskInfo_List.size() && !isCanceled; i++) {
					fileCheck(runningTaskInfo_List.get(i));
				}		
				checkResultValue();
			}
		}
	}
	
	/**
	 * 팝업 메시지로 표현 경고창
	 */
	private void checkResultValue() {
		//악성코드가 발견 되면 탐지 결과 표시
		if(ScanAuto.arrayList.size() != 0){
			//스캔 자동화 화면이면 리스트를 표시
			if (getTopActivity(context)) {
				ScanAuto.showListView(ScanAuto.arrayList);
			}
			else {
				resultProcessScanDisplay();
			}			
		}
	}

	/**
	 * 파일 검사를 진행 한다.
	 * @param package_name
	 */
	protected void fileCheck(String package_name) {
		String path;
		String appName;
		String lable_name;
		PattenVo ckPattenInfo = null;
		
		// One CheckFile is created on first use and reused for every later package this instance
		// checks.
		if(checkFile == null){
			//실시간 감지로 시작이면 휴리스틱 검사를 진행 하지 않음
			checkFile = new CheckFile(context,"autoscan");
			checkFile.heuristic.setHeuristic(false);
		}
		
		try {
			ApplicationInfo pi;
			pi = packageManager.getApplicationInfo(package_name , PackageManager.GET_ACTIVITIES);
			lable_name = pi.loadLabel(packageManager).toString();
			path = pi.publicSourceDir;
			appName = pi.processName;
			
			ckPattenInfo = checkFile.FileSearch(path, 2, appName, lable_name);
			//악성 코드 정보가 있으면
			if(ckPattenInfo.getCk()){
				Boolean listInfoCheck = false;
				//탐지 결과가 한건도 없을 것이면 셋팅
				if(ScanAuto.arrayList.size() != 0){
					// A hit is added only if no stored entry matches its file path, so the same
					// APK is not listed twice across repeated scans.
					int searchCounter = ScanAuto.arrayList.size() - 1;
					//탐지 결과값이 있다면 탐지 결정 수와 현재 탐지 결과 값을 비교
					for (int i = 0; i <= searchCounter; i++) {
						//파일 위치 값이 일치하는 값이 있다면 패스
						if(listCheck(ckPattenInfo, i) == true){
							listInfoCheck = true;
						}
					}
					//현재 결과 값과 중복되는 정보가 없다면 정보를 추가 한다.
					if(listInfoCheck == false){
						ScanAuto.arrayList.add(ckPattenInfo);
					}
				}else{
					ScanAuto.arrayList.add(ckPattenInfo);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 실시간 감지 호출
	 */
	private void resultProcessScanDisplay(){
		Intent intent = new Intent(context, ScanAuto.class);
		// NEW_TASK is required because the context belongs to the application, not an activity.
		// CLEAR_TOP with SINGLE_TOP reuses a running ScanAuto instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("DISPLAY", "REALTIME");
		context.startActivity(intent);
	}
	
	/**
	 * 현재 결과 값과 비교 한다.
	 */
	private boolean listCheck(PattenVo pvo, int count) {
		// The new path is used as a regular expression behind ".*", so it is matched against the
		// end of the stored path. For example, "/data/app/a.apk" matches "a.apk".
		PattenVo patternVoTmp;
		patternVoTmp = ScanAuto.arrayList.get(count);
		
		//파일 경로 값이 일치하는 값이 있다면 패스
		return patternVoTmp.getFilePath().matches(".*" + pvo.getFilePath());
	}
}
