/*
 * Builds a test screen for the ad client: onCreate puts two buttons and a marquee view into a
 * LinearLayout from the layout, and onResume re-initialises the ad area on the activity's content
 * root. One button opens the FloatContents activity. The other gets the AppClient from getInstance
 * and calls callBackBtnAdAreaAnywhere on the same content root.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.elvanix.android.pixelart.R;

public class AppCTest extends FragmentActivity {
	// テスト用なのでDummy
	private Intent it = null;
	private Context mContext;
	LinearLayout linearLayout;
	private AppClient ac;
	
	 private Button button_option, button_option2;
	 
	/** Called when the activity is first created. */
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		new AgreementDialogHelper(this);
		
		mContext = this;
		
		setContentView(R.layout.activity_color_starters);
		
		LinearLayout ll = (LinearLayout) findViewById(R.string.title_activity_setting);
		
		// The Intent is built once and reused on every click of the dialog button.
		it = new Intent(this, FloatContents.class);		
        button_option2 = new Button(this);
        button_option2.setText("ダイアログ起動");
        button_option2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		mContext.startActivity(it);
        	}
        });
		
      button_option = new Button(this);
      button_option.setText("Cut In スタート！");
      button_option.setOnClickListener(new View.OnClickListener() {
      	public void onClick(View v) {
      		// The handler gets its client from getInstance, not from the ac field that onResume
      		// assigns.
      		AppClient ac = AppClient.getInstance(mContext);
      		// mContext holds this activity, so the cast holds; android.R.id.content is the frame
      		// that holds the layout set above.
      		ViewGroup contentRoot = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);
      		ac.callBackBtnAdAreaAnywhere(contentRoot);
      		
      	}
      });
      // Views are added in call order: the dialog button, then the cut-in button, then the
      // marquee.
      ll.addView(button_option2);
      ll.addView(button_option);
	
      
      // マーキー表示を追加する
      MarkeeView mv = new MarkeeView(this);
      mv.setTextColor("#ffff0000");
      
      View mvv = mv.getView();
      ll.addView(mvv);
      
	} 
	
	@Override
    public void onResume() {
		super.onResume();
		// onResume runs on each return to the foreground, so a new AppClient replaces ac and the
		// init call runs again each time.
		ac = new AppClient(mContext);
        ViewGroup contentRoot = (ViewGroup)findViewById(android.R.id.content);
        ac.callBackBtnAdAreaInit(contentRoot);
		
	}
	@Override
    public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	

}
