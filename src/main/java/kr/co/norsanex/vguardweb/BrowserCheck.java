/*
 * Logs the name of each running process and prints a message for each one that matches a known
 * browser package, and separately prints the package of the top running task; both methods use the
 * Context saved by the constructor.
 */
package kr.co.norsanex.vguardweb;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class BrowserCheck {
	/**
	 * Static, so each construction replaces the Context for every instance.
	 */
	static Context context;
	
	public BrowserCheck(Context context) {
		this.context = context; 
	}
	
	/**
	 * 실행 중인 프로세스 목록에서 브라우저를 확인하는 메소드 
	 */
	public void getRunningTaskTmp(){
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		
		for(int i = 0; i < list.size(); i++){
			Log.i("AppList",list.get(i).processName);
			
			// matches requires the whole name to fit the pattern and treats each dot as any
			// character, so a process such as com.android.chrome:sandboxed is not reported.
			if(list.get(i).processName.matches("com.android.browser")) {
				System.out.println("인터넷 브라우저 탐색 완료");
			} else if(list.get(i).processName.matches("com.android.chrome")) {
				System.out.println("크롬 브라우저 탐색 완료");
			} else if(list.get(i).processName.matches("org.mozilla.firefox")) {
				System.out.println("파이어폭스 브라우저 탐색 완료");
			} else if(list.get(i).processName.matches("com.opera.mini.android")) {
				System.out.println("오페라 미니 브라우저 탐색 완료");
			} else if(list.get(i).processName.matches("com.opera.mini.next.android")) {
				System.out.println("오페라 미니 넥스트  브라우저 탐색 완료");
			} else if(list.get(i).processName.matches("com.nhn.android.search")) {
				System.out.println("네이버 브라우저 탐색 완료");
			}
		}
	}
	
	/** 
	 * 태스크 중 현재 top 에 놓인 액티비티의 패키지명 알아내기.
	 */
	public void getTopActivity() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		// Requests only the top task. The list is empty when no task of this app is running.
		List<ActivityManager.RunningTaskInfo> info = manager.getRunningTasks(1);  
		Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();  
		if (!iterator.hasNext()) return;
		ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();  
		System.out.println("최상위 화면 : " + runningTaskInfo.topActivity.getPackageName());
	}
}
