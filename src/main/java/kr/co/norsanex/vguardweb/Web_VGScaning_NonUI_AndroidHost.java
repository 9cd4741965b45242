/*
 * Runs the non-UI scan. It parses the same "//"-prefixed parameters as the UI host, then sets
 * VGuardManager.incKey and nonUiMode and shows a centered image toast. Next it either starts
 * initVGuard or first routes through PermissionActivity with request code 3. initVGuard creates
 * the V-Guard instance if needed and starts a ScanTask. handleScanResult turns on real-time
 * monitoring when it gets RESULT_OK with an empty list. The static appContext holds the current
 * activity and is used by the permission checks and handleScanResult.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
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

public class Web_VGScaning_NonUI_AndroidHost extends Activity {
	
	private HashMap params;

	/**
	 * Set to the activity itself, not the application context, and overwritten by each onCreate.
	 * It stays referenced after this activity finishes.
	 */
	public static Context appContext;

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
	public void onCreate(Bundle savedInstanceState) {
		try{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
		}catch(IllegalStateException e){

		}
		appContext = this;
		Intent intent = getIntent();
		String module_data = intent.getDataString();
		System.out.println("Web_VGScanning NonUI HOST called");
		System.out.println("data : " + module_data);
		String data = module_data.substring(module_data.indexOf("//") + 2);
		params = ParamUtil.parseParams(data);
		
		ParamStore.setParams(params);

		ParamUtil.setInc((String) params.get("inc"));
		String vguardIncString = ParamUtil.getInc();
		if (vguardIncString == null) {
			vguardIncString = "";
		}
		VGuardManager.incKey = vguardIncString;
		// Static flag on VGuardManager. Once set here it stays true for later users of the manager
		// in the same process.
		VGuardManager.nonUiMode = true;

		// The toast uses a custom view holding only the vguard_popup drawable, shown at the screen
		// center for the short duration.
		Toast toast = new Toast(getApplicationContext());
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.vguard_popup);
		toast.setView(imageView);
		toast.setGravity(Gravity.CENTER, 0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();

		if(!VGuardUtil.checkPermission(appContext)){
			Intent intent1 = new Intent(this, PermissionActivity.class);
			// Unlike the UI host, the permission screen is told through callPermissionCk that it
			// was opened for a permission check.
			intent1.putExtra("callPermissionCk",true);
			startActivityForResult(intent1,3);
		}else{
			initVGuard(getApplicationContext());
		}

	}



	/*****
	 * 정식적으로 기기검사 진행
	 * @param mContext
	 */
	public void initVGuard(Context mContext){
		String message = "";

		// A V-Guard instance that already exists is reused, and both creation attempts are
		// skipped.
		if (VGuardManager.getInstance() == null) {// Vguard 패턴파일 구동
			try {
				VGuardManager.createInstance(mContext.getApplicationContext());
			} catch (NullPointerException | TimeoutException | IOException | IntegrityServerException | NetworkNotConnectedException | LicenseCountExceededException | LicenseExpiredException | LicenseKeyNotFoundException | InvalidLicenseException e) {
			}
			// 첫 시도에 실패하면 한 번 더 시도하여 실패 사유를 메시지로 남긴다
			if (VGuardManager.getInstance() == null) {
				// Only an InvalidLicenseException on the retry keeps this default message, because
				// that catch leaves it unchanged. Success clears it.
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

		if (VGuardManager.getInstance() == null) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			finish();
		} else {//vguard 기기검사 진행
			// The LimitTime parameter parsed in onCreate is stored, and settings are saved before
			// ScanTask runs.
			ParamUtil.setLimitTime(getApplicationContext(), (String) params.get("LimitTime"));
			ParamUtil.saveSettings(getApplicationContext());

			//기기검사 진행
			new ScanTask(this).execute();
		}
	}

	protected void handleScanResult(int resultCode, Intent data) {
		// A result other than RESULT_OK, or a non-empty "list", leaves the activity open and
		// changes nothing.
		if (resultCode == RESULT_OK) {
			Intent intent = getIntent();
			
			if (data.getStringExtra("list") == null || data.getStringExtra("list").equals("")) {
				
				// 실시간 감시
				VGuardUtil.setCallType(appContext,"WEB");
				if (!new RealTime().realtimeCheck()) {
					// Assumes initVGuard produced an instance. Scan mode 1 is set before the
					// real-time event is switched on, and only when monitoring is not already
					// running.
					VGuardManager.getInstance().setScanMode(1);
					Toast.makeText(appContext, "실시간 감시가 켜졌습니다", Toast.LENGTH_SHORT).show();
					Log.d("서비스 시작", "NONUI모드  서비스 시작");
					new RealTime().updateEvent(getApplicationContext(), true);
				}
				finish();
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 3 is handled, and its result code is not checked: permissions are
		// re-checked, and the activity finishes if they are still missing.
		switch(requestCode){
			case 3:
				if (VGuardUtil.checkPermission(appContext)) {
					initVGuard(getApplicationContext());
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissals are wrapped one by one, so a NullPointerException from one dialog does not
		// stop the rest or super.onDestroy.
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

		System.err.println("Web_VGScaning NonUI Host destroy");
		super.onDestroy();
	}


}
