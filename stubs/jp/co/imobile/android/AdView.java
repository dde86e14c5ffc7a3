/*
 * Stand-in for the i-mobile SDK's banner view (jp.co.imobile.android.AdView): an empty View; it fetches and
 * shows no ads.
 */
package jp.co.imobile.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdView(Context context) {
		super(context);
	}

	public static AdView create(Context context, String publisherId, String mediaId, String spotId) {
		return new AdView(context);
	}

	public void start() {
	}
}
