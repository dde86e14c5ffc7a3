/* Stand-in for the appC ad SDK's floating ad screen: an empty screen that back closes. */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;

public class FloatContents extends Activity {
}
