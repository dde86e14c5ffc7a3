/*
 * Shows a splash layout for two seconds of foreground time, then opens Home and finishes. A worker
 * thread advances ms in 100 ms steps while paused is false. onPause and onResume toggle that flag,
 * and onDestroy clears splashActive so the loop ends without opening Home.
 */
package jp.elvanix.android.pixelart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

public class SplashHome extends Activity {

	private long ms=0;
	/**
	 * Twenty unpaused ticks of 100 ms reach this limit; time spent paused is not counted.
	 */
	private long splashTime=2000;
	/**
	 * volatile because the UI thread writes these flags and the worker thread reads them.
	 */
	private volatile boolean splashActive = true;
	private volatile boolean paused=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!isTablet(getApplicationContext()))
		{
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	
		setContentView(R.layout.activity_splash_home);
		 Thread mythread = new Thread() {
				@Override
				public void run() {
					try {
						while (splashActive && ms < splashTime) {
							if (!paused)
								ms = ms + 100;
							sleep(100);
						}
					} catch (Exception e) {
						// Interrupted: go on to the home screen right away
					} finally {
						// Runs from finally, so Home opens even if the sleep is interrupted, unless
						// the splash was left meanwhile. The splash leaves the back stack.
						if (splashActive) {
							Intent intent = new Intent(SplashHome.this,Home.class);
							startActivity(intent);
							finish();
						}
					}
				}
			};
			mythread.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashActive = false;
	}
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.activity_splash_home, menu);
		return true;
	}

}
