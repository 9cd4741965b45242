/*
 * Starts real-time scanning through RealtimeScanningHelper on any broadcast it receives, but only
 * when the helper reports the feature as enabled for the application context.
 */
package kr.co.norsanex.vguardweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RealtimeScanningReceiver extends BroadcastReceiver {
    public RealtimeScanningReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent arg1) {
        if (RealtimeScanningHelper.isEnabled(context.getApplicationContext())) {
            RealtimeScanningHelper.start(context);
        }
    }
}
