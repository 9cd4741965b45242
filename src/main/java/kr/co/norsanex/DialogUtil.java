/*
 * Builds the alert dialogs for one scan-result row and for plain messages. The constructor takes
 * the row at id from the shared list and copies its position and package name into static fields.
 * infoDialog shows the row's details with a delete button, and that button takes one of two paths.
 * A row with a package name asks the system to uninstall the app and leaves the list as it is. A
 * row without one deletes the file and removes the row from the list behind the screen's adapter.
 */
package kr.co.norsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * 검사 결과 목록의 상세 정보와 삭제 다이얼로그
 */
public class DialogUtil {
	/** 선택한 목록 위치와 패키지 명 (삭제 후 목록 갱신에 사용) */
	public static int id;
	public static String packageName;

	Activity activity;
	ArrayList<PattenVo> arrayList;
	PattenVo vo;

	public DialogUtil(Activity activity, int id, ArrayList<PattenVo> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
		// An id outside the list throws IndexOutOfBoundsException here, before the static fields
		// are assigned, so they keep their earlier values.
		this.vo = arrayList.get(id);
		DialogUtil.id = id;
		DialogUtil.packageName = vo.getPackageName();
	}

	public void infoDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(vo.getName());
		ad.setMessage(LanguageSet.virus_name + " : " + vo.getName() + "\n"
				+ LanguageSet.package_name + " : " + vo.getPackageName() + "\n"
				+ LanguageSet.file_path + " : " + vo.getFilePath());
		ad.setPositiveButton(LanguageSet.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (vo.getPackageName() != null) {
					// 앱 삭제 요청, 결과는 화면의 onActivityResult(1) 에서 확인
					Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + vo.getPackageName()));
					activity.startActivityForResult(intent, 1);
				} else if (new File(vo.getFilePath()).delete()) {
					arrayList.remove(vo);
					// The view is looked up by the resource name listView in the activity's own
					// package. Any screen using this dialog needs a view with that id whose
					// adapter is an ArrayAdapter over this same list.
					ListView listView = activity.findViewById(activity.getResources()
							.getIdentifier("listView", "id", activity.getPackageName()));
					((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		ad.setNegativeButton(LanguageSet.cancel, null);
		ad.show();
	}

	/** 검사 스레드에서도 부를 수 있도록 UI 스레드에서 띄운다 */
	public static void showMsgDialog(final Activity activity, final String title, final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder ad = new AlertDialog.Builder(activity);
				ad.setTitle(title);
				ad.setMessage(msg);
				ad.setPositiveButton(LanguageSet.ok, null);
				ad.show();
			}
		});
	}
}
