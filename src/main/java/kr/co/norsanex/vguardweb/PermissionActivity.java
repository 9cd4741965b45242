/*
 * Walks the user through two steps: a privacy preview page, then, on Android 10 and later, an
 * overlay-permission page. Which layout shows first depends on whether AppUtil has recorded the
 * preview as accepted. The accept button drives handleAccept, which either records the preview and
 * moves on, or checks the overlay permission and opens a confirmation dialog that sends the user
 * to the system overlay settings. The static overlayGranted flag marks that the settings screen
 * was opened, so onResume on Android 10 and later finishes the activity on return, showing a toast
 * if the permission is still missing.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PermissionActivity extends Activity {
	TextView acceptButton;
    LinearLayout overlayPermLayout;
	LinearLayout previewPermLayout;
	Context context;
    private AlertDialog dialog = null;
	/**
	 * Static, so it outlives this instance; onCreate resets it to false on each new launch.
	 */
	private static boolean overlayGranted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.activity_permission_preview);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			context = this;
            super.onCreate(savedInstanceState);
		}
		catch (IllegalStateException e) {}

		overlayGranted = false;

		overlayPermLayout = findViewById(R.id.overlayPermLayout);
		previewPermLayout = findViewById(R.id.previewPermLayout);

		if (AppUtil.isPreviewAccepted(this)) {
			previewPermLayout.setVisibility(View.GONE);
			overlayPermLayout.setVisibility(View.VISIBLE);
		}
		else {
			previewPermLayout.setVisibility(View.VISIBLE);
			overlayPermLayout.setVisibility(View.GONE);
		}

		// 확인
		acceptButton = findViewById(R.id.permission_textview_accept);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAccept(context);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if(dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only on API 29 and above does returning from settings end the activity; below that,
		// onResume takes no action here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (overlayGranted) {
				if (!Settings.canDrawOverlays(context)) {
					Toast.makeText(context, "구동에 필수로 필요한 '다른 앱 위에 그리기' 권한이 허용되지 않았습니다. 앱을 종료 합니다.", Toast.LENGTH_SHORT).show();
				}

				finish();
			}
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			// orientation requests are ignored on Android 8.0
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	private void showOverlayPermissionDialog(Context con){
		// On API levels below 11 no dialog is built, so pressing accept on the overlay page does
		// nothing there.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			dialog = new AlertDialog.Builder(con, R.style.AlertDialogTheme)
					.setCancelable(false)
					.setTitle("다른 앱 위에 그리기 권한 허용 필요")
					.setMessage("실시간 악성 앱 탐지 서비스의 정상적인 사용을 위해\n'다른 앱 위에 그리기' 권한의 허용이 필요합니다.\n권한설정 화면으로 이동하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							Intent intent = new Intent();
							intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");

							intent.setData(Uri.parse("package:" + context.getPackageName()));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							// Set after launching settings so that the next onResume treats the
							// return as the end of the flow.
							overlayGranted = true;
						}

					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dialog.dismiss();
							Toast.makeText(context, "구동에 필수로 필요한 '다른 앱 위에 그리기' 권한이 허용되지 않았습니다. 앱을 종료 합니다.", Toast.LENGTH_SHORT).show();
							// Declining ends the activity without the permission, and a caller
							// such as InfoActivity then finishes too in its result check.
							finish();
						}
					}).create();
			dialog.show();
		}
	}

	private void handleAccept(Context context) {
		// 개인정보 수집 프리뷰 페이지 출력
		if (previewPermLayout.getVisibility() == View.VISIBLE) {
			AppUtil.setPreviewAccepted(context, true);

			// 안드로이드 10버전 이상 다른앱 위에 그리기 권한 설정 레이아웃 출력
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				previewPermLayout.setVisibility(View.GONE);
				overlayPermLayout.setVisibility(View.VISIBLE);
			}
			// 안드로이드 10버전 미만 종료
			else
				finish();
		}
		else {
			// 다른앱 위에 그리기 권한이 부여되어 있을 경우 액티비티 종료
			if (AppUtil.hasOverlayPermission(context))
				finish();
				// 다른앱 위에 그리기 권한이 부여되지 않았을 경우
			else
				showOverlayPermissionDialog(this);
		}
	}
}
