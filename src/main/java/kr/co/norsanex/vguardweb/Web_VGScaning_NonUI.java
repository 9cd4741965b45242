/*
 * Works as a pass-through launcher. It copies only the incoming intent's data URI into a new
 * intent for Web_VGScaning_NonUI_AndroidHost, starts that activity and finishes at once.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

public class Web_VGScaning_NonUI extends Activity{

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
	public void onCreate(Bundle savedInstanceState) {
		// Any IllegalStateException from the window setup is ignored so that the forwarding below
		// still happens.
		try{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
		}catch(IllegalStateException e){

		}
		
		Intent intent = getIntent();
		System.out.println("Web_VGScanning NonUI called");

		Intent nextPage = new Intent(Web_VGScaning_NonUI.this, Web_VGScaning_NonUI_AndroidHost.class);

		// Extras, action and flags of the incoming intent are not carried over. The host parses
		// everything from this URI.
		nextPage.setData(intent.getData());
		startActivity(nextPage);

		// Finishing right after startActivity keeps this activity off the back stack.
		finish();
	}
	

	
}
