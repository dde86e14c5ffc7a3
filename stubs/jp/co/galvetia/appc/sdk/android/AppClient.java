/*
 * Stand-in for the appC ad SDK's client (jp.co.galvetia.appc.sdk.android.AppClient). It shows no ads: the ad
 * areas stay empty, getFinishFlag reports that no back-button ad is shown, and the agreement is a plain dialog.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;

public class AppClient {

	private final Context context;

	public AppClient(Context context) {
		this.context = context;
	}

	public static AppClient getInstance(Context context) {
		return new AppClient(context);
	}

	public void callBackBtnAdAreaInit(ViewGroup root) {
	}

	public void callBackBtnAdArea(ViewGroup root) {
	}

	public void callBackBtnAdAreaAnywhere(ViewGroup root) {
	}

	/** 0 would mean that a back-button ad is shown; the stand-in shows none. */
	public int getFinishFlag() {
		return 1;
	}

	public void goToAgreement(Context activity, String message) {
		new AlertDialog.Builder(activity).setMessage("appC agreement (stand-in)")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
