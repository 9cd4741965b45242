/*
 * Runs the real-time malware scan as an Android service, driven by the "VGUARD" intent extra and
 * gated by the realtime_ck value read from the virus_alarm table. When that value is "Y",
 * PROCESS_SCAN scans through a RealTimeScanUtil, and VGUARD_ALARM_START schedules a repeating
 * RealTimeBroadcast alarm and registers a receiver that scans newly installed packages. Otherwise
 * VGUARD_REALTIME_STOP unregisters that receiver and cancels the alarm. The static
 * packageReceiver, Status.realTimeCheck and ScanAuto.arrayList are shared with other code, and
 * onDestroy re-arms the alarm unless the last command was the stop command.
 */
package kr.co.norsanex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

public class RealTimeService extends Service{
	Handler handler;
	RealTimeScanUtil scanUtil;
	public static BroadcastReceiver packageReceiver;
	AlarmManager alarms;
	String command = "";
	/**
	 * Columns queried by RealtimeSelect, which reads only index 0, realtime_ck.
	 */
	private String[] field = {"realtime_ck", "alarm_ck"};
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
    	if(intent != null){
    		// Kept in a field so onDestroy can see which command this service last handled.
    		command = intent.getStringExtra("VGUARD");
    		String strRealTime = RealtimeSelect(this);
    		System.out.println("strRealTime : " + strRealTime);
    		
    		// RealtimeSelect yields "N" when the table is empty or the query fails, which routes
    		// to the stop branch.
    		if(strRealTime.equals("Y")){
    			if (command.equals("PROCESS_SCAN")){
    				if(scanUtil == null){
    					scanUtil = new RealTimeScanUtil(getApplicationContext());
    				}
    				
    				// setRunningTaskInfo must run first, because RunningTaskList only reads the
    				// lists it fills.
    				scanUtil.setRunningTaskInfo();
    				scanUtil.RunningTaskList();
        		}
        		
        		if (command.equals("VGUARD_ALARM_START")){
        			alertProcessScanStart();
        			setInstallAppIntentFilter();
        		}
    		}else{
    			if (command.equals("VGUARD_REALTIME_STOP")){
    				// unregisterReceiver throws IllegalArgumentException for a receiver not
    				// registered on this context; it is swallowed so the alarm is still cancelled.
    				try{
						 unregisterReceiver(packageReceiver);
					}catch (IllegalArgumentException e) {
					}catch (RuntimeException e) {}
    				
    				cancelProcessScanStart();
        		}
    		}
    	}else{
    		// With no intent, only the alarm is re-armed: the database setting is not read and no
    		// package receiver is registered.
    		alertProcessScanStart();
    	}
    	
        // START_NOT_STICKY asks the system not to recreate the service after it is killed, unless
        // start requests are still pending.
        return START_NOT_STICKY;
    }

    @Override 
    public IBinder onBind(Intent intent) {
    	return null;
    }

    @Override 
    public void onCreate() {
    	super.onCreate();
    }

    @Override 
    public void onDestroy() {
    	super.onDestroy();
    	
    	// For any other last command, the alarm is scheduled again, so the periodic broadcasts
    	// continue after the service is destroyed.
    	if(command.equals("VGUARD_REALTIME_STOP")){
    		if(packageReceiver != null){
        		packageReceiver = null;
        	}
    		
    		stopSelf();
    	}else{
    		alertProcessScanStart();
    	}
    }
    
	/**
	 * 현재 실행 중인 프로세스 정보 수집을 시작
	 */
	private void alertProcessScanStart(){
		Status.realTimeCheck = true;
		scanUtil = new RealTimeScanUtil(getApplicationContext());
		
		// The first broadcast comes 2000 ms from now on the elapsed-realtime clock, then every
		// 30000 ms. ELAPSED_REALTIME does not wake the device, so firings during sleep are
		// delivered on wake.
		long firstTime = SystemClock.elapsedRealtime() + 2000;
		Intent i = new Intent(this, RealTimeBroadcast.class);
		// The same request code 0 and intent are used in cancelProcessScanStart, so the
		// PendingIntents match and cancel removes this alarm. A repeated setRepeating replaces the
		// alarm rather than adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 30000, pendingIntent);
	}
	
	/**
	 * 현재 실행 중인 프로세스 정보 수집을 중지
	 */
	private void cancelProcessScanStart(){
		Status.realTimeCheck = false;
		Intent intent = new Intent(this, RealTimeBroadcast.class);		
		PendingIntent pendingintent = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmmanager.cancel(pendingintent);		
	}
	
	
	/**
	 * 패키지 설치/삭제 수신기 등록
	 */	
	private void setInstallAppIntentFilter() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentfilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		intentfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		intentfilter.addDataScheme("package");

		// A repeated start replaces the receiver registered before.
		if(packageReceiver != null){
			try{
				unregisterReceiver(packageReceiver);
			}catch (IllegalArgumentException e) {}
		}
		packageReceiver = new RealTimeBroadcastPK();
		registerReceiver(packageReceiver, intentfilter);
	}
	
	
	/**
	 * 설치된 패키지 검출
	 */
	class RealTimeBroadcastPK extends BroadcastReceiver {
		private CheckFile checkFile;
		Context context;
		@Override 
		public void onReceive(Context context, Intent intent) {
			// A new CheckFile is built for each broadcast, and unlike RealTimeScanUtil.fileCheck,
			// heuristics are not switched off here.
			checkFile = new CheckFile(context, "autoscan");	
			this.context = context;
			
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) 
					|| intent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL)) { 
				Uri uri = intent.getData(); 
				
				if (uri.getScheme() != null && uri.getScheme().equals("package")){ 
					try { 
						// "package:" is 8 characters, so for example "package:com.example.app"
						// becomes "com.example.app".
						String packageName = uri.toString().substring(8);
						PackageManager pm = context.getPackageManager();
						ApplicationInfo pi = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES); 
						String installPath = pi.publicSourceDir;
						CharSequence charSequence = pi.loadLabel(pm);
						String appName = charSequence.toString();
						PattenVo pvo = checkFile.FileSearch(installPath, 2, packageName, appName);

						if(pvo.getCk()){
							// Only results with virusSection 1 are shown. The shared list is
							// replaced by one holding just this result, dropping earlier
							// detections.
							if(pvo.getVirusSection() == 1){
								ScanAuto.arrayList = new ArrayList<PattenVo>();
								ScanAuto.arrayList.add(pvo);
								//악성코드가 발견 되면 탐지 결과 표시
								if(ScanAuto.arrayList.size() != 0){
									//스캔 자동화 화면이면 리스트를 표시
									if (RealTimeScanUtil.getTopActivity(this.context)) {
										ScanAuto.showListView(ScanAuto.arrayList);
									}
									else {
										resultProcessScanDisplay();
									}			
								}
							}
						}
					} catch (NameNotFoundException e) { 
						e.printStackTrace();
					} 
				}
			}
		}
		
		/**
		 * 실시간 감지 호출
		 */
		private void resultProcessScanDisplay(){
			Intent intent = new Intent(context, ScanAuto.class);
			// NEW_TASK is needed because the receiver's context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("DISPLAY", "REALTIME");
			context.startActivity(intent);
		}	
	}
	
	
	private String RealtimeSelect(Context context) {
		EventsData events = new EventsData(context);
		SQLiteDatabase db = events.getReadableDatabase();
		Cursor cursor = null;
		String realtimeCk = "N";
		try{
			cursor = db.query("virus_alarm", field, null, null, null, null, null);
			// Each row overwrites realtimeCk, so with several rows the last one returned wins, and
			// with none it stays "N".
			while(cursor.moveToNext()){
				realtimeCk = cursor.getString(0);
			}
		}
		catch (Exception e) { 
			e.printStackTrace();
			Log.v("realtime receiver event", e.toString());
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
			
			events.close();
			db.close();
		}
		return realtimeCk;
	}
    
    
	/**
     * 실시간 감지 설정값을 DB에 Update한다.
     */
    public void updateEvent(Context context, String realtime_ck) {
		EventsData events = new EventsData(context);
		SQLiteDatabase db = events.getWritableDatabase();
		
		try {
			ContentValues values = new ContentValues();
			values.put("realtime_ck", realtime_ck);
			// A null where clause updates every row of virus_alarm. Failures are swallowed, so the
			// caller cannot tell whether the value was saved.
			db.update("virus_alarm", values, null, null);
		} catch (Exception e) { 
		
		}finally{
	    	events.close();
	    	db.close();
		}
	}
}
