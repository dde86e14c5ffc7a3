/*
 * Builds the settings screen from a preference XML and keeps three entries labelled from stored
 * values: the remaining check count, the check mark style and the font size. onCreate reads where
 * the screen was opened from, sizes a bottom ad banner, picks its network and sets the count
 * suffix in times. onResume runs after it, fills every label and registers for changes, while
 * onPause unregisters, so onSharedPreferenceChanged relabels only while the screen is in front.
 * Back leaves to GamePlay or Home and finishes this screen.
 */
package jp.elvanix.android.pixelart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

@SuppressLint("NewApi")
public class Setting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Its title shows the check count plus the times suffix, read from MyPrefsFile rather than
	 * from the default preferences.
	 */
	private Preference pref_check_count;
	private ListPreference pref_no_painting_mark;
	private ListPreference pref_font_setting;
	/**
	 * True when opened from GamePlay; decides where back returns to.
	 */
	private boolean toGamePlay;
	/**
	 * Ids passed in by GamePlay and handed back unchanged on back; null when the screen is opened
	 * without them.
	 */
	private String puzzle_id;
	private String package_id;
	/**
	 * Suffix after the count, Japanese or English, chosen in onCreate together with the ad network
	 * and read in onResume and the change listener.
	 */
	private String times;
	private jp.co.imobile.android.AdView i_mobile_Ad;
	private AdView adView;
	AsyncTask<Void, Void, Void> mRegisterTask;
	ConnectionDetector cd_h;
	Boolean isInternetPresent_h = false;
	/**
	 * Set only in onCreate, and only ever to true; it shares its name with the static isTablet
	 * check.
	 */
	private boolean isTablet;
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);
		pref_check_count = getPreferenceScreen().findPreference("pref_check_count");

		pref_no_painting_mark = (ListPreference) getPreferenceScreen().findPreference("pref_chooseCheckImage");
		pref_font_setting = (ListPreference) getPreferenceScreen().findPreference("pref_fontSize");

		Intent i = getIntent();
		toGamePlay = i.getBooleanExtra("fromGamePlay", false);
		puzzle_id = i.getStringExtra("puzzle_id");
		package_id = i.getStringExtra("package_id");

		// With false, the defaults from the XML are written only the first time, so later reads of
		// the keys below find stored values.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		cd_h = new ConnectionDetector(getApplicationContext());
		// Checked once here; the result picks the ad network below and is not refreshed later.
		isInternetPresent_h = cd_h.isConnectingToInternet(getApplicationContext());

		int ad_area = 100;
		int ad_height;
		// Phones lock to portrait and get a 50 dp banner; large and larger screens keep 100 dp and
		// any orientation.
		if (!isTablet(getApplicationContext()))
		{
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ad_area = 50;
		}
		else
		{
			isTablet = true;
		}

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		disp.getMetrics(dm);

		// Converts dp to pixels, rounding to nearest: 50 dp at density 2.0 is 100.0, plus 0.5,
		// cast to 100 px; 100 dp at 1.5 gives 150.5, cast to 150 px.
		float px = ad_area * dm.density;
		ad_height = (int) (px + 0.5f);

		// Language name as shown in the default locale, so a Japanese device yields the Japanese
		// word compared below.
		String lang = Locale.getDefault().getDisplayLanguage();

		// This covers landscape tablets. The 70 is used as raw pixels and is not scaled by
		// density.
		if (getResources().getConfiguration().orientation > Configuration.ORIENTATION_PORTRAIT && isTablet)
		{
			ad_height = 70;
		}

		// Japanese users with a connection get i-mobile ads, everyone else AdMob
		if (lang.equals("日本語") && isInternetPresent_h)
		{
			showAds(ad_height);
			times = "回分";
		}
		else
		{
			showAdMobAds(ad_height);
			times = " time(s).";
		}

	}

	/**
	 * True for large and xlarge screen layouts; the size bits are masked out of screenLayout
	 * before comparing.
	 */
	public static boolean isTablet(Context context)
	{
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onBackPressed()
	{

		// Going back to a game starts GamePlay again with the same puzzle, package ids and names.
		// Otherwise an existing Home is brought to the front rather than stacked anew.
		if (toGamePlay)
		{
			// Only these four extras are carried on; any other extra given to this screen is not
			// passed back.
			Intent bPress = new Intent(getApplicationContext(), GamePlay.class);
			bPress.putExtra("puzzle_id", puzzle_id);
			bPress.putExtra("package_id", package_id);
			bPress.putExtra("package_name_en", getIntent().getStringExtra("package_name_en"));
			bPress.putExtra("package_name_jp", getIntent().getStringExtra("package_name_jp"));
			startActivity(bPress);
		}
		else
		{
			Intent bPress = new Intent(getApplicationContext(), Home.class);
			bPress.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(bPress);
		}
		// Finishes in both branches, so this screen is not left under the one just started.
		finish();
	}

	/**
	 * Adds an i-mobile banner of ad_height px pinned to the bottom of a full-size RelativeLayout
	 * laid over the preference list, then starts it.
	 */
	void showAds(int ad_height)
	{
		i_mobile_Ad = jp.co.imobile.android.AdView.create(getApplicationContext(), "IMOBILE_PUBLISHER_ID", "IMOBILE_MEDIA_ID", "IMOBILE_SPOT_ID");

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ad_height);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isTablet)
		{
			// The negative margin pushes the banner 3 px past the bottom edge in tablet portrait.
			params.bottomMargin = -3;
		}
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout rl = new RelativeLayout(this);
		rl.addView(i_mobile_Ad, params);
		rl.setGravity(Gravity.BOTTOM);
		// addContentView layers the overlay on top of the list rather than replacing it, so the
		// banner can cover the last rows.
		addContentView(rl, params1);
		i_mobile_Ad.start();

	}

	/**
	 * Same bottom overlay as showAds, but with an AdMob smart banner and a 6 px overhang in tablet
	 * portrait; loadAd fetches the first ad.
	 */
	void showAdMobAds(int ad_height)
	{
		adView = new AdView(this, AdSize.SMART_BANNER, "ADMOB_PUBLISHER_ID");

		RelativeLayout.LayoutParams new_params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ad_height);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isTablet)
		{
			new_params.bottomMargin = -6;
		}
		RelativeLayout.LayoutParams new_params1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout rl = new RelativeLayout(this);

		rl.addView(adView, new_params);
		rl.setGravity(Gravity.BOTTOM);
		addContentView(rl, new_params1);
		adView.loadAd(new AdRequest());

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{

		// The keys are tested one by one; any other key changes nothing.
		if (key.equals("checkcount"))
		{
			SharedPreferences checkPrefs = getApplicationContext().getSharedPreferences("MyPrefsFile", 0);
			// The count falls back to 10 when MyPrefsFile has none; a stored 7 reads as the
			// prompt, a space, 7 and the suffix.
			pref_check_count.setTitle(getString(R.string.pref_you_can_check) + " " + checkPrefs.getInt("checkcount", 10) + times);
		}
		if (key.equals("pref_chooseCheckImage"))
		{

			String nameCheck = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_chooseCheckImage", "dot");
			// Any stored value other than dot shows the slash label.
			if (("dot").equals(nameCheck))
			{

				pref_no_painting_mark.setSummary(getString(R.string.dot));
			}
			else
			{
				pref_no_painting_mark.setSummary(getString(R.string.slash));
			}
		}
		if (key.equals("pref_fontSize"))
		{

			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String fontSize = sPrefs.getString("pref_fontSize", "1");

			// Only 1, 2 and 3 are mapped; another value leaves the summary as it was.
			if (("1").equals(fontSize))
			{

				pref_font_setting.setSummary(getString(R.string.small));
			}
			else if (("2").equals(fontSize))
			{

				pref_font_setting.setSummary(getString(R.string.medium));
			}
			else if (("3").equals(fontSize))
			{

				pref_font_setting.setSummary(getString(R.string.large));

			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Fills the same labels as the change listener, since changes made while paused are not
		// heard.
		SharedPreferences checkPrefs = getApplicationContext().getSharedPreferences("MyPrefsFile", 0);
		pref_check_count.setTitle(getString(R.string.pref_you_can_check) + " " + checkPrefs.getInt("checkcount", 10) + times);

		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String nameCheck = sPrefs.getString("pref_chooseCheckImage", "dot");

		if (("dot").equals(nameCheck))
		{

			pref_no_painting_mark.setSummary(getString(R.string.dot));
		}
		else
		{
			pref_no_painting_mark.setSummary(getString(R.string.slash));
		}
		String fontSize = sPrefs.getString("pref_fontSize", "1");

		if (("1").equals(fontSize))
		{

			pref_font_setting.setSummary(getString(R.string.small));
		}
		else if (("2").equals(fontSize))
		{

			pref_font_setting.setSummary(getString(R.string.medium));
		}
		else if (("3").equals(fontSize))
		{

			pref_font_setting.setSummary(getString(R.string.large));

		}

		// Registered last, after every label is set; it is paired with the unregister in onPause,
		// so the listener is held only while the screen is resumed.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
}
