/*
 * Runs a virus scan of installed or running apps on a background AsyncTask and lists the hits.
 * onCreate reads the DISPLAY extra: REALTIME shows the shared static result list, while START
 * clears that list and starts a pattern update. A scan begins from the scan button (onClick) or
 * from backGroundExecute. Scanning picks the set of apps from the static scanType, checks each
 * package through CheckFile, and reports to the UI through a publishProgress protocol coded as
 * strings. The static views, list and autoScan let the static showListView redraw the newest
 * instance, and virus_ck carries the scan state into the activity result.
 */
package kr.co.norsanex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ScanAuto extends Activity implements View.OnClickListener {

    // 각각의 컴포넌트를 변수화 함.
	
	private TextView file_path;
	/**
	 * These view fields are static so the static showListView can reach them. Each onCreate
	 * rebinds them to the newest instance.
	 */
	private static TextView app_name;
	private static TextView virus_counter;
	private TextView search_counter;

	public static ListView listView;
	public static Button scanning_button;
	private ProgressBar progressBar;
	private static ImageView noSearchImg;
	private static RelativeLayout noSearchTxt;

	/**
	 * Id of the scan button, captured in onCreate so that onClick can tell this button apart from
	 * other views.
	 */
	static int search_button_id; //버튼 Id
	// arrayList: listView에 추가될 목록을 저장하기 위한 것.
	public static ArrayList<PattenVo> arrayList = new ArrayList<PattenVo>();
	// 팝업 메뉴의 값 담는 String변수
	
	Dialog dialog;
	Dialog dialogScanComplete;
	/**
	 * Scan state string. It starts as VIRUS_SCAN_ACTIVITY, becomes VIRUS_SCANNING when a scan
	 * starts and VIRUS_DETECTION on the first hit. setScanComplete turns a VIRUS_SCANNING that is
	 * still left into CLEAN_PHONE.
	 */
	String virus_ck = "VIRUS_SCAN_ACTIVITY";

	/**
	 * Static, so the chosen scan mode outlasts any one instance. setScanType keeps it within 1 to
	 * 6.
	 */
	static int scanType = 1;
	static boolean activityCheck = false;
	
	private static PackageManager pm;
	
	/**
	 * Newest created instance. It serves as the adapter context in the static showListView and as
	 * the target of setResult from the task.
	 */
	static ScanAuto autoScan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		autoScan = this;
		resources = getResources();
		defPackage = this.getPackageName();

		packageManager = this.getPackageManager();
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// The layout and all view ids are resolved by name against this app's package at runtime,
		// not through generated constants.
		setContentView(resources.getIdentifier("scanauto", "layout", defPackage));
		
		app_name = this.findViewById(resources.getIdentifier("app_name", "id", defPackage));
		file_path = this.findViewById(resources.getIdentifier("file_path", "id", defPackage));

		search_counter = this.findViewById(resources.getIdentifier("search_counter", "id", defPackage));
		virus_counter = this.findViewById(resources.getIdentifier("virus_counter", "id", defPackage));
		progressBar = this.findViewById(resources.getIdentifier("progress", "id", defPackage));

		listView = this.findViewById(resources.getIdentifier("listView", "id", defPackage));
		
		scanning_button = this.findViewById(resources.getIdentifier("search_button", "id", defPackage));
		search_button_id = scanning_button.getId();
		
		noSearchImg = this.findViewById(resources.getIdentifier("nofile_icon", "id", defPackage));
		noSearchTxt = this.findViewById(resources.getIdentifier("nosearchtxt", "id", defPackage));

		noSearchImg.setVisibility(View.VISIBLE);
		noSearchTxt.setVisibility(View.VISIBLE);

		// Stays false until the user presses the scan button, which sets it in onClick.
		Status.pattern_ok = false;
		
		virus_counter.setText("0");
		
		scanning_button.setOnClickListener(this);

		intent = getIntent();
		// The DISPLAY extra is required: if it is missing, displayType is null and the equals
		// calls below throw.
		String displayType = intent.getStringExtra("DISPLAY");
		
		languageSet.setLanguageSet();

		// REALTIME shows the static arrayList as it already stands, with the scan button disabled
		// so no new scan can start here.
		if(displayType.equals("REALTIME")){
			scanning_button.setEnabled(false);
			noSearchImg.setVisibility(View.INVISIBLE);
			noSearchTxt.setVisibility(View.INVISIBLE);
			cla = new VGuardListAdapter(autoScan, arrayList);
			listView.setAdapter(cla);			
			virus_counter.setText(String.valueOf(arrayList.size()));
			app_name.setText(LanguageSet.found_virus);
		}
		// START replaces the shared list with an empty one before the pattern update runs, and
		// hands this activity to the updater through setAutoScan.
		if(displayType.equals("START")){
			Status.screenOn = true;
			
			arrayList = new ArrayList<PattenVo>();
			cla = new VGuardListAdapter(autoScan, arrayList);
			listView.setAdapter(cla);
			
			PatternSocketUI patternUpdate = new PatternSocketUI(this);
			patternUpdate.setPatternUpdateType(false);
			patternUpdate.setAutoScan(this);
			patternUpdate.startUpdate();
		}
	}

	String defPackage;
	Intent intent;
	public AlarmManager alarms;
	public PendingIntent pendingIntent;

	Resources resources;

	List<ActivityManager.RunningTaskInfo> runningTaskInfo;
	List<String> runningTaskInfo_List;

	String errorMsg = Status.error_msg;
	PackageManager packageManager;

	@Override
	public void onStart(){
		super.onStart();
		// screenOn is true between onStart and onStop. It decides whether the completion alert is
		// shown and whether the back-key dialog finishes the activity.
		Status.screenOn = true;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Status.mService = mService;
		// Dismissing here keeps the completion alert from staying up over a paused screen.
		if(dialogScanComplete != null){
			dialogScanComplete.dismiss();
		}
	}

	@Override
	public void onStop(){
		super.onStop();
		Status.screenOn = false;
	}
	
	public void onDestory(){
		super.onDestroy();
		arrayList = new ArrayList<PattenVo>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 1, the row is removed only when the package named in
		// DialogUtil.packageName can no longer be found.
		if(requestCode == 1){
			boolean delete = appDeleteCheck();
			if(delete) listviewReflash();
		}
	}

	/**
	 * Created up front so the back-key dialog can call cancel on it even before any scan has run.
	 */
	Scanning scanning = new Scanning();
	/**
	 * Checked by every scan loop before each package and set only in onCancelled, so a cancel
	 * stops the scan after the package in progress.
	 */
	boolean isCanceled = false;
	ComponentName mService;
	/**
	 * The task takes no input and returns null. Its results travel through the shared arrayList,
	 * virus_count and virus_ck.
	 */
	class Scanning extends AsyncTask<String, String, String> {

	    String[] scanningInfo;
	    int virus_count = 0;
	    CheckFile checkFile;
	    
	    @Override
	    protected String doInBackground(String... params) {
	    	scanningInfo = new String[1];
			// Code 5 disables the scan button before any work starts.
			scanningInfo[0] = "5";
			publishProgress(scanningInfo);

			virus_ck = "VIRUS_SCANNING";
			virus_count = 0;
			
			checkFile = new CheckFile(ScanAuto.this, "autoscan");

			// HEURISTIC is written as false, and commit is synchronous, so the value is stored
			// before the first package is checked.
			SharedPreferences pref = getSharedPreferences("prrf", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor editor = pref.edit(); 
			editor.putBoolean("HEURISTIC", false);
			editor.commit();
			
			// Modes 1 and 4 (and any other value) scan all installed apps. Modes 2 and 5 scan up
			// to 100 running tasks. Modes 3 and 6 scan only the tasks getRunningTask keeps as user
			// apps.
			switch (scanType) {
				case 1:
					scanDefault();
					break;
				case 2:
					ActivityManager actManager = (ActivityManager) ScanAuto.this
							.getSystemService(ACTIVITY_SERVICE);
					runningTaskInfo = actManager.getRunningTasks(100);
					// The ps-based list is built as well, because scanRunningTaskList uses it
					// instead of the task list on API 23 and above.
					runningTaskInfo_List = GetAppList(getApplicationContext(), 4);
					scanRunningTaskList();
					break;
				case 3:
					runningTaskInfo = getRunningTask();
					runningTaskInfo_List = GetAppList(getApplicationContext(), 4);
					scanRunningTaskList();
					break;
				case 4:	
					scanDefault();
					break;
				case 5:
					ActivityManager actManagerDex = (ActivityManager) ScanAuto.this.getSystemService(ACTIVITY_SERVICE);
					runningTaskInfo = actManagerDex.getRunningTasks(100);
					runningTaskInfo_List = GetAppList(getApplicationContext(), 4);
					scanRunningTaskList();
					break;
				case 6:
					runningTaskInfo = getRunningTask();
					runningTaskInfo_List = GetAppList(getApplicationContext(), 4);
					scanRunningTaskList();
					break;
				default:
					scanDefault();
					break;
			}
			// This result carries VIRUS_SCANNING or VIRUS_DETECTION. onPostExecute sets the result
			// again after setScanComplete may have turned it into CLEAN_PHONE.
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", virus_ck);
			autoScan.setResult(RESULT_OK, intent);
		return null;
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	// Publishes code 6 to re-enable the button, sets isCanceled so the loops stop, and
	    	// closes the back-key dialog. getBackKeyEvent also calls this method directly.
	    	super.onCancelled();
	    	scanningInfo = new String[1];
			scanningInfo[0] = "6";
			publishProgress(scanningInfo);
	    	isCanceled = true;
	    	if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
	    	}
		}
	    
	    @Override
		protected void onPostExecute(String result){
	    	super.onPostExecute(result);
	    	// The count is shown first. setScanComplete then settles virus_ck, so the check
	    	// further down sees the final state.
	    	virus_counter.setText(String.valueOf(virus_count));
			cla.notifyDataSetChanged();
			setScanComplete();

			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
	    	}
			
			scanningInfo = new String[1];
			scanningInfo[0] = "6";
			publishProgress(scanningInfo);
 
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", virus_ck);
			autoScan.setResult(RESULT_OK, intent);

			// The screen closes by itself only for a clean result with no rows. Otherwise it shows
			// the row count and the found-virus title.
			if (virus_ck.equals("CLEAN_PHONE") && arrayList.size() == 0) {
				finish();
			}
			else
			{
				virus_counter.setText(String.valueOf(arrayList.size()));
				app_name.setText(LanguageSet.found_virus);				
			}
	    }
	    
	    @Override 
	    protected void onProgressUpdate (String... progress){ 
	    	
	    	// progress[0] selects the action. 1 is the total (progress[1]), 2 is the current
	    	// index, 3 is the package and label, 4 is the hit count, 5 disables the button and 6
	    	// enables it.
	    	switch (Integer.parseInt(progress[0])) {
			case 1:
				// Example: with 42 apps, "1","42" sets the bar maximum to 42, shows 42 as the
				// search count and resets the virus count to 0.
				int SearchCounter = Integer.valueOf(progress[1]).intValue();
				progressBar.setMax(SearchCounter);
				search_counter.setText(progress[1]);
				virus_counter.setText("0");
				break;
			case 2:
				progressBar.setProgress(Integer.valueOf(progress[1]).intValue());
				break;
			case 3:
				file_path.setText(progress[1]);
				app_name.setText(progress[2]);
				break;
			case 4:
				virus_counter.setText(progress[1]);
				break;
			case 5:
				scanning_button.setEnabled(false);
				break;
			case 6:
				scanning_button.setEnabled(true);
				break;
			default:
				break;
			}	 
	    } 
	    
		protected void scanDefault() { // 사용자가 설치한 어플 전체스캔
			
			// Scans every app that FileList.getInstallApps returns.
			List<ApplicationInfo> installApps = FileList.getInstallApps(ScanAuto.this);

			scanningInfo = new String[2];
			scanningInfo[0] = "1";
			scanningInfo[1] = Integer.toString(installApps.size());
			publishProgress(scanningInfo);

			try {
				// Pauses 10 ms after posting the total. An interrupt is only printed, and the scan
				// goes on.
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			for (int i = 0; i < installApps.size() && !isCanceled; i++) {
				scanningInfo = new String[2];
				scanningInfo[0] = "2";
				// i + 1 is published so the bar reaches its maximum on the last package: with 42
				// apps it goes 1, 2, ..., 42.
				scanningInfo[1] = Integer.toString(i + 1);
				publishProgress(scanningInfo);
				
				String package_name = installApps.get(i).packageName;
				virusCheck(package_name);
			}
		}

		protected void scanRunningTaskList() {
			// Below API 23, each task's base activity package is scanned. A package that has
			// several tasks is checked once per task.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (runningTaskInfo != null) {

					scanningInfo = new String[2];
					scanningInfo[0] = "1";
					scanningInfo[1] = Integer.toString(runningTaskInfo.size());
					publishProgress(scanningInfo);

					try {
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					for (int i = 0; i < runningTaskInfo.size() && !isCanceled; i++) {

	                	scanningInfo = new String[2];
	        			scanningInfo[0] = "2";
	        			scanningInfo[1] = Integer.toString(i + 1);
	        			publishProgress (scanningInfo);
						
						// baseActivity is read directly from each task entry.
						String package_name = runningTaskInfo.get(i).baseActivity.getPackageName();
						virusCheck(package_name);
					}
				}

			} else { // API 23 이상에서는 ps 결과로 구한 패키지 목록을 사용
				if (runningTaskInfo_List != null) {

					scanningInfo = new String[2];
					scanningInfo[0] = "1";
					scanningInfo[1] = Integer.toString(runningTaskInfo_List.size());
					publishProgress(scanningInfo);

					try {
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// The ps list can hold one package more than once, for example from two
					// processes. Each copy is checked, and each hit adds its own row.
					for (int i = 0; i < runningTaskInfo_List.size() && !isCanceled; i++) {

						scanningInfo = new String[2];
						scanningInfo[0] = "2";
						scanningInfo[1] = Integer.toString(i + 1);
						publishProgress(scanningInfo);

						String package_name = runningTaskInfo_List.get(i);
						virusCheck(package_name);
					}
				}
			}
		}

		protected void virusCheck(String package_name) {

			try {
				// Resolves the package to find its label, public APK path and process name. These
				// are what the checker and the progress display need.
				ApplicationInfo pa = packageManager.getApplicationInfo(package_name, PackageManager.GET_ACTIVITIES);
		
				String app_name = pa.loadLabel(packageManager).toString();
				String path = pa.publicSourceDir;
				String processName = pa.processName;

				scanningInfo = new String[3];
				scanningInfo[0] = "3";
				scanningInfo[1] = package_name;
				scanningInfo[2] = app_name;
				// Code 3 shows the package name in file_path and the label in app_name.
				publishProgress (scanningInfo);

				// Checks the APK at publicSourceDir in mode 2. A result whose getCk is true counts
				// as a hit.
				PattenVo pvo = checkFile.FileSearch(path, 2, processName, app_name);
				
				if (pvo.getCk()) {
					// The first hit switches virus_ck to VIRUS_DETECTION, which keeps
					// setScanComplete from marking the phone clean.
					virus_ck = "VIRUS_DETECTION";
					virus_count++;

					scanningInfo = new String[2];
					scanningInfo[0] = "4";
					scanningInfo[1] = String.valueOf(virus_count);
					publishProgress (scanningInfo);

					// The list backs the adapter, so each result is added on the UI thread and the
					// adapter is told at once.
					runOnUiThread(new Runnable() {
						public void run() {
							arrayList.add(pvo);
							cla.notifyDataSetChanged();
						}
					});
				}
			} catch (PackageManager.NameNotFoundException e) {
				// 설치 관련 정보 오류
				System.out.println("VGuard - Error" + errorMsg + "AS001");
				e.printStackTrace();
			}
		}
	}


	public void setScanComplete() {
		
		// Runs on the UI thread from onPostExecute. It replaces the scanning text with the
		// scan-complete text and clears the path.
		app_name.setText(LanguageSet.scan_complete);
		
		file_path.setText("");
		// On detection, the empty-state views are hidden and a new adapter is bound to the shared
		// list before the alert is built.
		if (virus_ck.equals("VIRUS_DETECTION")) {
			noSearchImg.setVisibility(View.INVISIBLE);
			noSearchTxt.setVisibility(View.INVISIBLE);
			cla = new VGuardListAdapter(autoScan, arrayList);
			listView.setAdapter(cla);
			
			AlertDialog.Builder alert_internet_status = new AlertDialog.Builder(this);
			// The title is the row count followed by the detected text. Three rows, for example,
			// give "3" plus LanguageSet.virus_detected.
			alert_internet_status.setTitle(arrayList.size() + LanguageSet.virus_detected);
			alert_internet_status.setMessage(LanguageSet.running_virus);
			alert_internet_status.setCancelable(false);
			// The OK button does nothing but close the alert, which cannot be cancelled any other
			// way.
			alert_internet_status.setPositiveButton(LanguageSet.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}

			});
			dialogScanComplete = alert_internet_status.create();
			// The alert is created every time but shown only while screenOn is true. It is kept in
			// dialogScanComplete so onPause can dismiss it.
			if(Status.screenOn){
				dialogScanComplete.show();
			}
		}
		
		if (virus_ck.equals("VIRUS_SCANNING")) {		
			// Still VIRUS_SCANNING here means no package was flagged.
			virus_ck = "CLEAN_PHONE";
		}
	}

	/**
	 * Keeps only tasks whose base package lacks FLAG_SYSTEM.
	 */
	public List<ActivityManager.RunningTaskInfo> getRunningTask() {

		List<ActivityManager.RunningTaskInfo> taskTmp = new ArrayList<ActivityManager.RunningTaskInfo>();

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for up to 100 running tasks and tests the base activity package of each.
		List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(100);

		ApplicationInfo pa = null;

		if (task != null) {
			for (int i = 0; i < task.size(); i++) {			
				
				ComponentName actRunTask = task.get(i).baseActivity;
				 // 실행중인 앱 정보를 얻을 수 있습니다.
				try {
					pa = packageManager.getApplicationInfo(actRunTask.getPackageName(),
							PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e) {
					// A package that cannot be resolved triggers an error dialog with code AS001.
					DialogUtil.showMsgDialog(autoScan, "VGuard - Error", errorMsg + "AS001");
					e.printStackTrace();
				}
	            // 시스템 앱 제외
	            boolean isUserApp = ((pa.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
	            
	            if(isUserApp){
	            	taskTmp.add(task.get(i));
	            }
			}
			return taskTmp;
		}
		return taskTmp;
	}

	/**
	 * Binds a new adapter to the list that is passed in, not to the static field of the same name.
	 * An empty list also restores the prompt, the enabled button and the empty-state views.
	 */
	public static void showListView(ArrayList<PattenVo> arrayList) {

		if (arrayList.size() == 0) {
			app_name.setText(LanguageSet.again_push);
			scanning_button.setEnabled(true);
			noSearchImg.setVisibility(View.VISIBLE);
			noSearchTxt.setVisibility(View.VISIBLE);
		}
		virus_counter.setText(String.valueOf(arrayList.size()));
		VGuardListAdapter cla = new VGuardListAdapter(autoScan, arrayList);
		listView.setAdapter(cla);
	}

	VGuardListAdapter cla;
	
	/**
	 * Values outside 1 to 6 fall back to 1: 7, for example, becomes 1. The value is written to the
	 * static field.
	 */
	public void setScanType(int scanType) {
		switch (scanType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				this.scanType = scanType;
				break;
			default:
				this.scanType = 1;
				break;
		}
	}

	LanguageSet languageSet = new LanguageSet();
	
	@Override
	public void onClick(View v) {
		
		// Acts only on the scan button, and only while the list is empty. Rows left from an
		// earlier scan block a new scan until they are removed.
		if((v.getId() == search_button_id) && arrayList.size() == 0){

			Status.pattern_ok = true;
			arrayList = new ArrayList<PattenVo>();
			ScanAuto.showListView(arrayList);
			// showListView enables the button for an empty list, so it is disabled after it.
			scanning_button.setEnabled(false);
			
			// A new Scanning object is made for each scan, because an AsyncTask instance can be
			// executed only once.
			scanning = new Scanning();
			scanning.execute(new String[0]);
		}
	}

	public void setBackKeyEvent(int type) {
		// Stored in Status, so the back-key behaviour is shared beyond this activity.
		Status.backKeyEventType = type;
	}

	public void getBackKeyEvent() {
		// Type 0 asks before leaving. Type 1 and any other value ignore the back key.
		switch (Status.backKeyEventType) {
		case 0:
			AlertDialog.Builder alertMsg = new AlertDialog.Builder(this);
			alertMsg.setTitle(LanguageSet.exit_activity)
					.setMessage(LanguageSet.quest_exit_activity)

					.setPositiveButton(LanguageSet.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 종료버튼 클릭시 열려있는 액티비티 종료
									scanning.cancel(false);
									scanning.onCancelled();
									// The activity finishes only while it is visible.
									if(Status.screenOn)
									finish();
								}
							}).setNegativeButton("Cancel", null);

			dialog = alertMsg.create();
			dialog.show();
			break;
		case 1:
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// case 코드 값은 getKeyCode API 를 활용하면 쉽게 알 수 있습니다.
			getBackKeyEvent();
			break;
		}
		// Returns false for every key, so no key press is reported as consumed here.
		return false;
	}

	/**
	 * 앱 삭제 후 최신화 함수
	 */
	private void listviewReflash() {

		// Removes the row at index DialogUtil.id when the list is not empty and its size is
		// greater than id - 1, then redraws through showListView. With 3 rows and id 1, for
		// example, row 1 is removed.
		if (arrayList.size() != 0 && arrayList.size() > DialogUtil.id - 1) {
			arrayList.remove(DialogUtil.id);
		}
		showListView(arrayList);
	}

	private boolean appDeleteCheck() {
		// Returns true only when looking up DialogUtil.packageName throws NameNotFoundException,
		// meaning the package is gone.
		boolean result = false;

		PackageManager pm = this.getPackageManager();
		try {
			pm.getApplicationInfo(DialogUtil.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			result = true;
		}

		return result;
	}
	
    public void backGroundExecute(){
    	// Each call makes a new task, since an AsyncTask instance cannot be executed twice.
    	scanning = new Scanning();
	 	scanning.execute(new String[0]);
    }
    
	public static ArrayList<String> GetAppList(Context context, int option) {
		// Option 4 returns package names read from ps output. The other options return a single
		// entry: the source paths of matching installed packages, joined by commas.
		ArrayList<String> returnList = new ArrayList<String>();

		try {
			String appname = "";
            // 디바이스에 설치된 패키지들의 정보를 얻기 위해서 PackageManager를 Call 하자
            
        	if (option == 4) { // 안드로이드 프로세스 명을 직접 구함
            	if (pm == null) {
                	pm = context.getPackageManager();
        		}
            	
            	Process process = null;
            	BufferedReader br = null;
            	
            	try {
        			// Runs ps and reads its output line by line. An IOException or
        			// RuntimeException ends the reading but keeps any names found so far.
        			process = Runtime.getRuntime().exec("ps");
        			br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        			String inline;
        			while ((inline = br.readLine()) != null) {
        				// The split is on single whitespace characters, so runs of spaces leave
        				// empty fields, and only the last field is used as the process name.
        				String[] s_inline = inline.split("\\s");
        				int size = s_inline.length;
        				if (size >= 1) {
        					String packagename = getValidPackageName(
        							s_inline[size - 1]); // 마지막 열에서 이름 추출
        					if (checkPackageName(packagename)) {
        						try {
        							// Keeps only names that resolve as installed packages. Process
        							// names that do not match a package are dropped without
        							// notice.
        							appname = pm.getPackageInfo(packagename, 0).applicationInfo.packageName;
        							returnList.add(appname);

        						} catch (PackageManager.NameNotFoundException e) {
        							// 프로세스명과 패키지명이 다를 경우
        						}
        					}
        				}
        			}
        			br.close();
        		} catch (IOException e) {
        			System.err.println("Can't check runningApp by IOException");
        		} catch (RuntimeException e) {
        			Log.e("EXCEPTION", "GetAppList RuntimeException");
        		}
    			try {
    				// Runs only when no name from ps resolved.
    				if (appname.equals("")) { // 찾은 앱이 없으면 자신의 경로를 추가
    					try {
    						appname = pm.getPackageInfo(
    								context.getPackageName(), 0).applicationInfo.sourceDir;
    						returnList.add(appname);
    					} catch (PackageManager.NameNotFoundException e) {
    					}
    				}
    				if (appname.length() > 0) { // 마지막 문자를 제거
    					// Whatever appname holds at this point is cut by one character and added
    					// as one more entry. A last hit of com.example.app, for example, adds
    					// com.example.ap.
    					appname = appname.substring(0, appname.length() - 1);
    					returnList.add(appname);
    				}
    				return returnList;
    			} catch (NullPointerException e) {
    				Log.e("EXCEPTION", "GetAppList NullPointerException");
    				e.printStackTrace();
    			}
        		
        	} else {
        		
        		// Option 0 matches /data/ and option 1 matches /system/. Any other value leaves
        		// the prefix empty, which matches every path.
        		String prefix = "";
                switch(option) {
        	        case 0:
        	                 prefix = "/data/";
        	                 break;
        	        case 1:
        	                 prefix = "/system/";
        	                 break;
                }
                
                List<PackageInfo> appinfo = context.getPackageManager().getInstalledPackages(0);
                // Example: two apps at /data/app/a.apk and /data/app/b.apk give the single entry
                // "/data/app/a.apk,/data/app/b.apk".
                if(option == 2) {
                       for(int i=0;i<appinfo.size();i++) {
                              PackageInfo pi = appinfo.get(i);
                              String sourcePath = pi.applicationInfo.sourceDir;

                              if(sourcePath.startsWith("/data/app/")){
                                     appname = appname + sourcePath + ",";
                              }
                       }
                } else if (option == 8) {
                       for(int i=0;i<appinfo.size();i++) {
                              PackageInfo pi = appinfo.get(i);
                              String sourcePath = pi.applicationInfo.sourceDir;

                              if(sourcePath.startsWith("/data/app/") || sourcePath.startsWith("/system/app/")){
                                     appname = appname + sourcePath + ",";
                              }
                       }
                } else {
                       for(int i=0;i<appinfo.size();i++) {
                              PackageInfo pi = appinfo.get(i);
                              String sourcePath = pi.applicationInfo.sourceDir;

                              if(sourcePath.startsWith(prefix)){
                                    appname = appname + sourcePath + ",";
                              }
                       }
                }
                  if (appname.length() > 0) { // 마지막 ',' 제거
					appname = appname.substring(0, appname.length() - 1);
					returnList.add(appname);
				}
                
        	}
		} catch (NullPointerException e) {
			Log.e("EXCEPTION", "GetAppList NullPointerException");
			e.printStackTrace();
		}
		return returnList;
	}

    // 실행중인 프로세스명을 이용하기 위해 ps명령어를 이용했으나 전체 프로세스명이 빠져있어 이에 대한 검증이 필요 
	private static String getValidPackageName(String processname) {
		// Returns an empty string for null, empty, or names containing ':'. For example,
		// com.example.app:remote yields "", while com.example.app is returned unchanged.
		String pkgname = "";
		String filter = ":"; // 시스템 프로세스 명 검사
		String temp = processname;
		if (temp == null || temp.equals("")) {
			return pkgname;
		}
		if (temp.contains(filter))
			return pkgname;
		else
			return temp;
	}
	
	// 프로세스 명으로 구성된 패키지명인지 검사
	private static boolean checkPackageName(String pkgName) { 
		// A name passes only if it contains a '.' and no '/'. For example, com.example.app passes,
		// while /system/bin/vold and an empty name fail.
		boolean result = false;
		if (pkgName == null) {
			return result;
		}
		String temp = pkgName;
		String filter1 = "."; // 프로세스명 검사
		String filter2 = "/"; // 프로세스명 검사
		if (temp == null || temp.equals("")) {
			return result;
		}
		if (temp.contains(filter1) && !temp.contains(filter2))
			return true;
		else
			return result;
	}

}
