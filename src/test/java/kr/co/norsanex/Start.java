/*
 * Launches one activity on demand, as Android would, from the activity, extras and data system
 * properties. It settles its background work five times, then prints the visible view tree, the
 * latest dialog if still showing, the latest toast, the next started intent and the result extras.
 * Finally it draws the decor view into target/screen.png. print recurses through view groups and
 * skips each view that isn't visible, along with all its children.
 */
package kr.co.norsanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): starts one activity as Android would, with -Dactivity, -Dextras
 * (KEY=VALUE,KEY=VALUE) and -Ddata (a data URI), lets its background work end, prints what the
 * screen shows and saves a screenshot to target/screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Class<?> cls = Class.forName(System.getProperty("activity", "kr.co.norsanex.ScanDefault"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Extras are split on commas and then at the first '=', so a value may itself contain '='.
		// Items without '=' are ignored, and every value is put as a String.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		// A data URI is set only when the property is present and not empty.
		if (!System.getProperty("data", "").isEmpty()) {
			intent.setData(Uri.parse(System.getProperty("data")));
		}
		// The raw Class cast is needed because the class is chosen only at run time.
		Activity activity = (Activity) Robolectric.buildActivity((Class) cls, intent).setup().get();
		// Each settle waits for the tasks queued so far and runs what they posted. Several rounds
		// cover chains such as a pattern update that queues a scan.
		for (int i = 0; i < 5; i++) {
			Samples.settle();
		}

		System.out.println("== " + cls.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("== started: " + next);
		}
		Intent result = shadowOf(activity).getResultIntent();
		if (result != null && result.getExtras() != null) {
			System.out.println("== result: " + result.getExtras());
		}

		View root = activity.getWindow().getDecorView();
		// Both sides are at least 1 pixel, because Bitmap.createBitmap rejects a width or height
		// of 0, and the decor view may not have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screen.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("== screenshot: " + out.getAbsolutePath());
	}

	static void print(View view, String indent) {
		// A view that isn't VISIBLE, whether INVISIBLE or GONE, is skipped together with all its
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and disabled views are marked.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
					+ (view.isEnabled() ? "" : " (disabled)"));
		}
		if (view instanceof AdapterView) {
			System.out.println(indent + "list: " + ((AdapterView<?>) view).getCount() + " rows");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
