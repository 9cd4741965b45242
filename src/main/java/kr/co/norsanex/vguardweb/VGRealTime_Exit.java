/*
 * Activity that, as soon as it is created, calls updateEvent on a new RealTime with this activity
 * and false, then calls realtimeCheck, and finishes without showing content.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import kr.co.norsanex.RealTime;

public class VGRealTime_Exit extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        RealTime realtime = new RealTime();
        realtime.updateEvent(VGRealTime_Exit.this,false);
        realtime.realtimeCheck();
        finish();
    }
}
