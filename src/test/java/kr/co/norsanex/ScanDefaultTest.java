package kr.co.norsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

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
		Samples.settle();

		long start = System.currentTimeMillis();
		screen.findViewById(R.id.search_button).performClick();
		assertTrue(screen.progressDialog.isShowing());
		Samples.idleUntil(() -> screen.scanning == null, 1200);
		System.out.println("full scan from / took " + (System.currentTimeMillis() - start) / 1000 + " s");

		assertEquals(2, ScanDefault.arrayList.size());
		assertEquals("com.evil", ScanDefault.arrayList.get(0).getPackageName());
		assertEquals(apk.getPath(), ScanDefault.arrayList.get(1).getFilePath());
		assertEquals("Trojan.Sample", ScanDefault.arrayList.get(1).getName());
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(screen.progressDialog.isShowing());
	}
}
