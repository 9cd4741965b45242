/*
 * Tests the activities of the web part that links open. Each link first goes through
 * resolveActivity, so the manifest's intent filters are checked before the activity is built.
 * grantAll stores preview consent through AppUtil and allows overlays through ShadowSettings.
 * Without them the hosts start PermissionActivity for a result; with them they go on to the
 * licence check, which refuses the key here, shows a toast, finishes, and leaves
 * VGuardManager.getInstance() null. Other tests cover ParamUtil's parsing, the info screen,
 * PermissionActivity's two pages, the restart receiver and the helper screens.
 */
package kr.co.norsanex.vguardweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import kr.co.sdk.vguard2.VGuardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The web part: hosts opened by a data URI, consent and overlay permission, info and helper screens. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * These are the toast texts expected for a refused key and for a missing key, compared
	 * exactly.
	 */
	static final String INVALID = "비 정상적인 라이선스 키 사용이 확인되어, V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
	static final String NO_KEY = "라이선스 키를 찾을 수 없어, V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";

	Application app = RuntimeEnvironment.getApplication();

	/** The intent Android builds for a link: the manifest's intent-filter picks the activity. */
	Intent link(String uri, Class<? extends Activity> expected) {
		// BROWSABLE is the category a link from a browser carries, and the intent filters must
		// accept it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(expected.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// After resolving, the class is set explicitly, so the built activity is exactly the one
		// the filter chose.
		return intent.setClassName(app, expected.getName());
	}

	void grantAll() {
		AppUtil.setPreviewAccepted(app, true);
		ShadowSettings.setCanDrawOverlays(true);
	}

	@Test
	public void webScanHostAsksForPermissionThenTheLicenceIsRefused() {
		Intent intent = link("vguardweb://scan?inc=KEY123&LimitTime=30", Web_VGScaning_AndroidHost.class);
		Web_VGScaning_AndroidHost host = Robolectric.buildActivity(Web_VGScaning_AndroidHost.class, intent).setup().get();
		// The key and the other query parameters are stored statically in VGuardManager and
		// ParamStore before any permission step.
		assertEquals("KEY123", VGuardManager.incKey);
		assertEquals("30", ParamStore.params.get("LimitTime"));
		ShadowActivity.IntentForResult permission = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(PermissionActivity.class.getName(), permission.intent.getComponent().getClassName());
		assertEquals(3, permission.requestCode);
		// Cancelling the permission screen while nothing is granted finishes the host.
		shadowOf(host).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
		assertTrue(host.isFinishing());

		grantAll();
		// The same link with everything granted reaches the licence check, and KEY123 is refused
		// there.
		Web_VGScaning_AndroidHost licensed = Robolectric.buildActivity(Web_VGScaning_AndroidHost.class, intent).setup().get();
		assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
		assertTrue(licensed.isFinishing());
		assertNull(VGuardManager.getInstance());
	}

	@Test
	public void nonUiScanForwardsToItsHostWhichShowsThePopupAndIsRefused() {
		Intent intent = link("vguardnonui://scan?inc=KEY123", Web_VGScaning_NonUI.class);
		// The NonUI link lands on a screen that forwards the same data to
		// Web_VGScaning_NonUI_AndroidHost and then finishes.
		Web_VGScaning_NonUI trampoline = Robolectric.buildActivity(Web_VGScaning_NonUI.class, intent).setup().get();
		assertTrue(trampoline.isFinishing());
		Intent forwarded = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(Web_VGScaning_NonUI_AndroidHost.class.getName(), forwarded.getComponent().getClassName());
		assertEquals(intent.getData(), forwarded.getData());

		Web_VGScaning_NonUI_AndroidHost host = Robolectric.buildActivity(Web_VGScaning_NonUI_AndroidHost.class, forwarded).setup().get();
		// The non-UI host shows an image-only toast and switches VGuardManager into nonUiMode.
		assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);
		assertTrue(VGuardManager.nonUiMode);
		ShadowActivity.IntentForResult permission = shadowOf(host).getNextStartedActivityForResult();
		assertTrue(permission.intent.getBooleanExtra("callPermissionCk", false));
		// Permissions are granted before a RESULT_CANCELED answer, and the host still goes on to
		// the licence check. It therefore checks the permissions again instead of relying on the
		// result code.
		grantAll();
		shadowOf(host).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
		assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
		assertTrue(host.isFinishing());
	}

	@Test
	public void infoScreenShowsVersionsAndForwardsTheLinkOnceAllowed() {
		// The info screen reads the pattern version from the same preference that the pattern
		// update uses.
		app.getSharedPreferences("pref", 0).edit().putInt("PATTERN_VERSION", 7).commit();
		Intent intent = link("vguardinfo://info?inc=KEY123", InfoActivity.class);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		assertEquals("앱 버전 : 1.5.20141103", ((TextView) info.findViewById(R.id.txtAppVersion)).getText().toString());
		assertEquals("패턴 버전 : 7", ((TextView) info.findViewById(R.id.txtPatternVersion)).getText().toString());
		ShadowActivity.IntentForResult permission = shadowOf(info).getNextStartedActivityForResult();
		// The info screen asks for permissions with request code 7441.
		assertEquals(7441, permission.requestCode);

		// Only overlays are allowed here. Even with a cancelled result, the info screen then
		// forwards the link to the web scan host and finishes.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(info).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
		Intent forwarded = shadowOf(info).getNextStartedActivity();
		assertEquals(Web_VGScaning_AndroidHost.class.getName(), forwarded.getComponent().getClassName());
		assertEquals(intent.getData(), forwarded.getData());
		assertTrue(info.isFinishing());

		// Opened without a link, the info screen stays open until Exit is clicked.
		InfoActivity plain = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertFalse(plain.isFinishing());
		plain.findViewById(R.id.exit_button).performClick();
		assertTrue(plain.isFinishing());
	}

	@Test
	public void permissionScreenStoresConsentThenLeadsToOverlaySettings() {
		ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
		PermissionActivity screen = controller.get();
		// The consent page shows first while preview consent isn't stored, and the overlay page
		// stays hidden until it is.
		View preview = screen.findViewById(R.id.previewPermLayout), overlay = screen.findViewById(R.id.overlayPermLayout);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(View.GONE, overlay.getVisibility());
		screen.findViewById(R.id.permission_textview_accept).performClick();
		assertTrue(AppUtil.isPreviewAccepted(app));
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// On the overlay page the same accept view asks for confirmation. Confirming opens the
		// overlay settings for this package.
		screen.findViewById(R.id.permission_textview_accept).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		// Coming back with overlays still not allowed gives a toast naming that setting, and the
		// screen finishes.
		controller.pause().resume();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("다른 앱 위에 그리기"));
		assertTrue(screen.isFinishing());

		// consent given: the overlay page first; Cancel closes with the warning
		PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.overlayPermLayout).getVisibility());
		again.findViewById(R.id.permission_textview_accept).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());

		// With consent stored and overlays allowed, accept just finishes, and
		// VGuardUtil.checkPermission reports true.
		ShadowSettings.setCanDrawOverlays(true);
		PermissionActivity allowed = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		allowed.findViewById(R.id.permission_textview_accept).performClick();
		assertTrue(allowed.isFinishing());
		assertTrue(VGuardUtil.checkPermission(app));
	}

	@Test
	public void sdkRestartReceiverStartsNothingWhileTheLicenceIsRefused() throws Exception {
		// Even with an empty intent and its queued work settled, the refused licence means no
		// service, instance or toast appears.
		new ReOperateServiceReceiver().onReceive(app, new Intent());
		kr.co.norsanex.Samples.settle();
		assertNull(VGuardManager.getInstance());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void keepAliveStaysOnlyWithItsExtraAndInstallCheckCloses() {
		// The keep-alive screen stays open only when callEmptyActivity is "SDK", and finishes at
		// once without it. VGInstallCheck always finishes at once here.
		assertFalse(Robolectric.buildActivity(ForReOperationActivity.class,
				new Intent().putExtra("callEmptyActivity", "SDK")).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(ForReOperationActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(VGInstallCheck.class).setup().get().isFinishing());
	}

	@Test
	public void parametersAreReadWithOrWithoutAQuestionMarkAndAMissingKeyIsRefusedAsSuch() {
		// parseParams reads what follows the '?' or a plain query string. An empty value stays "",
		// and a missing key gives null.
		HashMap<String, String> withQuery = ParamUtil.parseParams("scan?inc=A1&LimitTime=30");
		assertEquals("A1", withQuery.get("inc"));
		assertEquals("30", withQuery.get("LimitTime"));
		HashMap<String, String> plain = ParamUtil.parseParams("inc=B2&x=");
		assertEquals("B2", plain.get("inc"));
		assertEquals("", plain.get("x"));
		assertNull(ParamUtil.parseParams("LimitTime=30").get("inc"));

		grantAll();
		Intent intent = link("vguardweb://scan?LimitTime=30", Web_VGScaning_AndroidHost.class);
		Web_VGScaning_AndroidHost host = Robolectric.buildActivity(Web_VGScaning_AndroidHost.class, intent).setup().get();
		// A link without inc leaves an empty incKey, and the host reports the missing-key toast
		// rather than the invalid-key one.
		assertEquals("", VGuardManager.incKey);
		assertEquals(NO_KEY, ShadowToast.getTextOfLatestToast());
		assertTrue(host.isFinishing());
	}
}
