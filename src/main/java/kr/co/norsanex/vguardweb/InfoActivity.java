/*
 * Shows the app and pattern versions with an exit button, and also acts as a gate that makes sure
 * the overlay permission is held before forwarding a deep link. A data URI containing "inc=" is
 * copied into a pending intent for Web_VGScaning_AndroidHost. Without the permission,
 * PermissionActivity is started for result with request code 7441. onActivityResult then refreshes
 * the version labels and either forwards the pending intent or finishes if the permission is still
 * missing.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InfoActivity extends Activity {

    TextView appVersionText;
    TextView patternVersionText;
    TextView exitButton;
    private Intent pendingIntent = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7441 must match the code passed to startActivityForResult in onCreate; results with
        // other codes are ignored.
        if (requestCode == 7441) {
            if (AppUtil.hasOverlayPermission(this)) {
                appVersionText.setText("앱 버전 : " + AppUtil.getAppVersion(this));
                patternVersionText.setText("패턴 버전 : " + AppUtil.getPatternVersion(this));

                if (pendingIntent != null) {
                    startActivity(pendingIntent);
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.activity_info);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException ignored) {
        }

        appVersionText = findViewById(R.id.txtAppVersion);
        patternVersionText = findViewById(R.id.txtPatternVersion);
        exitButton = findViewById(R.id.exit_button);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appVersionText.setText("앱 버전 : " + AppUtil.getAppVersion(this));
        patternVersionText.setText("패턴 버전 : " + AppUtil.getPatternVersion(this));

        pendingIntent = null;

        Intent intent = getIntent();
        // Example: a URI whose string contains "inc=" is forwarded, while a URI without it, or no
        // data at all, leaves pendingIntent null and the screen just stays open.
        if (intent.getData() != null && intent.getData().toString().contains("inc=")) {
            pendingIntent = new Intent(this, Web_VGScaning_AndroidHost.class);
            pendingIntent.setData(intent.getData());
        }


        if (!AppUtil.hasOverlayPermission(this)) {
            Intent intent2 = new Intent(this, PermissionActivity.class);
            startActivityForResult(intent2, 7441);
        } else {
            // With the permission already held, a pending link is forwarded and this screen
            // finishes right away; with no link it stays open.
            if (pendingIntent != null) {
                startActivity(pendingIntent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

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
