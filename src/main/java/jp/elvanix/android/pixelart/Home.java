/*
 * Drives the app's start screen. On creation it sizes and places banner ads by screen class and
 * language, updates a daily counter kept in shared preferences, and counts unpurchased new
 * packages from the database for a badge. It then decides whether to ask for a rating and
 * registers for push messages. The preference file named by PREFS_NAME is the shared state:
 * onCreate, afterDays, showLater and doNotShowRateDiag read and write its date strings and flags,
 * and LastPlaying reads the last puzzle saved there. The other public methods are button handlers
 * that open screens or external apps, and back presses go through an exit confirmation.
 */
package jp.elvanix.android.pixelart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.android.gcm.GCMRegistrar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.elvanix.android.pixelart.utils.Common;

public class Home extends Activity {

	private Boolean isInternetPresent = false;
	ConnectionDetector cd;
	private jp.co.imobile.android.AdView comAd;
	private jp.co.imobile.android.AdView comaAd;
	/**
	 * Static, so other classes see it too; onCreate sets it to true on large screens, and nothing
	 * in this class sets it back to false.
	 */
	public static boolean isTablet = false;

	// ArrayList
	private ArrayList<String> pkg_released_date_col_1;
	/**
	 * Filled in parallel from one cursor, so index i in all three lists refers to the same
	 * database row.
	 */
	private ArrayList<String> product_id_col;
	private ArrayList<String> purchased_col;

	// Rate dialog
	private boolean showRate = true;
	/**
	 * Set only when onCreate raises the daily counter, and cleared once showCountIncrease has
	 * shown its toast, so that toast appears at most once per launch.
	 */
	private boolean countIncreased = false;
	private String PREFS_NAME = "MyPrefsFile";

	private DBclass dbc = new DBclass(this);

	/**
	 * Finishes this activity when the positive button is pressed; any other button does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Home.this.finish();
				break;
			}
		}
	};

	// GCM
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Holds a wake lock only while it reads the message extra from the broadcast; it is registered
	 * in registerGCM and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WakeLocker.acquire(getApplicationContext());
			String newMessage = intent.getExtras().getString("message");
			WakeLocker.release();
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Ad height in dp: 100 on tablets, changed to 50 on phones below.
		float ad_area = 100;

		// Portrait
		if (!isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ad_area = 50;
		} else {
			isTablet = true;
		}

		// Height IMOBILE and ADmob
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		m.getDefaultDisplay().getMetrics(metrics);
		// Converts dp to px with rounding, e.g. a phone with density 2.0 gives 2.0 * 50 + 0.5 =
		// 100.5, truncated to 100 px.
		int height = (int) (metrics.density * ad_area + 0.5f);
		// The language name is given in the default locale, so the Japanese name compared below
		// matches when the device language is Japanese.
		String lang_str = Locale.getDefault().getDisplayLanguage();

		// Set Position
		int set_x_op_i_imobile = 45;
		int set_x_op_1_i_imobile = -5;

		// Landscape tablet
		if (getResources().getConfiguration().orientation > Configuration.ORIENTATION_PORTRAIT && isTablet) {
			// Orientation values above portrait mean landscape, so a landscape tablet gets a fixed
			// 70 px height and a lower-ad offset of 70 - 17 = 53.
			height = 70;
			set_x_op_i_imobile = height - 17;
			set_x_op_1_i_imobile = 0;
		}

		// Phone
		if (!isTablet) {
			set_x_op_1_i_imobile = 0;
		}

		// The same lParams object goes to both showComAds and showAds, so the top margin set by
		// the first is still on it when the second adds the lower ad.
		LayoutParams lParams = new LayoutParams(LayoutParams.FILL_PARENT,
				height);
		LayoutParams cParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// Create CommonAd
		showComAds(height, set_x_op_1_i_imobile, lParams, cParams);

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet(getApplicationContext());

		// The lower i-mobile ad is used only for Japanese devices with a connection; every other
		// case loads the AdMob view from the layout.
		if (lang_str.equals("日本語") && isInternetPresent) {
			// Create IMobileAd
			showAds(height, set_x_op_i_imobile, lParams, cParams);
		} else {
			com.google.ads.AdView adView = (com.google.ads.AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		// GetSharePreferences Data
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREFS_NAME, 0);

		// Check Count //
		int check_count = pref.getInt("checkcount", 10);
		// checkcount starts at 10 when absent, and firstTime stays true until the branch below
		// first writes false.
		boolean firstTime = pref.getBoolean("firstTime", true);

		if (!firstTime) {
			// Raises the counter at most once per calendar day, because lastPlayDate is set to
			// today right after and afterDays then stays false until tomorrow. Example: last play
			// yesterday with count 10 stores 11 and today's date.
			if (afterDays("lastPlayDate", 1)) {
				check_count++;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String currentDateandTime = dateFormat.format(new Date());

				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("checkcount", check_count);
				editor.putString("lastPlayDate", currentDateandTime);
				editor.commit();

				countIncreased = true;
			}
		} else {
			// firstTime
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String currentDateandTime = dateFormat.format(new Date());

			SharedPreferences.Editor editor = pref.edit();
			editor.putString("lastPlayDate", currentDateandTime);
			editor.putInt("checkcount", check_count);
			// The first launch only stores today's date and the starting count, with no increase
			// and no toast.
			editor.putBoolean("firstTime", false);
			editor.commit();
		}

		// Load packages from the database
		dbc = new DBclass(this);
		// ArrayList
		pkg_released_date_col_1 = new ArrayList<String>();
		product_id_col = new ArrayList<String>();
		purchased_col = new ArrayList<String>();

		// Columns are read by position: 8 is the release date, 9 the purchased flag and 10 the
		// product id. On any exception the lists keep the rows read so far, and the database is
		// still closed.
		try {
			dbc.open();
			Cursor c = dbc.getAllTitles();

			while (c.moveToNext()) {
				pkg_released_date_col_1.add(c.getString(8));
				product_id_col.add(c.getString(10));
				purchased_col.add(c.getString(9));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbc.close();
		}

		// Show BadgeView
		int count = 0;
		Common cm = new Common();
		// A package counts for the badge only if its purchased flag is "0", Common.NewOrNot
		// accepts its release date, and Common.isFuturePackage does not.
		for (int i = 0; i < pkg_released_date_col_1.size(); i++) {
			if (purchased_col.get(i).equals("0")) {
				String dtStart = pkg_released_date_col_1.get(i);
				if (cm.NewOrNot(dtStart)) {
					if (!cm.isFuturePackage(dtStart))
						count++;
				}
			}
		}
		String pkg_count_h = count + "";

		View target = findViewById(R.id.btn_add_new);
		BadgeView badge = new BadgeView(this, target);

		// With no qualifying packages the badge is created but never shown.
		if (count > 0) {
			badge.setText(pkg_count_h);
			badge.show();
		}

		boolean showRateApp = pref.getBoolean("showRateApp", true);
		boolean afterOneDays = afterDays("lastShowRaterDate", 1);
		boolean afterTwoDays = afterDays("lastShowRaterDate", 2);

		// Within a day of lastShowRaterDate, or with it unset, today is stored and only the
		// counter toast may show. From one day up to under two days only the toast shows. At two
		// days or more the rating dialog shows instead, and each of its choices shows the toast
		// afterwards.
		if (showRateApp) {
			if (afterOneDays) {
				if (afterTwoDays) {
					// Show Dialog
					showDialog();
				} else {
					// Show Count Increase
					showCountIncrease();
				}

			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String currentDateandTime = dateFormat.format(new Date());

				SharedPreferences.Editor editor = pref.edit();
				editor.putString("lastShowRaterDate", currentDateandTime);
				editor.commit();
				// Show Count Increase
				showCountIncrease();
			}
		} else
			// Show Count Increase
			showCountIncrease();

		// Register GCM
		registerGCM();

	} // onCreate

	// Increased Count
	void showCountIncrease() {
		if (countIncreased) {
			Toast toast = Toast.makeText(this,
					R.string.check_count_increased, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			countIncreased = false;
		}
	}

	// Rating dialog
	void showDialog() {
		Resources res = getResources();
		final CharSequence[] items = new CharSequence[] {
				res.getString(R.string.rate_app_yes),
				res.getString(R.string.rate_app_later),
				res.getString(R.string.rate_app_no) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView tv = new TextView(this);
		tv.setText(res.getString(R.string.rate_app_title));
		tv.setBackgroundColor(Color.WHITE);
		tv.setPadding(10, 10, 10, 10);
		builder.setCustomTitle(tv);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The tapped label is matched against each resource string, so the three labels
				// must be distinct for the right branch to run.
				String selectedItem = (String) items[item];
				Resources res = getResources();
				if (selectedItem.equals(res
						.getString(R.string.rate_app_yes))) {
					goToGooglePlay(null);
					// Do not show dialog
					doNotShowRateDiag();
					// Show Count Increase
					showCountIncrease();
				} else if (selectedItem.equals(res
						.getString(R.string.rate_app_later))) {
					// show later
					showLater();
					// Show Count Increase
					showCountIncrease();
				} else if (selectedItem.equals(res
						.getString(R.string.rate_app_no))) {
					// Do not show dialog
					doNotShowRateDiag();
					// Show Count Increase
					showCountIncrease();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		// A tap outside the dialog does not close it.
		alert.setCanceledOnTouchOutside(false);
	}

	// Do not Show Rating
	void doNotShowRateDiag() {
		// Get shared preference
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREFS_NAME, 0);

		// With showRateApp false, onCreate skips the rating checks on every later launch and only
		// the counter toast can show.
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("showRateApp", false);
		editor.commit();
	}

	// Show Later
	void showLater() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDateandTime = dateFormat.format(new Date());

		// Get shared preference
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREFS_NAME, 0);

		SharedPreferences.Editor editor = pref.edit();
		// Resetting lastShowRaterDate to today means the dialog returns only once afterDays
		// reports two days again.
		editor.putString("lastShowRaterDate", currentDateandTime);
		editor.commit();
	}

	// Return bool, if after n days

	private boolean afterDays(String key, int after_n_days) {
		// Both dates go through the same yyyy-MM-dd format, so the time of day drops out and whole
		// days are compared. A missing key defaults to today, which gives false for any positive
		// n. Example: stored yesterday with n = 1 makes the start today's midnight; now is also
		// today's midnight and not before it, so the result is true, while n = 2 gives false.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDateandTime = dateFormat.format(new Date());

		Calendar CalendarNow = Calendar.getInstance();
		try {
			CalendarNow.setTime(dateFormat.parse(currentDateandTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// If the stored string fails to parse, this calendar keeps the current moment before the n
		// days are added.
		Calendar CalendarStart = Calendar.getInstance();
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREFS_NAME, 0);
		String dtStart = pref.getString(key, currentDateandTime);
		try {
			CalendarStart.setTime(dateFormat.parse(dtStart));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		CalendarStart.add(Calendar.DATE, after_n_days);

		boolean isAfter;
		if (CalendarNow.before(CalendarStart)) {
			isAfter = false;
		} else
			isAfter = true;

		return isAfter;
	}

	// Check tablet //
	@SuppressLint("NewApi")
	private boolean isTablet(Context context) {
		// Masks out the screen size bits; both large and xlarge count as a tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}

	public void LastPlaying(View view) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				PREFS_NAME, 0);
		// "0" is the default for every key, so a missing puzzle_id means no puzzle was saved.
		// Otherwise the saved ids and names are passed to GamePlay with fromHome set.
		String puzzle_id_h = pref.getString("puzzle_id", "0");
		String package_id_h = pref.getString("package_id", "0");
		String package_name_en_h = pref.getString("package_name_en", "0");
		String package_name_jp_h = pref.getString("package_name_jp", "0");
		if (!puzzle_id_h.equals("0")) {
			try {
				Intent intent = new Intent(this, GamePlay.class);
				intent.putExtra("puzzle_id", puzzle_id_h);
				intent.putExtra("package_id", package_id_h);
				intent.putExtra("package_name_en", package_name_en_h);
				intent.putExtra("package_name_jp", package_name_jp_h);
				intent.putExtra("fromHome", true);
				startActivity(intent);
			} catch (Exception e) {
				Toast toast = Toast.makeText(this, "There is no last play.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}

		} else {
			Toast toast = Toast
					.makeText(this, "There is no last play.",
							Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void goToInfo(View view) {
		Intent intent = new Intent(this, Info.class);
		startActivity(intent);
	}

	public void goToLetsEnjoy(View view) {
		Intent intent = new Intent(this, LetsEnjoy.class);
		startActivity(intent);
	}

	public void goToAddNew(View view) {
		Intent intent = new Intent(this, AddNew.class);
		startActivity(intent);
	}

	public void goToSetting(View view) {
		Intent intent = new Intent(this, Setting.class);
		startActivity(intent);
	}

	public void goToTechnique(View view) {
		Intent intent = new Intent(this, Technique.class);
		startActivity(intent);
	}

	public void goToFbFanPage(View view) {
		Uri uri = Uri.parse("https://www.facebook.example/fanpage");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	public void goToTwitterFanPage(View view) {
		Uri uri = Uri.parse("https://twitter.example/fanpage");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void goToGooglePlay(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=jp.elvanix.android.pixelart"));
		startActivity(intent);
	}

	public void sendMail(View view) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "dev@mail.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, "Reviews to Pixel Art");
		i.putExtra(Intent.EXTRA_TEXT, "");

		try {
			// The chooser lists apps that handle message/rfc822; with none, startActivity throws
			// ActivityNotFoundException, which is caught below.
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onBackPressed() {
		// Back never closes the screen directly; it always asks for confirmation first.
		showConfirm();
	}

	void showConfirm() {
		Resources res = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(res.getString(R.string.confirm_exit_app))
				.setCancelable(false)
				.setPositiveButton(res.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								// Yes opens the launcher, finishes this activity and ends the
								// whole process with exit code 0; No only closes the dialog.
								Intent setIntent = new Intent(Intent.ACTION_MAIN);
								setIntent.addCategory(Intent.CATEGORY_HOME);
								setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Home.this.startActivity(setIntent);
								Home.this.finish();
								System.runFinalizersOnExit(true);
								System.exit(0);
							}
						})
				.setNegativeButton(res.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in registerGCM, which runs at the end of onCreate.
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}

	// // GCM Function // //
	void registerGCM() {
		String SERVER_URL = "http://server.example/pixelart/android/gcm_server_php/register.php";
		String SENDER_ID = "YOUR_GCM_SENDER_ID";

		checkNotNull(SERVER_URL, "SERVER_URL");
		checkNotNull(SENDER_ID, "SENDER_ID");

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Listens for the display-message action for as long as this activity lives.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device has no GCM registration yet, so GCMRegistrar.register only
		// starts that request here.
		if (regId.equals("")) {
			// Automatically registers application on startup.

			GCMRegistrar.register(this, SENDER_ID);

		} else {
			// Device is already registered on GCM, check server.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				// Try to register again, but not on the UI thread.

				final Context home = this;

				// A device registered with GCM but not yet on the app's server is sent to the
				// server from a background thread, and it is unregistered from GCM if that fails.
				// onPostExecute drops the task reference when it is done.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(home,
								regId);

						if (!registered) {
							GCMRegistrar.unregister(home);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}
				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	/**
	 * Check the object is not null and returns if OK.
	 * 
	 * @throws NullPointerException
	 *             if it is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			// The message comes from the error_config resource with the name filled in.
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	// Show IMobile
	void showComAds(int height, int set_x_op_1_i_imobile,
			LayoutParams lParams, LayoutParams cParams) {
		comAd = jp.co.imobile.android.AdView.create(getApplicationContext(),
				"YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID_1", "YOUR_SPOT_ID_1");

		RelativeLayout adsContainer1 = new RelativeLayout(this);
		// The upper ad sits at topMargin from the top: -5 on portrait tablets and 0 otherwise.
		lParams.topMargin = set_x_op_1_i_imobile;
		adsContainer1.addView(comAd, lParams);
		addContentView(adsContainer1, cParams);

		comAd.start();
	}

	// Show IMobile
	void showAds(int height, int set_x_op_i_imobile, LayoutParams lParams,
			LayoutParams cParams) {
		comaAd = jp.co.imobile.android.AdView.create(getApplicationContext(),
				"YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID_2", "YOUR_SPOT_ID_2");

		// The bottom margin lifts the lower ad off the bottom edge: 45 by default and 53 on
		// landscape tablets. The container's BOTTOM gravity pins it there, laid over the content
		// view.
		lParams.bottomMargin = set_x_op_i_imobile;
		RelativeLayout adsContainer = new RelativeLayout(this);
		adsContainer.addView(comaAd, lParams);
		adsContainer.setGravity(Gravity.BOTTOM);
		addContentView(adsContainer, cParams);

		comaAd.start();
	}

}
