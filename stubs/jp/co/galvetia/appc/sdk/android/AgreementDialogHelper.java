/* Stand-in for the appC ad SDK's agreement helper: the stand-in SDK asks for no agreement at start. */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;

public class AgreementDialogHelper {

	public AgreementDialogHelper(Activity activity) {
	}
}
