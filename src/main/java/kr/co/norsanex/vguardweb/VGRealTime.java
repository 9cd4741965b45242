/*
 * Activity that starts BrowserCheckService with the extra VGUARD set to REALTIME_CANCEL and
 * finishes immediately, leaving the service to handle the request.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class VGRealTime  extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, hence right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        Intent localIntent = new Intent(this, BrowserCheckService.class);
        localIntent.putExtra("VGUARD", "REALTIME_CANCEL");
        startService(localIntent);
        finish();
    }
}
