/*
 * Exercises the scan rules through their results on sample APKs built in a temporary folder for
 * each test. The tests cover which files a signature match flags, and how a safe-section entry and
 * a certificate whitelist suppress a hit. They also cover when two classes.dex entries are
 * reported as Exploit.Masterkey, how heuristic ids become a description, and how deleting a file
 * row removes both the file and the row. ScanAuto.scanType is static and one test raises it to 4,
 * so resetScanType puts it back to 1 after every test.
 */
package kr.co.norsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import kr.co.norsanex.vguardweb.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the scans rest on: CheckFile, CheckRealVirus, CheckHeuristic, HeuristicDesc, DialogUtil. */
@RunWith(RobolectricTestRunner.class)
public class CheckerRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The activity is only built, not created, and serves as a plain Context for the checkers.
	 */
	Activity context = Robolectric.buildActivity(Activity.class).get();

	@After
	public void resetScanType() {
		ScanAuto.scanType = 1;
	}

	/**
	 * Each entry is keyed by its pattern value, so two entries with the same pattern keep only the
	 * later one.
	 */
	static Hashtable<String, PattenVo> table(PattenVo... entries) {
		Hashtable<String, PattenVo> table = new Hashtable<String, PattenVo>();
		for (PattenVo vo : entries) {
			table.put(vo.getPatten(), vo);
		}
		return table;
	}

	@Test
	public void checkFileScansOnlySmallApksAndNeverItsOwn() throws Exception {
		File apk = Samples.apk(tmp.getRoot(), "evil.apk", "manifest com.evil application", 1);
		File zip = tmp.newFile("evil.zip");
		Files.copy(apk.toPath(), zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File big = Samples.apk(tmp.getRoot(), "big.apk", "manifest com.big application", 1);
		// The file is padded to 5,000,000 bytes before its signature is taken. Its signature is
		// therefore in the table, yet the assertion below expects it not to be flagged.
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			raf.setLength(5000000);
		}
		Samples.patterns(context, new ArrayList<PattenVo>(Arrays.asList(Samples.signature(apk, "Trojan.Sample", 1),
				Samples.signature(big, "Trojan.Big", 1))));
		CheckFile checkFile = new CheckFile(context, "autoscan");

		PattenVo hit = checkFile.FileSearch(apk.getPath(), 2, "com.evil", "Evil");
		assertTrue(hit.getCk());
		assertEquals("Trojan.Sample", hit.getName());
		assertEquals(2, hit.getLocationSection());
		assertEquals("com.evil", hit.getPackageName());
		// The .zip holds the same bytes as the flagged APK, so its name alone accounts for it not
		// being flagged.
		assertFalse(checkFile.FileSearch(zip.getPath(), 1, null, null).getCk());
		assertFalse(checkFile.FileSearch(big.getPath(), 1, null, null).getCk());
		PattenVo own = checkFile.FileSearch("/data/app/kr.co.norsanex.apk", 2, "kr.co.norsanex", "V");
		assertFalse(own.getCk());
		assertEquals("/data/app/kr.co.norsanex.apk", own.getFilePath());
	}

	@Test
	public void signatureLookupDecryptsTheNameAndHonoursSafeEntries() throws Exception {
		File evil = Samples.apk(tmp.getRoot(), "evil.apk", "manifest com.evil application", 1);
		File safe = Samples.apk(tmp.getRoot(), "safe.apk", "manifest com.safe application", 2);
		Hashtable<String, PattenVo> table = table(Samples.signature(evil, "Trojan.Sample", 1), Samples.signature(safe, "Safe", 3));
		CheckRealVirus virus = new CheckRealVirus();

		PattenVo hit = virus.checkInformation(evil.getPath(), table);
		assertTrue(hit.getCk());
		assertEquals("Trojan.Sample", hit.getName());
		assertEquals(evil.getPath(), hit.getFilePath());
		// A matching entry with section 3 is reported as not found, but the returned section is 3.
		PattenVo safeVo = virus.checkInformation(safe.getPath(), table);
		assertFalse(safeVo.getCk());
		assertEquals(3, safeVo.getVirusSection());

		// a safe entry also keeps the heuristic (and its Masterkey rule) away in CheckFile
		Samples.patterns(context, new ArrayList<PattenVo>(table.values()));
		// The final check expects no hit for the safe APK even after setHeuristic(true) has been
		// called.
		new CheckHeuristic(context).setHeuristic(true);
		assertFalse(new CheckFile(context, "").FileSearch(safe.getPath(), 1, null, null).getCk());
	}

	@Test
	public void masterkeyRuleAppliesFromScanTypeFour() throws Exception {
		File twoDex = Samples.apk(tmp.getRoot(), "master.apk", "manifest com.master application", 2);
		File known = Samples.apk(tmp.getRoot(), "known.apk", "manifest com.known application", 1);
		Hashtable<String, PattenVo> table = table(Samples.signature(known, "Trojan.Known", 1));
		// ScanClasseddex counts the archive entries named classes.dex: 2 for the sample built with
		// two, and 1 for the normal one.
		assertEquals(2, CheckRealVirus.ScanClasseddex("classes.dex", twoDex.getPath()));
		assertEquals(1, CheckRealVirus.ScanClasseddex("classes.dex", known.getPath()));
		CheckRealVirus virus = new CheckRealVirus();

		// At the starting scanType a duplicate classes.dex alone is not reported. At scanType 4 it
		// is reported as Exploit.Masterkey followed by the package name.
		assertFalse(virus.checkInformation(twoDex.getPath(), table).getCk());
		ScanAuto.scanType = 4;
		PattenVo master = virus.checkInformation(twoDex.getPath(), table);
		assertTrue(master.getCk());
		assertEquals("[Exploit.Masterkey]com.master", master.getName());
		assertEquals("Trojan.Known", virus.checkInformation(known.getPath(), table).getName());
		// Every archive opened during the test must be closed again, measured by the descriptors
		// still open under the temporary folder.
		assertEquals(0, Samples.openDescriptors(tmp.getRoot()));
	}

	@Test
	public void heuristicMatchesPatternsUnlessWhitelistedOrDuplicateDex() throws Exception {
		ArrayList<PattenVo> patterns = new ArrayList<PattenVo>(Arrays.asList(
				Samples.pattern(2, 3, "SAMPLE_SMS_READ"), Samples.pattern(2, 10, "SAMPLE_SMS_SEND")));
		ArrayList<PattenVo> white = new ArrayList<PattenVo>(Arrays.asList(Samples.pattern(5, 0, "TRUSTED-MAKER")));
		String manifest = "manifest com.sample.app SAMPLE_SMS_READ SAMPLE_SMS_SEND application";
		CheckHeuristic heuristic = new CheckHeuristic(context);

		PattenVo danger = heuristic.checkInformation(context,
				Samples.apk(tmp.getRoot(), "danger.apk", manifest, 1).getPath(), patterns, white);
		assertTrue(danger.getCk());
		assertEquals(2, danger.getVirusSection());
		// The matched patterns carry ids 3 and 10, which give h3 and the text-message wording with
		// no internet or boot part, as HeuristicDesc builds it.
		assertEquals(Status.heuristic1 + Status.h3 + Status.heuristic4, danger.getDescription());

		PattenVo dex = heuristic.checkInformation(context,
				Samples.apk(tmp.getRoot(), "dex.apk", manifest, 2).getPath(), patterns, white);
		// CheckHeuristic reports two classes.dex entries as Exploit.Masterkey without scanType
		// being raised.
		assertEquals("[Exploit.Masterkey]com.sample.app", dex.getName());

		// An APK whose certificate text contains the whitelist entry is not flagged. The
		// duplicate-dex rule below still applies to a whitelisted APK.
		assertFalse(heuristic.checkInformation(context,
				Samples.apk(tmp.getRoot(), "white.apk", manifest, 1, "CERT OF TRUSTED-MAKER").getPath(), patterns, white).getCk());
		PattenVo whiteTwoDex = heuristic.checkInformation(context,
				Samples.apk(tmp.getRoot(), "white2.apk", manifest, 2, "CERT OF TRUSTED-MAKER").getPath(), patterns, white);
		assertEquals("[Exploit.Masterkey]com.sample.app", whiteTwoDex.getName());

		assertFalse(heuristic.checkInformation(context,
				Samples.apk(tmp.getRoot(), "plain.apk", "manifest com.plain application", 1).getPath(), patterns, white).getCk());
		assertEquals("com.sample.app", CheckHeuristic.findPackageNameFromAPK(
				Samples.apk(tmp.getRoot(), "name.apk", manifest, 1).getPath()));
		assertEquals(0, Samples.openDescriptors(tmp.getRoot()));
	}

	@Test
	public void heuristicDescriptionNamesTheKindsAndWhatTheAppDoes() {
		HeuristicDesc both = new HeuristicDesc();
		both.setDesc(new ArrayList<String>(Arrays.asList("1", "6", "8", "9")));
		assertTrue(both.getCk());
		// Kinds are joined with Status.and, and the internet wording comes before the boot
		// wording.
		assertEquals(Status.heuristic1 + Status.h1 + Status.and + Status.h6 + Status.heuristic2 + Status.heuristic3, both.getDesc());

		HeuristicDesc sms = new HeuristicDesc();
		sms.setDesc(new ArrayList<String>(Arrays.asList("5", "10")));
		assertTrue(sms.getCk());
		// The text-message wording appears only because internet is absent; with both ids present,
		// getDesc writes only heuristic2.
		assertEquals(Status.heuristic1 + Status.h5 + Status.heuristic4, sms.getDesc());

		HeuristicDesc infoOnly = new HeuristicDesc();
		infoOnly.setDesc(new ArrayList<String>(Arrays.asList("2", "9")));
		assertFalse(infoOnly.getCk());
		HeuristicDesc internetOnly = new HeuristicDesc();
		internetOnly.setDesc(new ArrayList<String>(Arrays.asList("8")));
		assertFalse(internetOnly.getCk());
	}

	@Test
	public void deleteOnAFileRowRemovesTheFileAndTheRow() throws Exception {
		// setup runs the activity lifecycle, so the list view and its adapter exist.
		ScanDefault screen = Robolectric.buildActivity(ScanDefault.class).setup().get();
		File file = Samples.apk(tmp.getRoot(), "found.apk", "manifest com.found application", 1);
		PattenVo row = new PattenVo();
		row.setName("Trojan.Sample");
		row.setFilePath(file.getPath());
		// No package name is set, so delete takes the file-path branch instead of asking the
		// system to uninstall.
		row.setLocationSection(1);
		ScanDefault.arrayList = new ArrayList<PattenVo>(Arrays.asList(row));
		ScanDefault.showListView();
		ListView list = (ListView) screen.findViewById(R.id.listView);

		list.getAdapter().getView(0, null, list).performClick();
		// Clicking the row builds a DialogUtil, which stores position 0 and the null package name
		// in its static fields.
		assertEquals(0, DialogUtil.id);
		assertNull(DialogUtil.packageName);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
