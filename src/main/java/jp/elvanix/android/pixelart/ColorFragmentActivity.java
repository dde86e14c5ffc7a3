/*
 * Shows a default button, two sort buttons and cancel; each button dismisses the dialog and hands
 * two enum-name strings to the host through onFinishEditDialog. The host activity must be a
 * ColorStarters, or the cast in report fails. The percentage and size orders are independent: a
 * sort button flips only its own order and passes the other through unchanged.
 */
package jp.elvanix.android.pixelart;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Sort dialog for ColorStarters. Its arguments must hold "SortP" and "SortS", the current
 * percentage and size orders by enum name.
 */
public class ColorFragmentActivity extends DialogFragment {

	/**
	 * Start as received; a sort button changes one of them just before reporting.
	 */
	public String sPercentage, sSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// getArguments must not be null, so the dialog must be created with its arguments set.
		sPercentage = bundle.getString("SortP");
		sSize = bundle.getString("SortS");

		View view = inflater.inflate(R.layout.activity_color_fragment, container);
		// The title feature is requested before the dialog shows its content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().setCancelable(true);

		// Default reports "Default" for both orders.
		Button buttonDefault = (Button) view.findViewById(R.id.buttonDefault);
		buttonDefault.setText(R.string.color_sort_default);
		buttonDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report("Default", "Default");
			}
		});

		// Each sort button offers the other direction of its own order and flips only that one.
		Button buttonPercentage = (Button) view.findViewById(R.id.buttonSortPercentage);
		// The label names the direction a tap will switch to. Any value other than ascending,
		// "Default" or null included, counts as not ascending; for example, "Default" offers
		// ascending, and a tap reports SortPercentageAscending.
		if (ColorStarters.SortPercentage.SortPercentageAscending.toString().equals(sPercentage)) {
			buttonPercentage.setText(R.string.color_sort_by_percentage_desc);
		} else {
			buttonPercentage.setText(R.string.color_sort_by_percentage_asc);
		}
		buttonPercentage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ColorStarters.SortPercentage.SortPercentageAscending.toString().equals(sPercentage)) {
					sPercentage = ColorStarters.SortPercentage.SortPrecentageDescending.toString();
				} else {
					sPercentage = ColorStarters.SortPercentage.SortPercentageAscending.toString();
				}
				report(sPercentage, sSize);
			}
		});

		Button buttonSize = (Button) view.findViewById(R.id.buttonSortSize);
		// Same rule as the percentage button, applied to the size order.
		if (ColorStarters.SortPuzzleSize.SortPuzzleAcending.toString().equals(sSize)) {
			buttonSize.setText(R.string.color_sort_by_puz_size_desc);
		} else {
			buttonSize.setText(R.string.color_sort_by_puz_size_asc);
		}
		buttonSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ColorStarters.SortPuzzleSize.SortPuzzleAcending.toString().equals(sSize)) {
					sSize = ColorStarters.SortPuzzleSize.SortPuzzleDescending.toString();
				} else {
					sSize = ColorStarters.SortPuzzleSize.SortPuzzleAcending.toString();
				}
				report(sPercentage, sSize);
			}
		});

		// Cancel reports the values as they were received.
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report(sPercentage, sSize);
			}
		});

		return view;
	}

	/**
	 * Dismisses first and then hands both values to the host activity.
	 */
	private void report(String percentage, String size) {
		getDialog().dismiss();
		((ColorStarters) getActivity()).onFinishEditDialog(percentage, size);
	}
}
