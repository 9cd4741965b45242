/*
 * Each received broadcast starts RealTimeService with a VGUARD extra of PROCESS_SCAN, passing no
 * data from the incoming intent.
 */
package kr.co.norsanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RealTimeBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent localIntent = new Intent(context, RealTimeService.class);
		localIntent.putExtra("VGUARD", "PROCESS_SCAN");
		
		context.startService(localIntent);
	}

}
