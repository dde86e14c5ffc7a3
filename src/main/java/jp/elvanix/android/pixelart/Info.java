/*
 * Shows a local HTML info page and one banner ad, choosing both by device language and connection.
 * onCreate locks phones to portrait and computes the ad height from screen density. It then either
 * loads the Japanese page with an i-mobile banner placed by showAds, or loads the page for the
 * language with the AdMob view from the layout.
 */
package jp.elvanix.android.pixelart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.ads.AdRequest;

import java.util.Locale;

public class Info extends Activity {

	private jp.co.imobile.android.AdView i_mobile_Ad;
	private Boolean isInternetPresent = false;
	ConnectionDetector cd;
	private boolean isTablet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		float ad_area = 100;

		// Portrait
		if (!isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ad_area = 50;
		} else {
			isTablet = true;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		m.getDefaultDisplay().getMetrics(metrics);
		// Converts dp to px with rounding: 100 dp on tablets and 50 on phones, e.g. density 1.5 on
		// a tablet gives 150.5, truncated to 150.
		int height = (int) (metrics.density * ad_area + 0.5f);

		// Check laguage
		String name = Locale.getDefault().getDisplayLanguage();

		if (getResources().getConfiguration().orientation > Configuration.ORIENTATION_PORTRAIT
				&& isTablet) {
			// Landscape tablets override the computed height with a fixed 70 px.
			height = 70;
		}

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet(getApplicationContext());

		// Load info page and ads by language
		if (name.equals("日本語") && isInternetPresent) {
			WebView webview = (WebView) findViewById(R.id.webview_info);
			// load file html
			webview.loadUrl("file:///android_asset/ja/info.html");

			showAds(height);
		} else {
			WebView webview = (WebView) findViewById(R.id.webview_info);
			// load file html
			webview.loadUrl(name.equals("日本語") ? "file:///android_asset/ja/info.html" : "file:///android_asset/en/info.html");

			com.google.ads.AdView adView = (com.google.ads.AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}
	}

	@SuppressLint("NewApi")
	public static boolean isTablet(Context context) {
		// Static, and it reads only the screen size bits, so large and xlarge screens both count
		// as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_info, menu);
		return true;
	}

	// Show Imobile
	void showAds(int height) {
		i_mobile_Ad = jp.co.imobile.android.AdView.create(
				getApplicationContext(), "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID_2", "YOUR_SPOT_ID_2");
		LayoutParams adsParamsI = new LayoutParams(LayoutParams.FILL_PARENT,
				height);

		// Only portrait tablets get the -3 px bottom offset.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& isTablet) {
			adsParamsI.bottomMargin = -3;
		}

		LayoutParams cParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		RelativeLayout adsContainer = new RelativeLayout(this);
		// The full-size container with BOTTOM gravity keeps the banner at the bottom, laid over
		// the content view.
		adsContainer.addView(i_mobile_Ad, adsParamsI);
		adsContainer.setGravity(Gravity.BOTTOM);
		addContentView(adsContainer, cParams);
		i_mobile_Ad.start();
	}

}
