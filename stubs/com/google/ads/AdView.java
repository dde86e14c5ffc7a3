/*
 * Stand-in for the old AdMob SDK's banner view (com.google.ads.AdView). It is an empty View that can stand in
 * layouts or be built in code; it fetches and shows no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
