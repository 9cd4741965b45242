/*
 * Runs a V-Guard device scan from a launch intent whose data string carries parameters after the
 * first "//". onCreate parses those parameters into params, hands them to ParamStore and sets
 * VGuardManager.incKey. If the permission check passes it calls initVGuard directly; otherwise it
 * opens PermissionActivity with request code 3 and comes back through onActivityResult. initVGuard
 * creates the V-Guard instance if needed and starts a ScanTask, reading params, so onCreate must
 * run first. onDestroy dismisses any dialogs that VGuardUtil still holds.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import kr.co.norsanex.RealTime;
import kr.co.sdk.vguard2.IntegrityServerException;
import kr.co.sdk.vguard2.InvalidLicenseException;
import kr.co.sdk.vguard2.LicenseCountExceededException;
import kr.co.sdk.vguard2.LicenseExpiredException;
import kr.co.sdk.vguard2.LicenseKeyNotFoundException;
import kr.co.sdk.vguard2.NetworkNotConnectedException;
import kr.co.sdk.vguard2.VGuardManager;

public class Web_VGScaning_AndroidHost extends Activity{
	
	private HashMap params;

	private Context context;
		
	public void onCreate(Bundle savedInstanceState) {
		try{
			// The orientation and window-feature requests come before super.onCreate. Any
			// IllegalStateException from these three calls is swallowed so that parsing below
			// still runs.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
		}catch(IllegalStateException e){

		}
		context = this;
		Intent intent = getIntent();
		String module_data = intent.getDataString();
		System.out.println("Web_VGScanning HOST called");
		System.out.println("data : " + module_data);
		String data = module_data.substring(module_data.indexOf("//") + 2);
		params = ParamUtil.parseParams(data);
		
		ParamStore.setParams(params);

		ParamUtil.setInc((String) params.get("inc"));
		String vguardIncString = ParamUtil.getInc();
		// A missing "inc" parameter becomes an empty string, so VGuardManager.incKey is never set
		// to null.
		if (vguardIncString == null) {
			vguardIncString = "";
		}
		VGuardManager.incKey = vguardIncString;

		//퍼미션 체크 및 조건을 만족할때만 기기검사 진행
		if (VGuardUtil.checkPermission(context)) {
			initVGuard(getApplicationContext());
		} else {
			Intent intent1 = new Intent(this, PermissionActivity.class);
			// Request code 3 is handled in onActivityResult for every result code: permissions are
			// checked again there.
			startActivityForResult(intent1, 3);
		}
	}

	/***
	 * vguard 라이버리 초기화 하고 기기검사 진행
	 * @param mContext
	 */
	public void initVGuard(Context mContext){
		String message = "";

		// An existing V-Guard instance is reused, and the scan starts without any creation
		// attempt.
		if (VGuardManager.getInstance() == null) {// Vguard 패턴파일 구동
			try {
				VGuardManager.createInstance(mContext.getApplicationContext());
			} catch (NullPointerException | TimeoutException | IOException | IntegrityServerException | NetworkNotConnectedException | LicenseCountExceededException | LicenseExpiredException | LicenseKeyNotFoundException | InvalidLicenseException e) {
			}
			// 첫 시도에 실패하면 한 번 더 시도하여 실패 사유를 메시지로 남긴다
			if (VGuardManager.getInstance() == null) {
				// This default text survives only if the second attempt throws
				// InvalidLicenseException, whose catch leaves it unchanged. A successful retry
				// clears the message.
				message = "비 정상적인 라이선스 키 사용이 확인되어, V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
				try {
					VGuardManager.createInstance(mContext.getApplicationContext());
					message = "";
				} catch (NullPointerException e) {
					message = "context정보가 null로 전달되어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
				} catch (TimeoutException e) {
					message = "통신상태가 불안정하여 V-Guard엔진의 무결성검사를 진행할 수 없어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
				} catch (IOException e) {
					message = "패턴파일 복원과정에서 오류가 발생하여 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
				} catch (IntegrityServerException e) {
					message = "통신상의 문제로 V-Guard엔진의 무결성검사 서버와 연결할 수 없어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료합니다.";
				} catch (NetworkNotConnectedException e) {
					message = "네트워크에 연결되어 있지 않아 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
				} catch (LicenseCountExceededException e) {
					message = "라이선스 개수 초과로 인해 V-Guard인스턴스 생성에 실해하였습니다. 앱을 종료 합니다.";
				} catch (LicenseExpiredException e) {
					message = "라이선스 만료일이 지나 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
				} catch (LicenseKeyNotFoundException e) {
					message = "라이선스 키를 찾을 수 없어, V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
				} catch (InvalidLicenseException e) {
				}
			}
		}

		// Instance creation failed on both tries, so the stored reason is shown and the activity
		// closes.
		if (VGuardManager.getInstance() == null) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			finish();
		} else {//vguard 기기검사 진행
			// LimitTime is read from the same params and passed on as is, even when absent.
			// Settings are saved before the scan task starts.
			ParamUtil.setLimitTime(getApplicationContext(), (String) params.get("LimitTime"));
			ParamUtil.saveSettings(getApplicationContext());

			//기기검사 진행
			new ScanTask(this).execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult Called by requestCode : " + requestCode + "/" + resultCode);
		
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case 1:
					// A non-null ROOTING extra ends the activity without turning on real-time
					// monitoring.
					String rootingMsg = data.getStringExtra("ROOTING");
					if(rootingMsg != null){
						finish();
					}else {
						// A missing or empty "list" extra turns real-time monitoring on, unless it
						// is already running, and then closes the activity. A non-empty list
						// leaves the activity open.
						if(data.getStringExtra("list") == null || data.getStringExtra("list").equals("")){
							Toast.makeText(getApplicationContext(), "백신 실시간 감시를 실행 합니다.", Toast.LENGTH_SHORT).show();

							if (!new RealTime().realtimeCheck()) {
								new RealTime().updateEvent(getApplicationContext(), true);
							}
							finish();
						}
					}
					break;
				case 3:
					if (VGuardUtil.checkPermission(context)) {
						initVGuard(getApplicationContext());
					} else {
						finish();
					}
					break;

			}
		}else {
			switch(requestCode){
				// When the result is not RESULT_OK, request code 3 gets the same permission
				// re-check as in the RESULT_OK branch. Every other code is ignored.
				case 3:
					if (VGuardUtil.checkPermission(context)) {
						initVGuard(getApplicationContext());
					} else {
						finish();
					}
					break;


			}
		}

	}

	/***
	 * 화면 방향 고정, 26버전에서는 적용하지 않음
	 * @param requestedOrientation
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	@Override
	protected void onDestroy() {
		// Each dismissal sits in its own try block. A NullPointerException from one dialog then
		// cannot skip the others or super.onDestroy.
		try {
			if(VGuardUtil.getProgressDialog() != null){
				VGuardUtil.getProgressDialog().dismiss();
			}
		}catch (NullPointerException e){

		}
		try {
            if(VGuardUtil.getAlertDialog() != null){
                VGuardUtil.getAlertDialog().dismiss();
            }
		}catch (NullPointerException e){

		}
		try {
            if(VGuardUtil.getResultDialog() != null){
                VGuardUtil.getResultDialog().dismiss();
            }
		}catch (NullPointerException e){

		}

		System.err.println("Web_VGScaning Host destroy");
		super.onDestroy();
	}
	
}
