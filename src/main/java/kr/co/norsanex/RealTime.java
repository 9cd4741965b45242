/*
 * Keeps the real-time monitoring setting in three places and keeps them in step: a
 * shared-preference flag, the realtime_ck column of the virus_alarm table, and a static
 * Status.realTimeService handle. Turning it on writes "Y" to the table and starts RealTimeService;
 * turning it off writes "N", clears the handle and sends the service a stop request.
 */
package kr.co.norsanex;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

/**
 * 실시간 감시 관리 클래스
 */
public class RealTime {
	
	LanguageSet languageSet; 
	
	public RealTime() {
		this.languageSet = new LanguageSet();
		this.languageSet.setLanguageSet();
	}
	
	/**
	 * 실시간 감시 설정 저장 후 서비스 시작/종료
	 */
	public void updateEvent(Context context, boolean realtime_ck) {
		
		SharedPreferences pref = 
			context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("REAL_CHECK", realtime_ck);
		editor.commit();
		
		// True ends in writing "Y" and a start intent; false ends in writing "N" and a stop
		// intent, each after the preference is committed.
		if(realtime_ck == true) {
			Toast.makeText(context, LanguageSet.realtime_start, Toast.LENGTH_SHORT).show();
			runningTaskCheck(context);
		}else {
			Toast.makeText(context, LanguageSet.realtime_end, Toast.LENGTH_SHORT).show();
			stopRealTime(context);
		}
	}
	
	
	/**
	 * 실시간 감시를 수행하는 서비스 시작
	 */
	private void runningTaskCheck(Context context) {
		updateEvent(context, "Y");
		
		Intent localIntent1 = new Intent(context, RealTimeService.class);
		localIntent1.putExtra("VGUARD", "VGUARD_ALARM_START");
		// The ComponentName returned by startService is kept, and realtimeCheck reads a non-null
		// value as "running".
		Status.realTimeService = context.startService(localIntent1);
		
	}
	
	/** 실시간 감시를 수행하는 서비스 종료  */
	private void stopRealTime(Context context) {
		try {
			// 설정되있는 데이터의 실시간감시여부 체크를 풀어주고
			updateEvent(context, "N");
			
			Intent localIntent2 = new Intent(context, RealTimeService.class);
			localIntent2.putExtra("VGUARD", "VGUARD_REALTIME_STOP");
			
			// Cleared before the stop intent is sent, so realtimeCheck reports false even if
			// startService throws, since that exception is swallowed.
			Status.realTimeService = null;
			context.startService(localIntent2);
		}catch(IllegalArgumentException ile) {
			
		}catch(RuntimeException ex) {
		
		}
	}
	
	/** 실시간 체크 여부 */
	public boolean realtimeCheck() {
		if(Status.realTimeService == null)
			return false;
		else
			return true;
	}
	
	/** 업데이트 */
	public void updateEvent(Context context,String realtime_ck) {
		EventsData events = new EventsData(context);
		SQLiteDatabase sqLiteDatabase = events.getWritableDatabase();
		try {
			ContentValues value = new ContentValues();
			value.put("realtime_ck", realtime_ck);
			// A null where clause updates every row of virus_alarm; any failure is ignored.
			sqLiteDatabase.update("virus_alarm", value, null, null);
		}
		catch(Exception e) {
		}finally {
			events.close();
			sqLiteDatabase.close();
		}
	}
}
