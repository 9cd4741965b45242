/*
 * Runs ScanDefault, the manual scan screen: the full scan, cancelling, and the heuristic option.
 * Each test builds the screen and settles the work queued at creation. It then writes pattern
 * files, installs packages, clicks Scan and polls until screen.scanning becomes null, which the
 * tests take as the end of the scan. Results are read from the static ScanDefault.arrayList and
 * from the list adapter. The full scan walks the host file system from its root, which is why the
 * polls allow up to 1200 seconds and print the time taken.
 */
package kr.co.norsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.norsanex.vguardweb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanDefaultTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fullScanListsTheInstalledAppThenTheFileFoundInTheWalk() throws Exception {
		ScanDefault screen = Robolectric.buildActivity(ScanDefault.class).setup().get();
		File apk = Samples.apk(tmp.getRoot(), "evil.apk", "manifest com.evil application", 1);
		Samples.patterns(screen, new ArrayList<PattenVo>(Arrays.asList(Samples.signature(apk, "Trojan.Sample", 1))));
		Samples.install(screen, "com.evil", apk);
		// Settling here lets the work queued at creation end before Scan is clicked.
		Samples.settle();

		long start = System.currentTimeMillis();
		screen.findViewById(R.id.search_button).performClick();
		assertTrue(screen.progressDialog.isShowing());
		// The APK in the temporary folder is reached by the file walk. The installed package is
		// checked through its sourceDir.
		Samples.idleUntil(() -> screen.scanning == null, 1200);
		System.out.println("full scan from / took " + (System.currentTimeMillis() - start) / 1000 + " s");

		// One APK yields two rows: first the installed package, keyed by package name, then the
		// same file found by the walk, keyed by path and carrying the decrypted virus name.
		assertEquals(2, ScanDefault.arrayList.size());
		assertEquals("com.evil", ScanDefault.arrayList.get(0).getPackageName());
		assertEquals(apk.getPath(), ScanDefault.arrayList.get(1).getFilePath());
		assertEquals("Trojan.Sample", ScanDefault.arrayList.get(1).getName());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(screen.progressDialog.isShowing());
	}

	@Test
	public void cancelStopsTheWalkAndExitCloses() throws Exception {
		ScanDefault screen = Robolectric.buildActivity(ScanDefault.class).setup().get();
		Samples.settle();
		screen.findViewById(R.id.search_button).performClick();
		// The running task is kept so it can be checked after a second scan replaces it.
		ScanDefault.Scanning cancelled = screen.scanning;
		// The progress dialog's positive button cancels the scan. The button is clicked again at
		// once, while the cancelled task may still be walking.
		screen.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.search_button).performClick();
		ScanDefault.Scanning next = screen.scanning;
		assertTrue(cancelled.isCancelled());
		Samples.idleUntil(() -> cancelled.getStatus() == AsyncTask.Status.FINISHED, 60);
		// The cancelled task must have stopped its walk early, shown by scanning fewer than 10000
		// files.
		assertTrue("scanned " + cancelled.scanCounter, cancelled.scanCounter < 10000);
		// The cancelled task ends after the new one has started, and must neither clear nor
		// replace screen.scanning.
		assertSame(next, screen.scanning);
		screen.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Samples.settle();

		// No pattern matches anything, and both scans were cancelled, so the list is empty.
		assertTrue(ScanDefault.arrayList.isEmpty());
		screen.findViewById(R.id.exit_button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void heuristicOptionListsDangerAndMasterkeyApps() throws Exception {
		ScanDefault screen = Robolectric.buildActivity(ScanDefault.class).setup().get();
		CheckBox checkbox = (CheckBox) screen.findViewById(R.id.checkbox);
		// Ticking the box first asks for confirmation. The negative button leaves the box unticked
		// and heuristics off, while the positive one turns them on.
		checkbox.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(checkbox.isChecked());
		assertFalse(screen.checkHeuristic.getHeuristic());
		checkbox.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.checkHeuristic.getHeuristic());

		// The danger manifest holds both heuristic texts. The master APK has two entries that
		// Samples renames to the same classes.dex, and the scan reports that case as
		// Exploit.Masterkey.
		File danger = Samples.apk(tmp.getRoot(), "danger.apk", "manifest com.danger SAMPLE_CONTACTS SAMPLE_INTERNET application", 1);
		File master = Samples.apk(tmp.getRoot(), "master.apk", "manifest com.master application", 2);
		// These are section-2 patterns with ids 1 and 8. Samples.pattern hex-encodes their text as
		// UTF-16LE, the way the manifest entry stores it.
		Samples.patterns(screen, new ArrayList<PattenVo>(Arrays.asList(
				Samples.pattern(2, 1, "SAMPLE_CONTACTS"), Samples.pattern(2, 8, "SAMPLE_INTERNET"))));
		Samples.install(screen, "com.danger", danger);
		Samples.install(screen, "com.master", master);
		Samples.settle();
		screen.findViewById(R.id.search_button).performClick();
		Samples.idleUntil(() -> screen.scanning == null, 1200);

		PattenVo dangerRow = null, masterRow = null;
		// When a package name occurs on several rows, only its last row is kept here.
		for (PattenVo row : ScanDefault.arrayList) {
			if ("com.danger".equals(row.getPackageName())) dangerRow = row;
			if ("com.master".equals(row.getPackageName())) masterRow = row;
		}
		assertEquals(2, dangerRow.getVirusSection());
		assertEquals(kr.co.norsanex.Status.danger, dangerRow.getName());
		// The expected description joins three Status strings in this order.
		assertEquals(kr.co.norsanex.Status.heuristic1 + kr.co.norsanex.Status.h1 + kr.co.norsanex.Status.heuristic2,
				dangerRow.getDescription());
		assertEquals("[Exploit.Masterkey]com.master", masterRow.getName());
		// Two APKs give four rows in all, so more rows exist than the two checked by package name.
		assertEquals(4, ScanDefault.arrayList.size());
	}
}
