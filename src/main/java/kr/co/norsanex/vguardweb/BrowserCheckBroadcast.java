package kr.co.norsanex.vguardweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Alarm 이 발생 할때 일을 처리합니다. BrowserCheckService 를 호출만 해줍니다.
 */
public class BrowserCheckBroadcast extends BroadcastReceiver{

	/**
	 * Every alarm tick sends REALTIME_CANCEL; the service acts only while real-time monitoring is
	 * running.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		/*                 BrowserCheckService를 실행한다.                */
		
		   Intent i = new Intent(context, BrowserCheckService.class);	   
		   i.putExtra("VGUARD", "REALTIME_CANCEL");
		   context.startService(i);
		
	}

}
