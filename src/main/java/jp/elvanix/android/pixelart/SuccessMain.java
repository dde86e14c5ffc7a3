/*
 * Shows a success layout and hands back-button ads to the AppClient SDK. Each resume sets up its
 * ad area on the content view, and a back press either shows that area or finishes, as the SDK's
 * finish flag decides.
 */
package jp.elvanix.android.pixelart;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;

import jp.co.galvetia.appc.sdk.android.AppClient;

public class SuccessMain extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_success_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.success_main, menu);
		return true;
	}
	@Override
	public void onResume(){
	    super.onResume();

	    AppClient mAppClient = new AppClient(this);
	    ViewGroup viewGroup = (ViewGroup)this.findViewById(android.R.id.content);

	    // バナーを表示します。
	    mAppClient.callBackBtnAdAreaInit(viewGroup);


	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        AppClient mAppClient = new AppClient(SuccessMain.this);
	        // Zero shows the ad area and keeps the screen open; any other value finishes it.
	        int result = mAppClient.getFinishFlag();

	        if(result == 0){
	            ViewGroup viewGroup = (ViewGroup)this.findViewById(android.R.id.content);
	            mAppClient.callBackBtnAdArea(viewGroup);
	        }else{
	            finish();
	        }
	    }
	    // Returns false for every key, back included, and never calls super.onKeyDown.
	    return false;
	}

}
