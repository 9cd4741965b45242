/*
 * Robolectric tests of real-time monitoring: turning it on and off through RealTime and the exit
 * screen, and the periodic process scan and new-package scan that open the ScanAuto detections
 * screen. They also cover restart at boot and the browser-check service. The setting is stored
 * twice, in the REAL_CHECK preference and in the realtime_ck column of the single virus_alarm row,
 * and the tests check both. Robolectric only records started services, so runService builds and
 * starts the next recorded command by hand. reset clears the static service, receiver and
 * detection list so tests do not leak into each other.
 */
package kr.co.norsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.norsanex.vguardweb.BrowserCheckBroadcast;
import kr.co.norsanex.vguardweb.BrowserCheckService;
import kr.co.norsanex.vguardweb.RealtimeScanningReceiver;
import kr.co.norsanex.vguardweb.VGRealTime;
import kr.co.norsanex.vguardweb.VGRealTime_Exit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's alarm manager, read after each command to see which alarm is
	 * scheduled.
	 */
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

	@Before
	public void reset() {
		Status.realTimeService = null;
		RealTimeService.packageReceiver = null;
		ScanAuto.arrayList = new ArrayList<PattenVo>();
	}

	String realtimeCk() {
		// Reads the one settings row that EventsData inserts at creation; moveToFirst relies on
		// that row existing.
		try (Cursor cursor = new EventsData(app).getReadableDatabase().rawQuery("SELECT realtime_ck FROM virus_alarm", null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/** Android runs the service command that was sent; Robolectric leaves that to the test. */
	Intent runService(Class<? extends android.app.Service> service) {
		Intent command = shadowOf(app).getNextStartedService();
		// When no command was recorded, nothing is started and null is returned.
		if (command != null) {
			Robolectric.buildService(service, command).create().startCommand(0, 1);
		}
		return command;
	}

	boolean packageReceiverRegistered() {
		return shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x")));
	}

	/** A device's task list: the launcher (or the given package) on top. */
	void topTask(String packageName, String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Base and top activity are set to the same component, so either field reads as the given
		// app.
		task.baseActivity = task.topActivity = new ComponentName(packageName, className);
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
	}

	File evilApp(String packageName) throws Exception {
		// Builds a one-dex sample APK, stores a pattern list holding only its signature as a
		// Trojan, and installs it under the given package name.
		File apk = Samples.apk(tmp.getRoot(), packageName + ".apk", "manifest " + packageName + " application", 1);
		Samples.patterns(app, new ArrayList<PattenVo>(Arrays.asList(Samples.signature(apk, "Trojan.Sample", 1))));
		Samples.install(app, packageName, apk);
		return apk;
	}

	void assertDetectionsScreenOpensWith(String packageName) {
		assertEquals(1, ScanAuto.arrayList.size());
		assertEquals(packageName, ScanAuto.arrayList.get(0).getPackageName());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanAuto.class.getName(), opened.getComponent().getClassName());
		assertEquals("REALTIME", opened.getStringExtra("DISPLAY"));
	}

	@Test
	public void monitoringOnArmsTheAlarmAndReceiverAndExitScreenTurnsItOff() throws Exception {
		// Turning monitoring on shows the start toast, writes Y to both stores and sends
		// VGUARD_ALARM_START to RealTimeService.
		new RealTime().updateEvent(app, true);
		assertEquals(LanguageSet.realtime_start, ShadowToast.getTextOfLatestToast());
		assertTrue(app.getSharedPreferences("pref", 0).getBoolean("REAL_CHECK", false));
		assertEquals("Y", realtimeCk());
		assertEquals("VGUARD_ALARM_START", runService(RealTimeService.class).getStringExtra("VGUARD"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Running that command schedules a repeating 30-second alarm aimed at RealTimeBroadcast.
		assertEquals(30000, alarm.getIntervalMs());
		assertEquals(RealTimeBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// A second start command, with start id 2, must not register the package receiver a second
		// time.
		Robolectric.buildService(RealTimeService.class, new Intent().putExtra("VGUARD", "VGUARD_ALARM_START")).create().startCommand(0, 2);
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))).size());

		// Opening the exit screen alone turns everything off: it shows the toast, clears both
		// stores, sends the stop command and removes the alarm and receiver.
		Robolectric.buildActivity(VGRealTime_Exit.class).setup();
		assertEquals(LanguageSet.realtime_end, ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("pref", 0).getBoolean("REAL_CHECK", true));
		assertEquals("N", realtimeCk());
		assertEquals("VGUARD_REALTIME_STOP", runService(RealTimeService.class).getStringExtra("VGUARD"));
		assertNull(alarms.getNextScheduledAlarm());
		assertFalse(packageReceiverRegistered());
	}

	@Test
	public void periodicScanFindsARunningAppAndOpensTheDetectionsScreen() throws Exception {
		evilApp("com.evil.run");
		File process = tmp.newFile("com.evil.run");
		// A copy of sleep named after the package gives a real process with that name for the scan
		// to find. It would run for 60 seconds, but it is destroyed in finally even if an
		// assertion fails.
		Files.copy(new File("/bin/sleep").toPath(), process.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		process.setExecutable(true);
		Process running = new ProcessBuilder(process.getPath(), "60").start();
		try {
			topTask("com.evil.run", "com.evil.run.Main");
			new RealTime().updateEvent(app, "Y");
			// One alarm tick is simulated by calling the receiver directly, and it must send
			// PROCESS_SCAN to the service.
			new RealTimeBroadcast().onReceive(app, new Intent());
			assertEquals("PROCESS_SCAN", runService(RealTimeService.class).getStringExtra("VGUARD"));
		} finally {
			running.destroy();
		}
		// Checked after the process is gone, since the scan already ran inside runService.
		assertDetectionsScreenOpensWith("com.evil.run");
	}

	@Test
	public void newAppIsScannedWhileMonitoring() throws Exception {
		topTask("com.android.launcher", "com.android.launcher.Launcher");
		new RealTime().updateEvent(app, true);
		// Runs the start command so the package receiver is registered before the install
		// broadcast is sent.
		runService(RealTimeService.class);
		evilApp("com.evil.fresh");

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evil.fresh")));
		// Idling the main looper delivers the broadcast and lets the scan it triggers finish
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertDetectionsScreenOpensWith("com.evil.fresh");
	}

	@Test
	public void bootRestartsMonitoringOnlyWhenItWasOn() {
		// With REAL_CHECK unset, the boot broadcast starts no service.
		new RealtimeScanningReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());

		app.getSharedPreferences("pref", 0).edit().putBoolean("REAL_CHECK", true).commit();
		// Once REAL_CHECK is true, the same broadcast sends VGUARD_ALARM_START and an alarm gets
		// scheduled.
		new RealtimeScanningReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("VGUARD_ALARM_START", runService(RealTimeService.class).getStringExtra("VGUARD"));
		assertNotNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void browserCheckServiceArmsChecksAndCancels() {
		Intent command = new Intent(app, BrowserCheckService.class);
		// BROWSER_CHECK_START schedules a repeating one-minute alarm aimed at
		// BrowserCheckBroadcast.
		Robolectric.buildService(BrowserCheckService.class, command.putExtra("VGUARD", "BROWSER_CHECK_START")).create().startCommand(0, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(60 * 1000, alarm.getIntervalMs());
		assertEquals(BrowserCheckBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		ActivityManager.RunningAppProcessInfo browser = new ActivityManager.RunningAppProcessInfo();
		browser.processName = "com.android.chrome";
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(browser));
		topTask("com.android.chrome", "Main");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream stdout = System.out;
		// Standard output is captured because the check below reads the line the service prints
		// once Chrome is found. It is restored in finally so a failure does not swallow later
		// output.
		System.setOut(new java.io.PrintStream(out, true));
		try {
			Robolectric.buildService(BrowserCheckService.class, command.putExtra("VGUARD", "PROCESS_CHECK")).create().startCommand(0, 1);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("크롬 브라우저 탐색 완료"));
		// a service in the background often sees no task of its own
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		// A second PROCESS_CHECK with an empty task list must finish without throwing; nothing
		// else is asserted.
		Robolectric.buildService(BrowserCheckService.class, command.putExtra("VGUARD", "PROCESS_CHECK")).create().startCommand(0, 2);

		// BROWSER_CHECK_STOP cancels the browser alarm.
		Robolectric.buildService(BrowserCheckService.class, command.putExtra("VGUARD", "BROWSER_CHECK_STOP")).create().startCommand(0, 1);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void realtimeCancelOpensTheExitScreenOnlyWhileMonitoring() {
		// Opening VGRealTime sends REALTIME_CANCEL, which starts no activity while monitoring is
		// off.
		Robolectric.buildActivity(VGRealTime.class).setup();
		assertEquals("REALTIME_CANCEL", runService(BrowserCheckService.class).getStringExtra("VGUARD"));
		assertNull(shadowOf(app).getNextStartedActivity());

		new RealTime().updateEvent(app, true);
		// Drops the RealTimeService command sent by updateEvent, so runService below picks up the
		// browser service's command.
		shadowOf(app).clearStartedServices();
		new BrowserCheckBroadcast().onReceive(app, new Intent());
		runService(BrowserCheckService.class);
		// With monitoring on, the same path opens VGRealTime_Exit, and running that screen turns
		// monitoring off.
		Intent exit = shadowOf(app).getNextStartedActivity();
		assertEquals(VGRealTime_Exit.class.getName(), exit.getComponent().getClassName());
		Robolectric.buildActivity(VGRealTime_Exit.class, exit).setup();
		assertFalse(new RealTime().realtimeCheck());
		assertEquals("N", realtimeCk());
	}

	@Test
	public void serviceCommandsFollowTheStoredSetting() throws Exception {
		// nothing stored yet: "N", so scan and start commands are ignored
		Intent command = new Intent(app, RealTimeService.class);
		Robolectric.buildService(RealTimeService.class, command.putExtra("VGUARD", "VGUARD_ALARM_START")).create().startCommand(0, 1);
		assertNull(alarms.getNextScheduledAlarm());

		// a stop sent while the setting is still "Y" is not honoured
		new RealTime().updateEvent(app, true);
		// runService arms the alarm, so the assertion below shows that the stop command left it in
		// place.
		runService(RealTimeService.class);
		Robolectric.buildService(RealTimeService.class, command.putExtra("VGUARD", "VGUARD_REALTIME_STOP")).create().startCommand(0, 1);
		assertNotNull(alarms.getNextScheduledAlarm());

		// a safe-listed new app opens nothing; the same detection is listed once however often it is found
		File safe = Samples.apk(tmp.getRoot(), "safe.apk", "manifest com.safe application", 1);
		File evil = evilApp("com.evil.twice");
		// Replaces the pattern list so it holds both the section 3 safe signature and the Trojan
		// signature.
		Samples.patterns(app, new ArrayList<PattenVo>(Arrays.asList(Samples.signature(safe, "Safe", 3),
				Samples.signature(evil, "Trojan.Sample", 1))));
		Samples.install(app, "com.safe", safe);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.safe")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ScanAuto.arrayList.isEmpty());
		// fileCheck is called directly, without a broadcast, to scan one installed package by
		// name.
		RealTimeScanUtil scanUtil = new RealTimeScanUtil(app);
		topTask("com.android.launcher", "com.android.launcher.Launcher");
		scanUtil.fileCheck("com.evil.twice");
		scanUtil.fileCheck("com.evil.twice");
		assertEquals(1, ScanAuto.arrayList.size());
	}
}
