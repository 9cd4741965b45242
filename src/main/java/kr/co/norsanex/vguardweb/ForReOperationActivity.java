/*
 * Keeps a static reference to itself only when launched with a "callEmptyActivity" string extra,
 * and finishes at once otherwise; onDestroy clears that reference. Orientation is locked to
 * portrait except on API 26, where the override drops the request.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

public class ForReOperationActivity extends Activity {
    private static ForReOperationActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException ignored) {
        }

        // Only the presence of the extra matters; its value is never read beyond the null check.
        String caller = getIntent().getStringExtra("callEmptyActivity");
        if (caller != null) {
            instance = this;

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance != null)
            instance = null;
        super.onDestroy();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // orientation requests are ignored on Android 8.0
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
