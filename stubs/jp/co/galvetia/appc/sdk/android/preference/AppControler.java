/*
 * Stand-in for the appC ad SDK's controller. It registers no install with any ad service: registCPI_Move2Market
 * only moves on to the page the ad names, as the SDK does after registering.
 */
package jp.co.galvetia.appc.sdk.android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class AppControler {

	public static AppControler getIncetance(Context context, Intent intent) {
		return new AppControler();
	}

	public void registCPI_Move2Market(Activity activity, HashMap<String, String> post, String prType) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.get("redirect_url"))));
	}
}
