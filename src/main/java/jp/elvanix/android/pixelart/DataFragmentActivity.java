/*
 * Dialog with two toggle buttons and a cancel button for a screen's date order and package filter.
 * It reads the current values from the arguments "OrderMethod" and "AllPackages" and labels each
 * button with the opposite choice. Any button dismisses the dialog and hands both values to the
 * host through EditNameDialogListener. Only the pressed toggle flips its value; cancel returns
 * both unchanged.
 */
package jp.elvanix.android.pixelart;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class DataFragmentActivity extends DialogFragment {
	
	 /**
	  * Hold AddNew enum names. They start from the arguments and are changed only by the toggle
	  * handlers.
	  */
	 public String sOrderMethod;
	 public String sShowPackages;
	 
	 public void EditNameDialog() {
	 }
	 
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 // Arguments must be set before showing. A missing key gives null, which matches neither
		 // name, so the label keeps its layout text and a press passes null back.
		 Bundle bundle = getArguments();
	     sOrderMethod = bundle.getString("OrderMethod");
		 sShowPackages = bundle.getString("AllPackages");
	     
	     View view = inflater.inflate(R.layout.activity_data_fragment, container);
	     getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	     getDialog().setCanceledOnTouchOutside(true);
	     getDialog().setCancelable(true);
	     
	     Button buttonReleaseD = (Button) view.findViewById(R.id.buttonRelease);
	     // The label names the action a press will take, so the ascending state shows the
	     // descending label.
	     if(AddNew.OrderMethod.Ascending.toString().equals(sOrderMethod)){
	    	 buttonReleaseD.setText(R.string.add_new_sort_by_date_desc);
	     }else if(AddNew.OrderMethod.Descending.toString().equals(sOrderMethod)){
	    	 buttonReleaseD.setText(R.string.add_new_sort_by_date_asc);
	     }
	     buttonReleaseD.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(AddNew.OrderMethod.Ascending.toString().equals(sOrderMethod)){
					sOrderMethod=AddNew.OrderMethod.Descending.toString();
				}else if(AddNew.OrderMethod.Descending.toString().equals(sOrderMethod)){
					sOrderMethod = AddNew.OrderMethod.Ascending.toString();
				}
				
				getDialog().dismiss();
				// The host activity must implement EditNameDialogListener, otherwise this cast
				// throws.
				EditNameDialogListener activity = (EditNameDialogListener) getActivity();
				activity.onFinishEditDialog(sOrderMethod, sShowPackages);
			}
		});
	     
	     
	     Button buttonAllPackages = (Button) view.findViewById(R.id.buttonAllPackages);
	     if(AddNew.ShowPackages.ShowAllPackages.toString().equals(sShowPackages)){
	    	 buttonAllPackages.setText(R.string.add_new_show_new);
	     }else if(AddNew.ShowPackages.ShowNewPackages.toString().equals(sShowPackages)){
	    	 buttonAllPackages.setText(R.string.add_new_show_all);
	     }
	     buttonAllPackages.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AddNew.ShowPackages.ShowAllPackages.toString().equals(sShowPackages)){
					sShowPackages=AddNew.ShowPackages.ShowNewPackages.toString();
				}else if(AddNew.ShowPackages.ShowNewPackages.toString().equals(sShowPackages)){
					sShowPackages = AddNew.ShowPackages.ShowAllPackages.toString();
				}
				
				getDialog().dismiss();
				EditNameDialogListener activity = (EditNameDialogListener) getActivity();
				activity.onFinishEditDialog(sOrderMethod, sShowPackages);
			}
		});
	     
	     Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
	     buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				EditNameDialogListener activity = (EditNameDialogListener) getActivity();
				activity.onFinishEditDialog(sOrderMethod, sShowPackages);
			}
		});

	     return view;
	 }
	 
	 /**
	  * Callback that receives both values after any of the three buttons.
	  */
	 public interface EditNameDialogListener {
	        void onFinishEditDialog(String SOrderMethod, String sShowPackages);
	    }
	 
}
