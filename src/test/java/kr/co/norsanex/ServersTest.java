/*
 * Runs the pattern update of ScanDefault and ScanAuto, and the log sending of Web_SendLog, against
 * server processes started through StandIn. It checks both the progress and alert messages and the
 * lines the server prints for each request. The local pattern version sits in the "pref" shared
 * preferences under PATTERN_VERSION. updateMessages holds the update task back until its dialog is
 * caught, then steps the main looper one task at a time so no intermediate message is overwritten
 * unseen. Some tests also settle afterwards, because the auto scan is queued only once the update
 * ends.
 */
package kr.co.norsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.norsanex.vguardweb.R;
import kr.co.norsanex.vguardweb.Utillity;
import kr.co.norsanex.vguardweb.Web_SendLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Pattern update and log sending against the stand-ins of their servers. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static StandIn patternServer(int version) throws Exception {
		// The PatternServer source runs with the app's compiled classes on its classpath. It
		// listens on port 80 and serves the given version.
		return new StandIn("-cp", "target/classes", "stubs/PatternServer.java", "80", String.valueOf(version));
	}

	/**
	 * Starts the screen with its pattern update held back, then lets the update run and collects
	 * every message its progress dialog shows until it has ended.
	 */
	static List<String> updateMessages(Runnable startScreen) throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks executed while the screen starts go into held instead of running. The finally
		// block restores the executor even if setup throws, so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			startScreen.run();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The progress dialog is captured while the update has not yet started, so its first
		// message can still be seen.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The first held task is taken to be the update.
		AsyncTask.SERIAL_EXECUTOR.execute(held.get(0));
		AtomicBoolean done = new AtomicBoolean();
		// This marker is queued behind the update on the serial executor, so it becomes true only
		// after the update's background part has returned.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		List<String> messages = new ArrayList<String>();
		long end = System.currentTimeMillis() + 60000;
		// The loop ends once the marker is set and the main looper has no work left, or after 60
		// seconds. A timeout throws nothing and simply returns the messages collected so far.
		while ((!done.get() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
				continue;
			}
			// Only one posted task runs per pass, so each progress message is read before the next
			// one replaces it. Repeated messages are kept once, in the order they first appeared.
			shadowOf(Looper.getMainLooper()).runOneTask();
			String message = String.valueOf(shadowOf(dialog).getMessage());
			if (!messages.contains(message)) {
				messages.add(message);
			}
		}
		return messages;
	}

	@Test
	public void olderLocalVersionAsksForPatternsAndShowsTheExpiryAndKeepsItsVersion() throws Exception {
		// Local version 3 is older than the 5 the server offers.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putInt("PATTERN_VERSION", 3).commit();
		try (StandIn server = patternServer(5)) {
			List<String> messages = updateMessages(() -> Robolectric.buildActivity(ScanDefault.class).setup());
			assertTrue(messages.toString(), messages.contains(LanguageSet.update3) && messages.contains(LanguageSet.expiration));
			// The server prints one line per request, in order, so the version query comes before
			// the second request.
			assertEquals("section 99, version 0 -> version 5, returnValue 0", server.line());
			assertEquals("section 3, version 0 -> version 0, returnValue 2", server.line());
		}
		// After the update the stored version is still 3.
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).getInt("PATTERN_VERSION", -1));
	}

	@Test
	public void sameVersionIsTheLatestAndTheAutoScanFollows() throws Exception {
		// Local and server versions match, so the update ends with current_version.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putInt("PATTERN_VERSION", 5).commit();
		try (StandIn server = patternServer(5)) {
			ActivityController<ScanAuto> controller = Robolectric.buildActivity(ScanAuto.class, new Intent().putExtra("DISPLAY", "START"));
			List<String> messages = updateMessages(controller::setup);
			ScanAuto screen = controller.get();
			assertEquals(LanguageSet.current_version, messages.get(messages.size() - 1));
			assertEquals("section 99, version 0 -> version 5, returnValue 0", server.line());
			// The auto scan is queued only after the update, and this settle lets it finish and
			// close the screen.
			Samples.settle();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void noServerOrNoNetworkShowsTheFailureAndTheAutoScanFollows() throws Exception {
		// No server is running, so the update ends with update7, and the auto scan still follows.
		ActivityController<ScanAuto> start = Robolectric.buildActivity(ScanAuto.class, new Intent().putExtra("DISPLAY", "START"));
		List<String> messages = updateMessages(start::setup);
		ScanAuto screen = start.get();
		assertEquals(LanguageSet.update7, messages.get(messages.size() - 1));
		Samples.settle();
		assertTrue(screen.isFinishing());

		ActivityController<ScanAuto> controller = Robolectric.buildActivity(ScanAuto.class, new Intent().putExtra("DISPLAY", "START"));
		// Network info is removed for every listed type before setup, so the screen sees no
		// connection when it starts.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) controller.get().getSystemService(ConnectivityManager.class));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX }) {
			network.setNetworkInfo(type, null);
		}
		ScanAuto offline = controller.setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Instead of an update, an alert reports the missing connection, and the screen waits for
		// its OK.
		assertEquals(LanguageSet.internet_connection_fail, shadowOf(alert).getMessage().toString());
		assertFalse(offline.isFinishing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two settles, as in ScanAutoTest's start: the work that OK queues, then the scan queued
		// after it.
		Samples.settle();
		Samples.settle();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void todaysLogIsPostedLineByLineThenCloseEndsTheScreen() throws Exception {
		File records = new File(tmp.getRoot(), "records.txt");
		// The log server writes every line it receives to records.txt and listens on port 9753.
		try (StandIn server = new StandIn("stubs/LogServer.java", records.getPath(), "9753")) {
			// Two entries are logged the same day, and both are expected to be posted, one line
			// each.
			Utillity.makeLog(RuntimeEnvironment.getApplication(), "SCAN", "com.evil");
			Utillity.makeLog(RuntimeEnvironment.getApplication(), "DELETE", "com.evil");
			ActivityController<Web_SendLog> controller = Robolectric.buildActivity(Web_SendLog.class).setup();
			// The sending message shows as soon as the screen is set up, before the background
			// send runs.
			assertEquals(controller.get().getString(R.string.Log_Send_Message),
					shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			Samples.settle();

			List<String> lines = Files.readAllLines(records.toPath());
			assertEquals(2, lines.size());
			// Each line is a hex prefix followed by VG1.5, the action, the package, and a date
			// with time.
			assertTrue(lines.get(0), lines.get(0).matches("[0-9a-f]+VG1\\.5,SCAN,com\\.evil,\\d{4}-\\d\\d-\\d\\d .+"));
			assertTrue(lines.get(1), lines.get(1).contains(",DELETE,com.evil,"));
			AlertDialog complete = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(controller.get().getString(R.string.Log_Send_Complete), shadowOf(complete).getMessage().toString());
			// Only the completion dialog's OK ends the screen.
			complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(controller.get().isFinishing());
		}
	}

	@Test
	public void withoutALogFileOnlyTheCompletionIsShown() throws Exception {
		// Without any log entry, the only visible result is the completion dialog.
		Web_SendLog screen = Robolectric.buildActivity(Web_SendLog.class).setup().get();
		Samples.settle();
		assertEquals(screen.getString(R.string.Log_Send_Complete),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
