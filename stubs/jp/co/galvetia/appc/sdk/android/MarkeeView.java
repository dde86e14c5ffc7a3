/* Stand-in for the appC ad SDK's marquee ad: a one-line scrolling text with no ad in it. */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class MarkeeView {

	private final TextView view;

	public MarkeeView(Context context) {
		view = new TextView(context);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		view.setText("appC");
	}

	public void setTextColor(String color) {
		view.setTextColor(Color.parseColor(color));
	}

	public View getView() {
		return view;
	}
}
