/*
 * Runs the device check off the UI thread. onPreExecute shows a non-cancellable progress dialog
 * kept in VGuardUtil. doInBackground checks for root and otherwise scans every non-system app
 * against the patterns. onPostExecute dismisses the progress dialog, shows a rooting or detection
 * alert, and hands the result Intent to whichever host type launched the task. A rooted device
 * ends the check early with only the ROOTING extra set.
 */
package kr.co.norsanex.vguardweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import java.util.List;

import kr.co.norsanex.CheckFile;
import kr.co.norsanex.CheckRoot;
import kr.co.norsanex.FileList;
import kr.co.norsanex.LanguageSet;
import kr.co.norsanex.PattenVo;

/**
 * 라이선스 확인 후 진행하는 기기검사: 루팅 검사와 설치 앱 검사, 결과는 호출한 호스트에 넘긴다.
 */
public class ScanTask extends AsyncTask<Void, Void, Intent> {
	Activity host;

	public ScanTask(Activity host) {
		this.host = host;
		new LanguageSet().setLanguageSet();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		VGuardUtil.progressDialog = new ProgressDialog(host);
		VGuardUtil.progressDialog.setCancelable(false);
		VGuardUtil.progressDialog.setMessage(kr.co.norsanex.Status.checkup_start);
		VGuardUtil.progressDialog.show();
	}

	@Override
	protected Intent doInBackground(Void... params) {
		Intent data = new Intent();
		if (new CheckRoot().getCheck(host)) {
			data.putExtra("ROOTING", LanguageSet.rooting_phone);
			return data;
		}
		// ScanAuto 와 같이 설치된 앱을 검사
		CheckFile checkFile = new CheckFile(host, "autoscan");
		List<ApplicationInfo> installApps = FileList.getInstallApps(host);
		String list = "";
		for (int i = 0; i < installApps.size(); i++) {
			ApplicationInfo pa = installApps.get(i);
			PattenVo pvo = checkFile.FileSearch(pa.publicSourceDir, 2, pa.packageName,
					pa.loadLabel(host.getPackageManager()).toString());
			if (pvo.getCk()) {
				// Builds a comma-separated list with no leading comma; for example, com.a then
				// com.b gives "com.a,com.b". An empty string means nothing was detected.
				list += (list.equals("") ? "" : ",") + pa.packageName;
			}
		}
		data.putExtra("list", list);
		return data;
	}

	@Override
	protected void onPostExecute(Intent data) {
		super.onPostExecute(data);
		VGuardUtil.progressDialog.dismiss();
		// ROOTING is checked first because a rooted result has no list extra, and calling equals
		// on that missing value would throw.
		if (data.getStringExtra("ROOTING") != null) {
			VGuardUtil.alertDialog = new AlertDialog.Builder(host).setMessage(LanguageSet.rooting_phone)
					.setPositiveButton(LanguageSet.ok, null).show();
		} else if (!data.getStringExtra("list").equals("")) {
			VGuardUtil.resultDialog = new AlertDialog.Builder(host).setTitle(LanguageSet.found_virus)
					.setMessage(data.getStringExtra("list")).setPositiveButton(LanguageSet.ok, null).show();
		}

		// A host of neither type still gets the dialogs but no result callback.
		if (host instanceof Web_VGScaning_AndroidHost) {
			((Web_VGScaning_AndroidHost) host).onActivityResult(1, Activity.RESULT_OK, data);
		} else if (host instanceof Web_VGScaning_NonUI_AndroidHost) {
			((Web_VGScaning_NonUI_AndroidHost) host).handleScanResult(Activity.RESULT_OK, data);
		}
	}
}
