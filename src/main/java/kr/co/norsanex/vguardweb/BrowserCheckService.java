package kr.co.norsanex.vguardweb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Broadcast Receiver로부터 Alarm 명령을 받아 수행하는 Service class<br/><br/> 
 * 
 * @Method
 * <li> alertProcessScanStart : 30분 후부터 1분마다 Alarm을 반복한다.
 * <li> cancelProcessScanStart : 브라우저 체크 를 중지 합니다.   
 */

public class BrowserCheckService extends Service{
	
	BrowserCheck browserCheck;
	AlarmManager alarms;
	String command = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Service가 실행되면 이 메소드가 수행된다. <br> intent 에는 실시간 감시 종료 등 <br>
	 * 명령 String이 입력으로 들어온다. <br>
	 * 
	 * @param intent
	 *            외부(Broadcast Receiver / Activity등)에서 Service로 부터 전달 받은 Intent 정보.<br>
	 * @param startId
	 *            Service 시작 요청마다 할당되는 Id.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
		
		// A null intent also arms the repeating alarm.
		if(intent!=null){
			command = intent.getStringExtra("VGUARD");
			if(command.equals("REALTIME_CANCEL")){
				// This is the Status class of the kr.co.norsanex package, not this package's
				// Status.
				if(kr.co.norsanex.Status.realTimeService != null)
				{	
					Intent intentAct = new Intent(this, VGRealTime_Exit.class);
		
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentAct, 0);
					try{
						// The alarm is cancelled only if the exit screen was launched, but the
						// service stops either way.
						pendingIntent.send();
						cancelProcessScanStart();
						
					} catch(PendingIntent.CanceledException e){
						e.printStackTrace();
					} 
					stopSelf();
				}
			}
			else if(command.equals("BROWSER_CHECK_START")){
				alertProcessScanStart();
			}
			else if(command.equals("BROWSER_CHECK_STOP")){
				cancelProcessScanStart();
				stopSelf();
			}
			else if(command.equals("PROCESS_CHECK")){
				if(browserCheck==null) browserCheck = new BrowserCheck(getApplicationContext());
				browserCheck.getRunningTaskTmp();
				browserCheck.getTopActivity();
			}
		} else {
			alertProcessScanStart();
		}
	}
	
	/**
	 * Service가 처음 생성될 때 실행되는 메소드
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * 30분 후부터 1분마다 Alarm을 반복한다.
	 */    
	private void alertProcessScanStart() {
		// The first alarm fires 30*60*1000 = 1,800,000 ms from now and then repeats every 60,000
		// ms. ELAPSED_REALTIME does not wake the device.
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 30*60*1000;   
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, 
				new Intent(this, BrowserCheckBroadcast.class), 0);
		  
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, 
				firstTime, 60*1000, pendingIntent);
	}
	
	public void cancelProcessScanStart() {
		
		// Must build a PendingIntent equal to the one in alertProcessScanStart, with the same
		// request code 0 and the same receiver. Otherwise cancel matches nothing.
		PendingIntent pendingintent = PendingIntent.getBroadcast(this, 0, 
				new Intent(this, BrowserCheckBroadcast.class), 0);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingintent);
	}

}
