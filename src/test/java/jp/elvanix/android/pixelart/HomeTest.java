/*
 * Checks the splash and home screens: the splash delay, the new-package badge, the daily check
 * count, the rate dialog and its three answers, what each button opens, the exit question and GCM
 * registration. startHome builds Home and runs its posted work. Tests set MyPrefsFile values or
 * package rows before calling it, because Home reads them while starting. Dates are written
 * through day, so they match the yyyy-MM-dd strings Home stores.
 */
package jp.elvanix.android.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final String server = TestServer.ensureStarted();

	/**
	 * Today shifted by offset days, in the yyyy-MM-dd form that stored dates are compared in.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("MyPrefsFile", 0);
	}

	private Home startHome() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void splashOpensHomeAfterTwoSeconds() throws Exception {
		long start = System.currentTimeMillis();
		SplashHome splash = Robolectric.buildActivity(SplashHome.class).setup().get();
		Intent next = null;
		// Polls every 20 ms, for up to 8 seconds, until the splash has both started Home and
		// finished.
		while ((next == null || !splash.isFinishing()) && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(20);
			if (next == null)
				next = shadowOf(splash).getNextStartedActivity();
		}
		// The splash waits at least two seconds before moving on.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// a splash left before its time opens nothing
		Robolectric.buildActivity(SplashHome.class).setup().pause().stop().destroy();
		Thread.sleep(2500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void badgeCountsNewUnboughtPackagesOnly() {
		// The five packages differ in age (3, 10 and 40 days back, 5 days ahead) and in being FREE
		// or a product id; the badge counts 2 of them.
		TestPuzzles.addPackage(context, "1", "pkg.one", day(-3), 2);
		TestPuzzles.addPackage(context, "2", "pkg.two", day(-10), 2);
		TestPuzzles.addPackage(context, "3", "FREE", day(-3), 2);
		TestPuzzles.addPackage(context, "4", "pkg.four", day(-40), 2);
		TestPuzzles.addPackage(context, "5", "pkg.five", day(5), 2);
		Home home = startHome();
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.btn_add_new).getParent();
		// The badge is the second child of the button's parent frame.
		TextView badge = (TextView) frame.getChildAt(1);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void noBadgeWithoutNewPackages() {
		TestPuzzles.addPackage(context, "4", "pkg.four", day(-40), 2);
		Home home = startHome();
		// Without new packages the button sits directly in childLayout2, with no badge frame
		// around it.
		assertTrue(home.findViewById(R.id.btn_add_new).getParent() == home.findViewById(R.id.childLayout2));
	}

	@Test
	public void checkCountRisesOnceADayWithToast() {
		// The last play was yesterday, so the first start today adds one check (3 to 4) and stores
		// today's date.
		prefs().edit().putBoolean("firstTime", false).putString("lastPlayDate", day(-1)).putInt("checkcount", 3).commit();
		startHome();
		assertEquals(4, prefs().getInt("checkcount", 0));
		assertEquals(day(0), prefs().getString("lastPlayDate", ""));
		assertEquals(context.getString(R.string.check_count_increased), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// A second start on the same day adds nothing and shows no toast.
		startHome();
		assertEquals(4, prefs().getInt("checkcount", 0));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void firstStartStoresTheCountAndNoRateDialog() {
		// An empty MyPrefsFile counts as a first start: 10 checks, today as the last rate date,
		// and no rate dialog.
		startHome();
		assertFalse(prefs().getBoolean("firstTime", true));
		assertEquals(10, prefs().getInt("checkcount", 0));
		assertEquals(day(0), prefs().getString("lastShowRaterDate", ""));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private AlertDialog rateDialog() {
		// Two days since the last rate dialog is enough for Home to show it again.
		prefs().edit().putString("lastShowRaterDate", day(-2)).commit();
		startHome();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void rateDialogAfterTwoDaysAndItsAnswers() {
		// One day is not enough.
		prefs().edit().putString("lastShowRaterDate", day(-1)).commit();
		startHome();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Item 1 postpones: the date resets to today and the dialog stays enabled; rateDialog then
		// sets the date back two days again.
		shadowOf(rateDialog()).clickOnItem(1);
		assertEquals(day(0), prefs().getString("lastShowRaterDate", ""));
		assertTrue(prefs().getBoolean("showRateApp", true));

		// Item 2 turns the dialog off.
		shadowOf(rateDialog()).clickOnItem(2);
		assertFalse(prefs().getBoolean("showRateApp", true));

		prefs().edit().putBoolean("showRateApp", true).commit();
		AlertDialog dialog = rateDialog();
		// Item 0 also turns it off and opens this app's store page.
		shadowOf(dialog).clickOnItem(0);
		assertFalse(prefs().getBoolean("showRateApp", true));
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=jp.elvanix.android.pixelart", market.getDataString());
	}

	@Test
	public void buttonsOpenTheirScreensAndLinks() {
		Home home = startHome();
		int[] buttons = { R.id.btn_lets_enjoy, R.id.btn_add_new, R.id.btn_setting, R.id.btn_technique, R.id.info_btn };
		Class<?>[] screens = { LetsEnjoy.class, AddNew.class, Setting.class, Technique.class, Info.class };
		// The buttons and screens arrays are paired by index.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		home.findViewById(R.id.btn_fb).performClick();
		assertEquals("https://www.facebook.example/fanpage", shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.btn_twitter).performClick();
		assertEquals("https://twitter.example/fanpage", shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.btn_reviews).performClick();
		assertEquals("market://details?id=jp.elvanix.android.pixelart", shadowOf(home).getNextStartedActivity().getDataString());
		// Mail goes through a chooser that wraps an rfc822 message intent.
		home.findViewById(R.id.btn_send_mail).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void backAsksBeforeLeaving() {
		Home home = startHome();
		home.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.confirm_exit_app), shadowOf(confirm).getMessage().toString());
		// The negative answer closes the dialog and keeps Home open.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void firstStartRegistersWithGcmAndALaterStartHandsTheIdToTheServer() throws Exception {
		ActivityController<Home> first = Robolectric.buildActivity(Home.class).setup();
		// The first start leaves a GCM registration id that has not yet been handed to the server.
		String regId = GCMRegistrar.getRegistrationId(context);
		assertFalse(regId.isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(context));
		// a closed Home no longer listens for messages
		first.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE")));

		startHome();
		// Waits up to 200 × 25 ms = 5 seconds for the second start to report the id to the server.
		for (int i = 0; i < 200 && !GCMRegistrar.isRegisteredOnServer(context); i++) {
			Thread.sleep(25);
		}
		assertTrue(GCMRegistrar.isRegisteredOnServer(context));
		assertTrue(GameServer.registrations().contains(regId));
	}
}
