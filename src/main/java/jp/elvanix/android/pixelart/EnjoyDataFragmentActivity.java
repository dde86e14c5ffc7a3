/*
 * Dialog for the LetsEnjoy screen that toggles release-date order or puzzle-size order. It reads
 * the current enum names from the arguments "SortRe" and "SortPuz" and labels each button with the
 * opposite order. Any button dismisses the dialog and reports both values by casting the host to
 * LetsEnjoy, so it works only inside that activity. A toggle flips just its own value; cancel
 * returns both unchanged.
 */
package jp.elvanix.android.pixelart;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class EnjoyDataFragmentActivity extends DialogFragment {
	
	 /**
	  * Hold LetsEnjoy enum names, starting from the arguments.
	  */
	 public String sRelease, sSize;
	 
	 public void EditNameDialog() {
	 }
	 
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 // Arguments must be present. An unknown or missing name leaves the button label unchanged
		 // and is passed back unchanged.
		 Bundle bundle = getArguments();
	     sRelease = bundle.getString("SortRe");
		 sSize = bundle.getString("SortPuz");
	     
	     View view = inflater.inflate(R.layout.activity_enjoy_data_fragment, container);
	     getDialog().setCanceledOnTouchOutside(true);
	     getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	     getDialog().setCancelable(true);
	     
	     Button buttonSRelease = (Button) view.findViewById(R.id.buttonSortRelease);
	     // Shows the opposite action: the ascending state gets the descending label.
	     if(LetsEnjoy.SortReleaseDate.SortReleaseDateAscending.toString().equals(sRelease)){
	    	 buttonSRelease.setText(R.string.enjoy_sort_by_date_desc);
	     }else if(LetsEnjoy.SortReleaseDate.SortReleaseDateDescending.toString().equals(sRelease)){
	    	 buttonSRelease.setText(R.string.enjoy_sort_by_date_asc);
	     }
	     
	     buttonSRelease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(LetsEnjoy.SortReleaseDate.SortReleaseDateAscending.toString().equals(sRelease)){
					sRelease=LetsEnjoy.SortReleaseDate.SortReleaseDateDescending.toString();
				}else if(LetsEnjoy.SortReleaseDate.SortReleaseDateDescending.toString().equals(sRelease)){
					sRelease = LetsEnjoy.SortReleaseDate.SortReleaseDateAscending.toString();
				}
				
				getDialog().dismiss();
				// Casting to LetsEnjoy ties this dialog to that activity.
				LetsEnjoy activity = (LetsEnjoy) getActivity();
				activity.onFinishEditDialog(sRelease, sSize);
			}
		});
	     
	     
	     Button buttonSSize = (Button) view.findViewById(R.id.buttonSortSize);
	     if(LetsEnjoy.SortPuzzleSize.SortPuzzleAcending.toString().equals(sSize)){
	    	 buttonSSize.setText(R.string.enjoy_sort_by_puz_count_desc);
	     }else if(LetsEnjoy.SortPuzzleSize.SortPuzzleDescending.toString().equals(sSize)){
	    	 buttonSSize.setText(R.string.enjoy_sort_by_puz_count_asc);
	     }
	     
	     buttonSSize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks descending before ascending, unlike the release toggle, but the effect is
				// the same flip.
				if(LetsEnjoy.SortPuzzleSize.SortPuzzleDescending.toString().equals(sSize)){
					sSize=LetsEnjoy.SortPuzzleSize.SortPuzzleAcending.toString();
				}else if(LetsEnjoy.SortPuzzleSize.SortPuzzleAcending.toString().equals(sSize)){
					sSize=LetsEnjoy.SortPuzzleSize.SortPuzzleDescending.toString();
				}
				
				getDialog().dismiss();
				LetsEnjoy activity = (LetsEnjoy) getActivity();
				activity.onFinishEditDialog(sRelease, sSize);
			}
		});
	     
	     Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
	     buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				LetsEnjoy activity = (LetsEnjoy) getActivity();
				activity.onFinishEditDialog(sRelease, sSize);
			}
		});

	     return view;
	 }
	 
	 /**
	  * Declares the same two-value callback shape that LetsEnjoy's onFinishEditDialog receives.
	  */
	 public interface EditNameDialogListener {
	        void onFinishEditDialog(String sRelease, String sSize);
	    }
	 
}
