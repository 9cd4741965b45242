/*
 * Runs the ScanAuto screen under Robolectric against pattern files, APKs and installed packages
 * made by Samples, and checks the SCAN_RESULT extra it sets, its counter, label, list and dialogs.
 * The start helper builds the screen with a DISPLAY extra and settles twice, because creation
 * first runs a pattern update and the scan is only queued once that update ends. Detections are
 * read through the static ScanAuto.arrayList, which the realtime test also fills by hand before
 * starting the screen. The last test checks how CheckFile recovers pattern files that are broken
 * or absent.
 */
package kr.co.norsanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.norsanex.vguardweb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanAutoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Samples.settle only waits for tasks already queued on the serial executor, so a single call
	 * ends the update but leaves the scan it queues still pending. Checks such as isFinishing
	 * would then see the screen in the middle of its work.
	 */
	static ScanAuto start(String display) throws Exception {
		ScanAuto screen = Robolectric.buildActivity(ScanAuto.class, new Intent().putExtra("DISPLAY", display)).setup().get();
		// the pattern update, then the scan that it starts
		Samples.settle();
		Samples.settle();
		return screen;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void autoScanOfACleanPhoneReturnsCleanAndCloses() throws Exception {
		// Without an installed package or a written pattern, the scan finds nothing, and the
		// screen sets CLEAN_PHONE and finishes on its own.
		ScanAuto screen = start("START");
		assertTrue(screen.isFinishing());
		assertEquals("CLEAN_PHONE", shadowOf(screen).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void autoScanListsADetectionThenRemovalAndRescan() throws Exception {
		// The signature entry is built from this very file, so only the package whose sourceDir
		// points to it can match it as section 1.
		File apk = Samples.apk(tmp.getRoot(), "evil.apk", "manifest com.evil application", 1);
		Samples.patterns(RuntimeEnvironment.getApplication(),
				new ArrayList<PattenVo>(Arrays.asList(Samples.signature(apk, "Trojan.Sample", 1))));
		Samples.install(RuntimeEnvironment.getApplication(), "com.evil", apk);

		ScanAuto screen = start("START");
		// With a detection the screen stays open for the user, but the VIRUS_DETECTION result is
		// already set.
		assertFalse(screen.isFinishing());
		assertEquals("VIRUS_DETECTION", shadowOf(screen).getResultIntent().getStringExtra("SCAN_RESULT"));
		assertEquals("1", text(screen, R.id.virus_counter));
		assertEquals(LanguageSet.found_virus, text(screen, R.id.app_name));
		// The dialog title is the detection count followed by the text, here "1" + virus_detected.
		assertEquals("1" + LanguageSet.virus_detected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());

		// the row's details, Delete asks Android to uninstall, the row leaves once the package is gone
		list.getAdapter().getView(0, null, list).performClick();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(details).getMessage().toString();
		assertTrue(message, message.contains("Trojan.Sample") && message.contains("com.evil") && message.contains(apk.getPath()));
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Delete goes through startActivityForResult with ACTION_DELETE, a package: URI and
		// request code 1. Its answer is fed back below by receiveResult.
		ShadowActivity.IntentForResult uninstall = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		assertEquals("package:com.evil", uninstall.intent.getDataString());
		assertEquals(1, uninstall.requestCode);

		// RESULT_OK arrives while the package is still installed and the row stays. The screen
		// therefore decides by whether the package is gone, not by the result code.
		shadowOf(screen).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		assertEquals(1, ScanAuto.arrayList.size());
		shadowOf(screen.getPackageManager()).deletePackage("com.evil");
		// Once the package is removed from the shadow package manager, the same result empties the
		// list and switches the label to again_push.
		shadowOf(screen).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(LanguageSet.again_push, text(screen, R.id.app_name));

		// the Scan button rescans once the list is empty: the phone is clean now
		screen.findViewById(R.id.search_button).performClick();
		// Only one settle follows the click, so the click is expected to queue the scan alone,
		// with no update before it.
		Samples.settle();
		assertTrue(screen.isFinishing());
		assertEquals("CLEAN_PHONE", shadowOf(screen).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void realtimeDisplayShowsTheKeptList() throws Exception {
		PattenVo found = new PattenVo();
		found.setVirusSection(1);
		found.setName("Trojan.Sample");
		found.setPackageName("com.evil");
		found.setLocationSection(2);
		// The static list is filled before the screen starts, and REALTIME must show it as is. The
		// entry needs no file or package behind it.
		ScanAuto.arrayList = new ArrayList<PattenVo>(Arrays.asList(found));

		ScanAuto screen = start("REALTIME");
		assertEquals(1, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("1", text(screen, R.id.virus_counter));
		assertEquals(LanguageSet.found_virus, text(screen, R.id.app_name));
		// In REALTIME mode the Scan button stays disabled.
		assertFalse(screen.findViewById(R.id.search_button).isEnabled());
	}

	@Test
	public void missingOrBrokenPatternFilesAreCopiedBackFromTheAssets() throws Exception {
		// The plain Activity serves only as a Context for the files directory and assets.
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// Leaves norsanex as bytes that can't be read back as a serialized table, while norsanex2
		// and norsanex3 don't exist at all.
		try (FileOutputStream broken = context.openFileOutput("norsanex", 0)) {
			broken.write("not a table".getBytes());
		}
		new CheckFile(context, "");
		for (String name : new String[] { "norsanex", "norsanex2", "norsanex3" }) {
			try (InputStream asset = context.getAssets().open(name)) {
				// Each restored file must equal its asset byte for byte, covering both the broken
				// file and the absent ones.
				assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(context.getFilesDir(), name).toPath()));
			}
		}
		// A second CheckFile then loads the restored signature table without error, and it holds
		// no entries.
		assertTrue(new CheckFile(context, "").VirusInit().isEmpty());
	}
}
