package jp.elvanix.android.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.co.galvetia.appc.sdk.android.AppCTest;
import jp.co.galvetia.appc.sdk.android.FloatContents;
import jp.co.galvetia.appc.sdk.android.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Technique, Info, SuccessMain and the appC screens. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Captured when the test instance is created, which is before any test changes the locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// Restores the locale after each test, because assertPages leaves it set to Japan.
		Locale.setDefault(locale);
	}

	/** Starts the screen and checks the page that its WebView loaded, which the app's assets must hold. */
	private static void assertPage(Class<? extends Activity> screen, int webViewId, String page) throws Exception {
		// A new activity is built on each call, so it sees the locale and network state set just
		// before.
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		assertEquals("file:///android_asset/" + page,
				shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl());
		// open() throws if the asset is missing, and available() > 0 rejects an empty file.
		assertTrue(activity.getAssets().open(page).available() > 0);
	}

	/** English, then Japanese online, then Japanese offline, which keeps the Japanese page. */
	private static void assertPages(Class<? extends Activity> screen, int webViewId, String page) throws Exception {
		// The first check runs under the locale the test started with, and the screen must pick
		// English under it.
		assertPage(screen, webViewId, "en/" + page);
		Locale.setDefault(Locale.JAPAN);
		assertPage(screen, webViewId, "ja/" + page);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the device is offline, and the screen must still load the
		// Japanese page.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertPage(screen, webViewId, "ja/" + page);
	}

	@Test
	public void techniqueLoadsTheUsagePageOfTheLanguage() throws Exception {
		assertPages(Technique.class, R.id.webview_technique, "using.html");
	}

	@Test
	public void infoLoadsTheInfoPageOfTheLanguage() throws Exception {
		assertPages(Info.class, R.id.webview_info, "info.html");
	}

	@Test
	public void successMainClosesOnBackWhenNoAdIsShown() {
		SuccessMain activity = Robolectric.buildActivity(SuccessMain.class).setup().get();
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	private static WebViewActivity appCPage(Intent intent) {
		// Points the caller's intent at WebViewActivity so that its extras, and pr_type "3", reach
		// that screen.
		intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		return Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("pr_type", "3")).setup().get();
	}

	private static WebView webView(Activity activity) {
		// The WebView is expected to be the first child of the content view, because the activity
		// builds its layout in code.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void appCDetailPageLoadsItsUrlAndItsJavaScriptReachesTheSdk() {
		WebViewActivity activity = appCPage(new Intent().putExtra("type", "detail").putExtra("ad_apps_id", "77"));
		WebView web = webView(activity);
		// The ad id "77" becomes part of the path, and version and pr_type go into the query.
		assertEquals("https://android.giveapp.jp/PrDetailTest/77/?media_pn=jp.elvanix.android.pixelart&version=2.2&pr_type=3",
				shadowOf(web).getLastLoadedUrl());

		// The object registered under the JavaScript name "SDK" is the activity itself.
		WebViewActivity sdk = (WebViewActivity) shadowOf(web).getJavascriptInterface("SDK");
		sdk.registCpiByStaffReview("com.example.game", "market://details?id=com.example.game");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.game", market.getDataString());

		sdk.DisplayAgreement();
		shadowOf(Looper.getMainLooper()).idle();
		// idle() lets the agreement dialog that was posted to the looper appear before the check.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void appCListPageLoadsItsUrlAndTellsInstalledApps() {
		WebViewActivity activity = appCPage(new Intent().putExtra("type", "list"));
		WebView web = webView(activity);
		// Unlike the detail page, the list page sends version 2.2.2 and adds the utm tracking
		// parameters.
		assertEquals("https://android.giveapp.jp/PrDetailTest/?media_pn=jp.elvanix.android.pixelart&version=2.2.2&pr_type=3"
				+ "&utm_source=appc&utm_medium=android&utm_term=3&utm_content=textlink&utm_campaign=appc2.2.2",
				shadowOf(web).getLastLoadedUrl());

		WebViewActivity sdk = (WebViewActivity) shadowOf(web).getJavascriptInterface("SDK");
		// The app's own package counts as installed under Robolectric, so "1" means installed and
		// "0" means not.
		assertEquals("1", sdk.checkInstalledApps("jp.elvanix.android.pixelart"));
		assertEquals("0", sdk.checkInstalledApps("com.example.missing"));

		// a page link over cleartext leaves the page with the SDK's JavaScript for the browser
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An https link stays in the WebView (false). An http link is handed on as an ACTION_VIEW
		// intent with the same URL (true).
		assertFalse(client.shouldOverrideUrlLoading(web, "https://android.giveapp.jp/PrDetailTest/"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://android.giveapp.jp/PrDetailTest/"));
		assertEquals("http://android.giveapp.jp/PrDetailTest/", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void appCTestAddsItsButtonsAndMarquee() {
		AppCTest activity = Robolectric.buildActivity(AppCTest.class).setup().get();
		// The layout is found by the id that AppCTest gives it, R.string.title_activity_setting.
		LinearLayout ll = (LinearLayout) activity.findViewById(R.string.title_activity_setting);
		int n = ll.getChildCount();
		Button dialog = (Button) ll.getChildAt(n - 3);
		Button cutIn = (Button) ll.getChildAt(n - 2);
		assertFalse(ll.getChildAt(n - 1) instanceof Button);

		dialog.performClick();
		assertEquals(FloatContents.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		cutIn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cut-in must leave the activity open.
		assertFalse(activity.isFinishing());
	}
}
