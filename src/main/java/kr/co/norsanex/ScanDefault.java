/*
 * Runs a device malware scan and lists what it finds. onCreate binds the layout by resource name,
 * starts a pattern update and attaches the button handlers. The search button calls startScan,
 * which resets the shared result list and shows the progress dialog; building that dialog in
 * onCreateDialog is what executes the Scanning task. Scanning checks each installed app package,
 * then walks the file tree from the root, and adds flagged PattenVo entries to the static
 * arrayList that showListView binds to the list. The verdict goes back to the caller as the
 * SCAN_RESULT extra, and onActivityResult drops an entry once its app is uninstalled.
 */
package kr.co.norsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanDefault  extends Activity{

	ImageView exit_button;
	Button search_button;
	CheckBox checkbox;
	static TextView scan_info;

	/**
	 * Kept static, like listView and arrayList, so the static showListView can rebuild the adapter
	 * without an instance.
	 */
	static Activity activity;

	Resources resources;
	String defPackage;


	PackageManager packageManager;

	public static final int FILTER_APPS_THIRD_PARTY = 2;

	static ListView listView;

	public static ArrayList<PattenVo> arrayList = new ArrayList<PattenVo>();

	CheckHeuristic checkHeuristic;

	private static final int MENU_OPTIONS_BASE = 0; /*** 메뉴 옵션 베이스값을 상수로 지정 ***/

	public ProgressDialog progressDialog;

	int r_scanstart= 0;
	int totalCounter = 0;


	public String package_name="";
	public int package_id = 0;

	Scanning scanning;
	CheckFile checkFile;
	/**
	 * Scan verdict returned as SCAN_RESULT: VIRUS_SCANNING when the task starts, VIRUS_DETECTION
	 * after any hit, and CLEAN_PHONE when the list ends empty.
	 */
	String virus_ck = "VIRUS_SCAN_ACTIVITY";
	String errorMsg = Status.error_msg;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		languageSet.setLanguageSet();

		checkHeuristic = new CheckHeuristic(this);

  		resources = getResources();
  		defPackage = getPackageName();
  		packageManager =  getPackageManager();

  		activity = this;

  		setContentView(resources.getIdentifier("scandefault", "layout", defPackage));	// 화면 디자인.

  		scan_info = findViewById(resources.getIdentifier("scan_info", "id", defPackage));
  		search_button = findViewById(resources.getIdentifier("search_button", "id", defPackage));
  		exit_button = findViewById(resources.getIdentifier("exit_button", "id", defPackage));
  		checkbox = findViewById(resources.getIdentifier("checkbox", "id", defPackage));
  		listView = findViewById(resources.getIdentifier("listView", "id", defPackage));

  		// Only ticks the box; when the stored setting is false, the box keeps its layout state.
  		if(checkHeuristic.getHeuristic()) {
  			checkbox.setChecked(true);
  		}

  		arrayList = new ArrayList<PattenVo>();

  		if(arrayList.size() != 0) {
    		scan_info.setText(arrayList.size());
    	} else {
    		CheckRoot cr = new CheckRoot();

      		boolean rootingCheck = cr.getCheck(ScanDefault.this);

      		if(rootingCheck) {	// 루팅폰일 때
    			scan_info.setText(LanguageSet.rooting_phone);
    		}
    	}

  		showListView();


  		// 패턴업데이트
  		PatternSocketUI patternUpdate = new PatternSocketUI(this);

		// A pattern update starts each time this screen is created, separate from any scan.
		patternUpdate.setPatternUpdateType(true);
		patternUpdate.startUpdate();

  		/***요청시작 버튼***/
  		search_button.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View view) {
  				scan_info.setText(Status.checkup_start);
  			    startScan();
  			}

  		});


  		exit_button.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View view) {
  				ScanDefault.this.finish();
  			}
  		});


  		checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Ticking asks for confirmation in a dialog the back key cannot dismiss. Only the
				// positive button stores true, and the negative button unticks the box, so the box
				// and the stored value stay in step. Unticking stores false at once, without
				// asking.
				if(checkbox.isChecked()) {
					// 메시지를 보여주고 버튼으로 확인과 취소 가능
		  			AlertDialog.Builder ad = new AlertDialog.Builder(ScanDefault.this);
		  			ad.setTitle(LanguageSet.doubt_files_scan);
		  			ad.setMessage(LanguageSet.dagerous_app + LanguageSet.dagerous_app1);
		  			ad.setCancelable(false); // 뒤로버튼 이벤트 제거
		  			ad.setPositiveButton(LanguageSet.use, new
		  				DialogInterface.OnClickListener() {
		  					public void onClick(DialogInterface dialog, int which) {
		  						checkHeuristic.setHeuristic(true);
		  					}
		  				});
		  			ad.setNegativeButton(LanguageSet.cancel, new
		  				DialogInterface.OnClickListener() {
		  					public void onClick(DialogInterface dialog, int which) {
		  						checkbox.setChecked(false);
		  					}
		  				});
		  			ad.show();
				} else {
					checkHeuristic.setHeuristic(false);
				}
			}
		});

	 }

	 /**
	  * Order matters: scanning must hold a fresh task before showDialog, because onCreateDialog
	  * calls setProgress, which executes it. An AsyncTask runs only once, so each scan needs a new
	  * one.
	  */
	 public void startScan() {
		 scanning = new Scanning();
		 // 초기화
		 isCanceled = false;
		 arrayList = new ArrayList<PattenVo>();
		 scan_info.setText(Status.checkup_start);
		showDialog(Status.PROGRESS_DIALOG);
		// Binds the list to the emptied arrayList so results from the previous scan disappear
		// while the new one runs.
		showListView();
	 }

	 // progress 띄우기
	 public void setProgress() {
		  scanning.execute();
	 }

	 public static void showListView() {
		 // Builds a new adapter over whatever list arrayList holds now, so it must be called again
		 // each time arrayList is replaced.
		 listView.setAdapter(new VGuardListAdapter(activity, arrayList));
	 }

	 class Scanning extends AsyncTask<String, String, String> {
		/**
		 * Only indices 0 to 2 are filled. Each publishProgress call gets its own copy, as the scan
		 * goes on filling the array while the UI thread reads it.
		 */
		String[] scanningInfo = new String[5];
		/**
		 * Root directory where FileListSearch starts its walk.
		 */
		File scanFile = new File("/");
		/**
		 * The intent that started this screen, reused to carry SCAN_RESULT back through setResult.
		 */
		Intent intent = getIntent();
		int scanCounter = 0;
		PattenVo pvo;

		@Override
		protected String doInBackground(String... params) {
			virus_ck = "VIRUS_SCANNING";
			// CheckFile is created once and kept for later scans.
			if(checkFile == null) {
				checkFile = new CheckFile(ScanDefault.this,"");
			}

			// Installed apps are checked first, then the file walk from the root; both loops stop
			// once isCancelled is true.
			scanDefault();

			// 바이러스를 찾기위한 루틴
			FileListSearch(scanFile.listFiles());

			if(arrayList.size() == 0) {
				virus_ck = "CLEAN_PHONE";
			}

			intent.putExtra("SCAN_RESULT", virus_ck);
			setResult(Activity.RESULT_OK, intent);

			return null;
		}

		protected void onProgressUpdate(String... progress) {
			// progress[0] picks the update: 0 shows the current folder and file name, 1 closes the
			// dialog and shows the hit count, 2 shows scanCounter in scan_info.
			switch(Integer.parseInt(progress[0])) {
			case 0: // 진행 파일 정보 보여주기
				String fileName = "";
				// Names longer than 20 characters are cut to their first 19; for example, a
				// 30-character file name shows 19. The folder line below keeps 20.
				if(progress[2].length() > 20) {
					fileName = progress[2].substring(0, 19);
				} else {
					fileName = progress[2];
				}

				String fileInfo = "";
				if(progress[1].length() > 20) {
					fileInfo = progress[1].substring(0, 20);
				} else {
					fileInfo = progress[1];
				}

				progressDialog.setMessage(fileInfo +"\n"+ LanguageSet.file +" : " + fileName);
				break;
			case 1: // 결과 보여주기
				removeDialog(kr.co.norsanex.Status.PROGRESS_DIALOG);
				scan_info.setText(String.valueOf(arrayList.size()));
				showListView();
				break;
			case 2: // 총 갯수 보여주기
				scan_info.setText(String.valueOf(scanCounter));
				break;
			}
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Sends the final counter through case 2 of onProgressUpdate, which reads only index 0
			// of the array.
			scanningInfo[0] = "2";
			this.publishProgress(scanningInfo);

			scanning = null;
			progressDialog.dismiss();
			showListView();

			// Same verdict rule as in doInBackground, repeated on the UI thread before setResult.
			if(arrayList.size() == 0) {
				virus_ck = "CLEAN_PHONE";
			}

			intent.putExtra("SCAN_RESULT", virus_ck);
			setResult(Activity.RESULT_OK, intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Runs once from the cancel button and again when the task ends, when a new scan may
			// already have taken its place.
			if(scanning != this) return;
			isCanceled = true;
			scanning = null;
			arrayList = new ArrayList<PattenVo>();
			showListView();
			scan_info.setText(String.valueOf(scanCounter));
		}

		protected void scanDefault() {
			// Each app is checked by package name. scanCounter counts apps and files together, so
			// the total shown is the sum of both.
			List<ApplicationInfo> installApps = FileList.getInstallApps(ScanDefault.this);

			for(int i = 0; i < installApps.size(); i++) {
				if(isCancelled()) {
					break;
				}
				String filePath = installApps.get(i).packageName;
				virusCheck(filePath);
				scanCounter++;
			}
		}

	protected void FileListSearch(File[] directory_Path) { //파일리스트를 얻기 위한 메소드
		if (directory_Path != null) {
			for (File fileTmp : directory_Path) {
				if(isCancelled()) {
					break;
				}
				try {
					String mAbsolutePath = fileTmp.getAbsolutePath();
					String mCanonicalPath = fileTmp.getCanonicalPath();

					// Skips the kernel and device pseudo-filesystems, which would otherwise be
					// walked as ordinary directory trees.
					if (mCanonicalPath.equals("/sys"))  continue;
					if (mCanonicalPath.equals("/proc"))  continue;
					if (mCanonicalPath.equals("/dev"))  continue;

					// Only entries whose absolute and canonical paths match are followed, so
					// symbolic links are skipped and linked directories are not walked twice or in
					// a loop.
					if (mAbsolutePath.equals(mCanonicalPath) == true) {

						if (fileTmp.isDirectory()) {
							File[] directory_Tmp = fileTmp.listFiles();
							FileListSearch(directory_Tmp);
						}
						else if (fileTmp.canRead()) {
							// Zero-length files are neither checked nor counted.
							if (fileTmp.isFile() && fileTmp.length() >0) {
								scanningInfo[0] = "0";

								scanningInfo[1] = LanguageSet.scan_area +" : "+ fileTmp.getParent();
								scanningInfo[2] = fileTmp.getName();
								publishProgress(scanningInfo.clone());

								// Mode 1 checks a file by its path; virusCheck uses mode 2 for
								// apps, passing the process name and label.
								pvo =
									checkFile.FileSearch(fileTmp.getAbsolutePath(), 1, null, null);
									scanCounter++;
								if(pvo.getCk()) {
									virus_ck =  "VIRUS_DETECTION";
									arrayList.add(pvo);
								}
							}
						}
					}
				}  catch (IOException e) {
					// A path whose canonical form cannot be resolved is logged and skipped, and
					// the walk goes on with the next entry.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks up the package's APK path, process name and label, publishes progress, then checks the
	 * APK through CheckFile; a hit sets the verdict to VIRUS_DETECTION. A package that cannot be
	 * found shows an error dialog with code CS001 and is skipped.
	 */
	protected void virusCheck(String package_name) {
		try {
			// package name으로  ApplicationInfo객체를 가져온다.
			ApplicationInfo pi = packageManager.getApplicationInfo(package_name, PackageManager.GET_ACTIVITIES);

			// label을 가져온다.
			CharSequence label = pi.loadLabel(packageManager);
			String path = pi.publicSourceDir;
			String processName = pi.processName;

			scanningInfo[0] = "0";

			scanningInfo[1] = LanguageSet.scan_area +" : "+ LanguageSet.application;
			scanningInfo[2] = processName;
			publishProgress(scanningInfo.clone());
				pvo =
					checkFile.FileSearch(path, 2, processName, label.toString());
				if(pvo.getCk()) {
					virus_ck = "VIRUS_DETECTION";
					arrayList.add(pvo);
				}
		} catch (PackageManager.NameNotFoundException e) {
			// VGuard - Error 메시지 처리
			DialogUtil.showMsgDialog(ScanDefault.this, "VGuard - Error", errorMsg + "CS001");
			e.printStackTrace();
		}
	}
}

	boolean isCanceled = false;

	 LanguageSet languageSet = new LanguageSet();

	/**
	 * ProgressDialog 보여주기
	 */
    @Override
	protected Dialog onCreateDialog(int id) {
    	// showDialog calls this only when no dialog is kept for the id. Each close path therefore
    	// calls removeDialog, so the next showDialog builds a new dialog and starts a new scan.
    	Dialog dialogBox = null;
		switch (id) {
			case Status.PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(ScanDefault.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(Status.check_start);

				progressDialog.setButton(Status.cancel, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(Status.PROGRESS_DIALOG);
						// The task is cancelled, so its loops stop at the next entry and no
						// onPostExecute follows. onCancelled clears the list at once.
						scanning.cancel(false);
						scanning.onCancelled();
					}
				});
				// Dismissal after a finished scan also removes the dialog, for the same reason.
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						removeDialog(Status.PROGRESS_DIALOG);
					}
				});
				// The back key cancels the scan the same way the cancel button does; touches
				// outside the dialog do nothing.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(Status.PROGRESS_DIALOG);
						scanning.cancel(false);
						scanning.onCancelled();
					}
				});
				setProgress();
				dialogBox = progressDialog;
				break;

				default:
					dialogBox = null;
		}
			return dialogBox;
		}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The list is refreshed only when the package from DialogUtil can no longer be found.
    	if(requestCode == 1) {	// 삭제를 눌렀을 경우
    		// 앱 삭제 여부를 체크하여 삭제되었으면 리스트 refresh
    		if(appDeleteCheck()) {
    			listviewReflash();
    		}

    	}

    }

    /**
     * Removes entry DialogUtil.id from arrayList, rebinds the list and shows the remaining count.
     */
    private void listviewReflash() {
    	// 리스트에 삭제된 파일을 지워준다.
    	arrayList.remove(DialogUtil.id);

    	// 리스트를 다시 보여준다.
    	showListView();

    	// VGuard 정보 업데이트
    	scan_info.setText(arrayList.size() + " "+ Status.detected + " ");
    }

    /**
     * Counts the app as deleted when the PackageManager lookup of DialogUtil.packageName throws
     * NameNotFoundException.
     */
    private boolean appDeleteCheck() {
		boolean deleted = false;
		PackageManager pm = getPackageManager();

		try{
			pm.getApplicationInfo(DialogUtil.packageName, 0);
		}catch(PackageManager.NameNotFoundException e){
			deleted = true;
		}

		return deleted;
	}
}
