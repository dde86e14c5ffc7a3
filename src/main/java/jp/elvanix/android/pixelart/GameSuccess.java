/*
 * Shows a finished puzzle with its name, description and solve time, taken from the database.
 * onCreate reads the puzzle and package ids from the launching intent, then getSolution loads that
 * puzzle's row into static fields (grid sizes, solution strings, colours, menu labels) and
 * instance fields (names, descriptions, time). Only after that are the texts set and initGUI sizes
 * the grid and adds a SuccessMain view, because both read what getSolution filled. A
 * congratulations dialog is shown once per puzzle, tracked by a boolean per puzzle_id in the
 * "CongrPref" preferences. From the menu the player can go back to the package's puzzle list or
 * reset the puzzle and replay it in GamePlay.
 */
package jp.elvanix.android.pixelart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.galvetia.appc.sdk.android.AppClient;
import jp.elvanix.android.pixelart.customs.SuccessMain;

public class GameSuccess extends Activity implements View.OnClickListener{
	/**
	 * Static puzzle state is overwritten by every getSolution call and outlives this activity
	 * instance.
	 */
	public static String[] solStrArr;
	public static String puzzle_id;
	public static int cellSize_gs;
	public static int ROW_FOCUS_INDEX;
	public static int COLUMN_FOCUS_INDEX;
	public static int CELL_ROW_FOCUS_INDEX;
	public static int CELL_COLUMN_FOCUS_INDEX;
	public static int ROW_NUMBER;
	public static int COL_NUMBER;
	public static String[] QUIZ1_COLOR;
	public int LEFT_COLUMN_NUMBER;
	public int TOP_ROW_NUMBER;
	public static int calculated_cellsize;
	private String package_id;
	private String package_name_en;
	private String package_name_jp;
	private SuccessMain mMainView;
	
	private ImageButton mMenuBtn;
	private LinearLayout mActionBarBottomLl;
	private Context mContext;
	DBclass db;
	public static boolean showHint=false;
	public static boolean showCellCount=false;
	public static boolean showXY=false;
	public static String[] CONTROL_MENU;
	public static int fontSize;
	private String puz_name_en;
	private String puz_name_jp;
	private String desc_en;
	private String desc_jp;
	private RelativeLayout mMainGridViewRl;
	private String finishedTime;
	/**
	 * Comes from the "fromHome" extra and decides where onBackPressed goes.
	 */
	private boolean toHome;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);
		setContentView(R.layout.activity_game_success);
		mContext=this;
		//get puzzle_id from parent intent
		Intent i=getIntent();
		puzzle_id=i.getStringExtra("puzzle_id");
		package_id=i.getStringExtra("package_id");
		package_name_en=i.getStringExtra("package_name_en");
		package_name_jp=i.getStringExtra("package_name_jp");
		// Defaults to false, so without the extra Back leads to ColorStarters.
		toHome = i.getBooleanExtra("fromHome", false);
		getSolution(puzzle_id);
		//set orientation
		if (!Home.isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
				
		TextView name = (TextView)findViewById(R.id.puzzle_name);
        TextView desc = (TextView)findViewById(R.id.description);
        TextView time = (TextView)findViewById(R.id.time);
        
        // getDisplayLanguage names the language in the default locale's own language, so a
        // Japanese locale yields "日本語".
        if (Locale.getDefault().getDisplayLanguage().equals("日本語")) {
        	// if language is Japanese, use Japanese name and description
        	   name.setText(puz_name_jp);
        	   desc.setText(desc_jp);
        	}else{
        		name.setText(puz_name_en);
        		desc.setText(desc_en);
        	}
        	time.setText(finishedTime);
        	
             
        
        mMainGridViewRl = (RelativeLayout) findViewById(R.id.main_grid_rl);
		mMenuBtn = (ImageButton) findViewById(R.id.menu_btn);
		mActionBarBottomLl = (LinearLayout) findViewById(R.id.actionbar_bottom_ll);
		mActionBarBottomLl.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		initGUI();
		
		//Show PopUp Dialog once per puzzle
		 // Read preferences
        SharedPreferences pref = getApplicationContext().getSharedPreferences("CongrPref",0);
        // The flag is keyed by puzzle_id; onCreate runs again after a configuration change, and
        // this check keeps the dialog from reappearing then.
        boolean shownCongr = pref.getBoolean(puzzle_id,false);
        
        if(!shownCongr){
        showSuccess(); // Displays the congratulations alertdialog
        }
	}
	
	public void initGUI(){

		ROW_FOCUS_INDEX=0;
		COLUMN_FOCUS_INDEX=0;
		CELL_ROW_FOCUS_INDEX=0;
		CELL_COLUMN_FOCUS_INDEX=0;
		
		Display display = getWindowManager().getDefaultDisplay();
		// Integer division runs first: a 1080-pixel width gives 1080/3 = 360, then 720.
		int MainWidth = (display.getWidth())/3*2;
		
		int max=COL_NUMBER>ROW_NUMBER?COL_NUMBER:ROW_NUMBER;
		// Leaves 80 pixels plus two spare cells across the larger dimension; with MainWidth 720
		// and a 10-cell side, (720-80)/12 = 53.
		calculated_cellsize=(MainWidth-80)/(max+2);
		int padTop=20;
		// MainWidth*3/2 gives back roughly the full display width, so the grid is centred
		// horizontally: (1080 - 53*10)/2 = 275.
		int padLeft=((MainWidth*3/2)-(calculated_cellsize * COL_NUMBER))/2;
		mMainView= new SuccessMain(this,ROW_NUMBER,COL_NUMBER,0,0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.leftMargin = 40;
		mMainGridViewRl.addView(mMainView);
		mMainGridViewRl.setPadding(padLeft, padTop, 0, 0);
		
	}

	@Override
	public void onClick(View v) {
		if (v == mMenuBtn){
			menuGame();
		}

	}
	
	public void confirmReset() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       builder.setMessage(R.string.confirm_reset)
	       .setCancelable(true);
	       builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	DBclass db=new DBclass(getApplicationContext());
	        	db.open();
	        	// Any failure during the reset is swallowed, and the flag clearing and restart
	        	// below still run.
	        	try{
				db.resetPuzzle(puzzle_id, package_id);
				} catch (Exception e) {
				// reset failures are ignored
			}  finally{
				db.close();
				}
				 // Clear the "congratulations shown" flag
		        SharedPreferences pref = getApplicationContext().getSharedPreferences("CongrPref",0);
		        SharedPreferences.Editor editor = pref.edit();
		        // Clearing the flag lets the congratulations dialog appear again once this puzzle
		        // is solved again.
		        editor.putBoolean(puzzle_id,false);
		        editor.commit();
				// Reopens the same puzzle in GamePlay with the same ids and package names this
				// activity received.
				Intent i = new Intent(getApplicationContext(), GamePlay.class);
				i.putExtra("puzzle_id", puzzle_id);
				i.putExtra("package_id", package_id);
	       		i.putExtra("package_name_en", package_name_en);
	    		i.putExtra("package_name_jp", package_name_jp);
	    		startActivity(i);
	           }
	       });
	       builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
	       builder.show();
		}

	public void menuGame() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		//Menu dialog
		adb.setTitle(R.string.game_play_menu);
			
        // CONTROL_MENU holds two labels, so item 0 leads to the package list and item 1 to the
        // reset confirmation.
        adb.setItems(CONTROL_MENU, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent i = new Intent(getApplicationContext(), ColorStarters.class);
					i.putExtra("package_id", package_id);
			   		i.putExtra("package_name_en", package_name_en);
					i.putExtra("package_name_jp", package_name_jp);
					startActivity(i);
				}else if (item == 1){
					confirmReset();
				} else if (item == 2){
					dialog.cancel();
				}
			}
		});
        adb.show();
	}



	private void getSolution(String puzzle_id) {
		String Sol = "";
		int Row = 0;
		int Column = 0;
		String colorString = null;
		int colorCount = 0;
		
		try{
			db = new DBclass(this);
			db.open();
			// Each row read overwrites the fields, so when several rows come back the last one
			// wins.
			Cursor c = db.get_SolutionByPuzID(puzzle_id);
			while (c.moveToNext()){
				Sol = c.getString(8);
				Row = c.getInt(2);
				Column = c.getInt(3);
				// ROW_NUMBER takes the value at cursor index 3 and COL_NUMBER the one at index 2.
				ROW_NUMBER = Column;
				COL_NUMBER = Row;
				LEFT_COLUMN_NUMBER = c.getInt(17);
				TOP_ROW_NUMBER = c.getInt(18);
				colorString = c.getString(19);
				colorCount=c.getInt(20);
				cellSize_gs = c.getInt(24);
				SuccessMain.LAST_PLAYING = c.getString(8);
				SuccessMain.Sol_String = Sol;	//save Solution String
				
				// convert finished time to hour:min:sec
				String hour = ""+c.getInt(14);
				if (hour.length()<2)
					hour = "0"+hour;
				String minute = ""+c.getInt(15);
				if (minute.length()<2)
					minute = "0"+minute;
				String second = ""+c.getInt(16);
				if (second.length()<2)
					second = "0"+second;
				finishedTime = hour + ":" + minute + ":" + second;
				puz_name_en = c.getString(4);
				puz_name_jp = c.getString(5);
				desc_en = c.getString(10);
				desc_jp = c.getString(11);
				}
			c.close();
		}
		catch (Exception e){
			e.printStackTrace();
		} finally{
			db.close();
			}
		
		// If the query failed, Sol stays "" and Row and Column stay 0, which yields an empty array
		// instead of an exception.
		solStrArr = getStringArrFromString(Sol,Row,Column);
		
		//get color String
		QUIZ1_COLOR = getPuzColor(colorString,colorCount);
		Resources res = getResources();
		// Built after the try block, so the menu has labels even when loading the puzzle failed.
		CONTROL_MENU = new String[] {res.getString(R.string.game_success_exit), res.getString(R.string.restart)};

	
	}
	/**
	 * Cuts sol into column pieces of row characters each: "ABCDEF" with row 3 and column 2 gives
	 * "ABC" and "DEF". sol must hold at least row*column characters, or substring throws.
	 */
	private static String[] getStringArrFromString (String sol, int row, int column)
	{
		String[] strArr = new String [column];
		 for (int i = 0; i < strArr.length; i++)
		 {
		      strArr[i] = sol.substring(i*row,i*row+row);
		 }
		return strArr;
		
	}
	
	/**
	 * Each colour takes six characters prefixed with '#': "112233445566" with count 2 gives
	 * "#112233" and "#445566". colorString is read only when colorCount is above zero.
	 */
	private static String[] getPuzColor (String colorString, int colorCount)
	{
		String[] colArr = new String[colorCount];
		for (int i = 0; i < colorCount; i++)
		{
			colArr[i] = "#"+colorString.substring(i*6,i*6+6);
		}
		return colArr;
		
	}
	
	//return played String array of string build up from column 
	//string from String[i] is column i
	public static String[] getPlayedStringArr(String sol, int row, int column)
	{
		// Transposes a row-major string: column i collects the character at y*column+i for every
		// row y. "ABCDEF" with row 2 and column 3 gives "AD", "BE" and "CF".
		String[] strArr=new String[column];
		String strChild="";
		
		for (int i=0;i<strArr.length;i++)					//get child String  
		{
			for (int y=0;y<row;y++)
			{
				strChild+=sol.substring((y*column)+i, (y*column)+i+1);
			}	
			strArr[i]=strChild;
			strChild="";
	}
		
		return strArr;
	}
	
	 @Override
	    public void onResume() {
	    	super.onResume();
			// load advertisement
			AppClient ac = new AppClient(this);

			ViewGroup contentRoot = (ViewGroup)findViewById(android.R.id.content);
			ac.callBackBtnAdAreaInit(contentRoot);
	    	
	   
	    }
	
	 @Override
	 public void onBackPressed(){ 
	 finish(); 
	
	 	// Without the home flag Back opens the package's puzzle list; with it, Home is brought
	 	// forward.
	 	if(! toHome){
	 		Intent i = new Intent(getApplicationContext(), ColorStarters.class);
			i.putExtra("package_id", package_id);
	   		i.putExtra("package_name_en", package_name_en);
			i.putExtra("package_name_jp", package_name_jp);
			startActivity(i);
	 	}else {
	 		Intent i = new Intent(getApplicationContext(), Home.class);
	 		// REORDER_TO_FRONT moves an existing Home instance in the task to the front instead of
	 		// stacking a new one.
	 		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
	 	}
	 	
	 
	 } 
	 
	 public void onAdsClick(){
			// load advertisement
			AppClient ac = new AppClient(this);
				
			// mContext is set to this in onCreate, so the cast always holds here.
			ViewGroup contentRoot = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);
			ac.callBackBtnAdAreaAnywhere(contentRoot);
		} 
	
	 void showSuccess() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 // Not cancelable, so only the OK button dismisses it, and that also triggers the ad call.
		 builder.setMessage(getString(R.string.congratulation)+"  "+finishedTime)
		        .setCancelable(false)
		        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	
		                 dialog.cancel();
		                 onAdsClick();
		            }
		        });
		 AlertDialog alert = builder.create();
		 alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
		 // Placed at the bottom without dimming, so the finished picture stays visible behind the
		 // dialog.
		 wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
		 wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		 alert.show();
		 // Save preferences
	        SharedPreferences pref = getApplicationContext().getSharedPreferences("CongrPref",0);
	        SharedPreferences.Editor editor = pref.edit();
	        // The flag is saved as soon as the dialog is shown, not when OK is pressed, so the
	        // dialog appears once per puzzle even if the activity is closed before OK is pressed.
	        editor.putBoolean(puzzle_id,true);
	        editor.commit();
		}
}
