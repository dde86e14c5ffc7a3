/*
 * Shows the how-to HTML page from app assets in a WebView with a bottom ad. The page follows the
 * device language, and the ad network follows the language and the connection. Japanese with a
 * connection gets the Japanese page and an i-mobile banner laid over the content; in every other
 * case the page matches the language and the AdMob view from the layout loads an ad. Phones are
 * locked to portrait.
 */
package jp.elvanix.android.pixelart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;

import java.util.Locale;

import jp.co.imobile.android.AdView;

@SuppressLint({ "NewApi", "SimpleDateFormat", "ShowToast" })
public class Technique extends Activity
{
	private jp.co.imobile.android.AdView i_mobile_Ad;
	ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	// Set only when the screen is large or bigger; showAds reads it for the tablet portrait
	// margin.
	private boolean isTablet;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technique);

		int ad_area = 100;
		int ad_height;
		if(!isTablet(getApplicationContext()))
		{
			setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The banner is 50 dp on phones and 100 dp on tablets before conversion to pixels.
			ad_area = 50;
		}
		else
		{
			isTablet = true;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm =(WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		disp.getMetrics(dm);

		float px = ad_area * dm.density; 
		// Rounds to the nearest pixel: 100 dp at density 1.5 is 150.5, cast to 150.
		ad_height = (int)(px + 0.5f);

		String lang = Locale.getDefault().getDisplayLanguage();
		
		// Landscape tablets use a fixed 70 px that is not scaled by density; only the i-mobile
		// path uses ad_height.
		if (getResources().getConfiguration().orientation > Configuration.ORIENTATION_PORTRAIT && isTablet) {
			ad_height = 70;
		}
		
		
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet(getApplicationContext());
		// Japanese users with a connection get the Japanese page and i-mobile ads
		if(lang.equals("日本語") && isInternetPresent)
		{
			WebView webView = (WebView)findViewById( R.id.webview_technique );
	 		webView.loadUrl( "file:///android_asset/ja/using.html" );
	 		
			showAds(ad_height);
		}
		else
		{
			WebView webView = (WebView)findViewById( R.id.webview_technique );
			// Japanese users without a connection still get the Japanese page; only the ad
			// changes.
			webView.loadUrl( lang.equals("日本語") ? "file:///android_asset/ja/using.html" : "file:///android_asset/en/using.html" );
			
			// The AdMob view must exist in activity_technique with id adView; it keeps its layout
			// size, not ad_height.
			com.google.ads.AdView adView = (com.google.ads.AdView) findViewById(R.id.adView);
    		adView.loadAd(new AdRequest());
		}
	}
	// True for large and xlarge screen layouts.
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.activity_technique, menu);
		return true;
	}

	
	// Overlays a full-size RelativeLayout holding the banner at its bottom, so the WebView stays
	// beneath it and its last lines may be covered.
	void showAds(int ad_height) {
		i_mobile_Ad = jp.co.imobile.android.AdView.create(getApplicationContext(), "IMOBILE_PUBLISHER_ID","IMOBILE_MEDIA_ID","IMOBILE_SPOT_ID");

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				ad_height); 
		// In portrait the tablet banner is nudged 3 px below the bottom edge.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isTablet)
		{
			params.bottomMargin = -3;
		}
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		RelativeLayout rl = new RelativeLayout(this);
		rl.addView(i_mobile_Ad, params);
		rl.setGravity(Gravity.BOTTOM);
		addContentView(rl, params1);
		i_mobile_Ad.start();
	}
}
