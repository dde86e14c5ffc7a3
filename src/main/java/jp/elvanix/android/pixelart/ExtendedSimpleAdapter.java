/*
 * Binds each row itself: for every from/to pair it finds the view by id and sets the value by the
 * view's type.
 */
package jp.elvanix.android.pixelart;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that also binds a Bitmap into an ImageView and a percentage into a ProgressBar. Ids
 * that the row layout does not hold are skipped.
 */
public class ExtendedSimpleAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;
	private LayoutInflater inflater;

	public ExtendedSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so the layout is inflated only for new rows.
		View row = convertView;
		if (row == null)
			row = inflater.inflate(resource, parent, false);

		Map<String, ?> values = data.get(position);
		for (int i = 0; i < to.length; i++) {
			View v = row.findViewById(to[i]);
			Object value = values.get(from[i]);
			// A null value clears an ImageView; a ProgressBar value must parse as an integer, so
			// "75" sets progress 75 and a null value throws; a TextView shows null as empty.
			if (v instanceof ImageView) {
				((ImageView) v).setImageBitmap((Bitmap) value);
			} else if (v instanceof ProgressBar) {
				((ProgressBar) v).setProgress(Integer.parseInt(value.toString()));
			} else if (v instanceof TextView) {
				((TextView) v).setText(value == null ? "" : value.toString());
			}
		}
		return row;
	}
}
