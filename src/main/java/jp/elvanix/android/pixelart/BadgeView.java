/*
 * Draws a red oval badge with bold white centred text over the top right corner of a target view.
 * It stays hidden until show(), whose first call wraps target and badge in a FrameLayout placed
 * where the target was.
 */
package jp.elvanix.android.pixelart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round count shown over the top right corner of a target view.
 */
public class BadgeView extends TextView {

	private View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		// 22 dp in pixels; at density 2.0 the minimum is 44 by 44.
		int size = (int) (22 * getResources().getDisplayMetrics().density);
		setMinWidth(size);
		setMinHeight(size);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	/**
	 * The first call puts the target and the badge together in a frame that takes the target's place.
	 */
	public void show() {
		// The parent is null only before the first call, so later calls just make the badge
		// visible. The target must already sit in a ViewGroup.
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			FrameLayout frame = new FrameLayout(getContext());
			parent.removeView(target);
			// The frame takes the target's index and layout params, so the surrounding layout
			// keeps its shape.
			parent.addView(frame, index, target.getLayoutParams());
			frame.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			frame.addView(this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
							| Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}
}
