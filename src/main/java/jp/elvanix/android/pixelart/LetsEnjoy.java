/*
 * Lists the purchased puzzle packages stored in the local database and lets the user sort them,
 * open one to play, or delete one with a long press. onCreate sizes and places the ads, wires the
 * sort button and loads the list sorted by release date, newest first. getData reads every package
 * row into nine parallel lists whose indexes line up, and setDataIntoList turns only the purchased
 * rows into maps for the list adapter. The sort dialog reports back through onFinishEditDialog,
 * which reloads only when a choice differs from the enumOM or enumSP state. A long press stores
 * the row's id and names in fields that showConfirm and callDelete then read.
 */
package jp.elvanix.android.pixelart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.imobile.android.AdView;

public class LetsEnjoy extends FragmentActivity {
	
	ConnectionDetector cd;
	private Boolean isInternetPresent = false;
	
	private DBclass dbc;
	private String PREFS_NAME = "MyPrefsFile";
	/**
	 * Parallel lists filled by getData: index i in every list refers to the same package row.
	 */
	private ArrayList<String> pkg_id_col, pkg_name_en_col, pkg_name_jp_col, pkg_size_col, pkg_img_col, pkg_des_en_col, pkg_des_jp_col, pkg_release_date_col, pkg_purchased_col;
	/**
	 * Set by the long-click listener before showConfirm runs; showConfirm and callDelete read
	 * them, so they hold the last long-pressed row.
	 */
	private String package_id = null, package_name_en = null, package_name_jp = null;
	private ListView list_lv;
	
	/**
	 * Current sort choices; onFinishEditDialog compares the dialog's strings to these enum names
	 * and reloads only on a change. The defaults match the initial getData("DESC","0") call.
	 */
	private SortReleaseDate enumOM = SortReleaseDate.SortReleaseDateDescending;
	private SortPuzzleSize enumSP = SortPuzzleSize.SortPuzzleAcending;
	private AdView i_mobile_Ad;

	private RelativeLayout.LayoutParams params;
	/**
	 * Set true in onCreate only on large screens; otherwise it keeps its default of false.
	 */
	private boolean isTablet;
	/* Public enum for sorting */	
	public enum SortReleaseDate {
		SortReleaseDateAscending,
		SortReleaseDateDescending;
	}
	
	public enum SortPuzzleSize{
		SortPuzzleAcending,
		SortPuzzleDescending;
	}
    
	public static boolean flagPkgAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lets_enjoy);

		// Ad height in dp: 100 on tablets, and 50 on phones, which are also locked to portrait.
		float ad_area = 100.0f;
		
		if (!isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ad_area = 50.0f;
		} else {
			isTablet = true;
		}
				
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		w.getDefaultDisplay().getMetrics(dm); 
		// Converts dp to pixels, rounding to nearest: 50 dp at density 2.0 gives (int)(100 + 0.5)
		// = 100 px.
		int height = (int) (ad_area * dm.density + 0.5f); 
		
		// The default locale's language name written in that language, so a Japanese locale yields
		// the Japanese word compared below.
		String language = Locale.getDefault().getDisplayLanguage();
		
		int orientation = getResources().getConfiguration().orientation;
		// Orientation values above portrait (landscape) on a tablet replace the computed height
		// with a fixed 70, which is not scaled by density.
		if (orientation > Configuration.ORIENTATION_PORTRAIT && isTablet) {
			height = 70;
		}
		
		cd = new ConnectionDetector(getApplicationContext());
        
    	isInternetPresent = cd.isConnectingToInternet(getApplicationContext());

        // Japanese and online: the Google ad is lifted by the ad height so the extra ad view added
        // in showAds fits below it. Otherwise only the Google ad loads, with its layout margins
        // left as they are.
        if (language.equals("日本語") && isInternetPresent) {
        	com.google.ads.AdView adView = (com.google.ads.AdView)findViewById(R.id.adView);
	        
			params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
			params.bottomMargin = height;
			adView.setLayoutParams(params);
			
			showAds(height);            
        } else {
        	com.google.ads.AdView adView = (com.google.ads.AdView)findViewById(R.id.adView);
    		AdRequest request = new AdRequest();
    		adView.loadAd(request);
        } 
               
		Button enjoyMenuButton = (Button) findViewById(R.id.buttonEnjoyMenu);
		enjoyMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDialog();
			}
		});
		
		// items must run first so that list_lv exists when getData ends by calling
		// setDataIntoList.
		items();
		getData("DESC","0");

	}


	/*
	 * To determine whether the screen size is tablet or not
	 * 
	 */
	public static boolean isTablet(Context context) {
	    // Masks the size bits of screenLayout; large and extra-large sizes count as tablets, small
	    // and normal sizes do not.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	RelativeLayout rl;
	private void items(){
		list_lv = (ListView) findViewById(R.id.dblist);
		rl = (RelativeLayout) findViewById(R.id.emptyView);
		// The emptyView layout shows in place of the list when the adapter has no rows, for
		// example when no package is purchased.
		list_lv.setEmptyView(rl);
	}
	/*
	 * 
	 * Methods for Sorting list
	 * 
	 */
	void ShowDialog(){

	    FragmentManager fm = getSupportFragmentManager();
	    EnjoyDataFragmentActivity editNameDialog = new EnjoyDataFragmentActivity();

	    Bundle args = new Bundle();
	    // Sends the current choices by enum name; onFinishEditDialog expects the same names back.
	    args.putString("SortRe",enumOM.toString());
	    args.putString("SortPuz", enumSP.toString());
	    editNameDialog.setArguments(args); 
	    editNameDialog.show(fm, "fragment_edit_name");

	}

	/**
	 * Applies the dialog's choices. A changed release-date order wins: it reloads with sortItem
	 * "0", and a puzzle-size change in the same call is not applied. Only when the date order is
	 * unchanged is the size order checked, reloading with sortItem "1". If neither differs,
	 * nothing reloads. Example: current Descending and a returned Ascending set enumOM to
	 * Ascending and run getData("ASC","0").
	 */
	public void onFinishEditDialog(String sReleaseDate, String sPuzCount) 
	{
		String sortType;
		if(!enumOM.toString().equals(sReleaseDate))
		{
			if (SortReleaseDate.SortReleaseDateDescending.toString().equals(sReleaseDate)) {
				enumOM = SortReleaseDate.SortReleaseDateDescending;
				sortType = "DESC";
			} else {
				enumOM = SortReleaseDate.SortReleaseDateAscending;
				sortType = "ASC";
			}
			getData(sortType, "0");
		}
		else 
		{
			if(!enumSP.toString().equals(sPuzCount))
			{
				if (SortPuzzleSize.SortPuzzleAcending.toString().equals(sPuzCount)) {
					enumSP = SortPuzzleSize.SortPuzzleAcending;
					sortType = "ASC";
				} else {
					enumSP = SortPuzzleSize.SortPuzzleDescending;
					sortType = "DESC";
				}
				System.out.println("Sort Type :" + sortType );
				getData(sortType, "1");
			}
		}
	}
		
	/*
	 * 
	 * Get the Package information from the database after
	 * applying sorting to the packages
	 * 
	 */
	public void getData(String sortType,String sortItem) {

		// Fresh lists on every call, so a reload replaces the previous rows instead of appending
		// to them.
		pkg_id_col = new ArrayList<String>();
		pkg_name_en_col = new ArrayList<String>();
		pkg_name_jp_col = new ArrayList<String>();
		pkg_size_col = new ArrayList<String>();
		pkg_img_col = new ArrayList<String>();
		pkg_des_en_col = new ArrayList<String>();
		pkg_des_jp_col = new ArrayList<String>();
		pkg_release_date_col = new ArrayList<String>();
		pkg_purchased_col = new ArrayList<String>();

		String pkg_id, pkg_name_en, pkg_name_jp, pkg_count,pkg_img, pkg_des_en, 
		pkg_des_jp, pkg_release_date,pkg_purchased, pkg_size;

		// Opened and closed within this call; the finally block closes it even if the query
		// throws.
		dbc= new DBclass(this);
		try {
			Resources res = this.getResources();
			dbc.open();
			Cursor cur = null;
			// sortItem "0" sorts by release date and "1" by puzzle count; sortType is passed on as
			// ASC or DESC.
			if(sortItem.equals("0")){
				cur = dbc.getSortByReleaseDate(sortType);
			}
			else if(sortItem.equals("1")){
				cur = dbc.getSortByPuzCount(sortType);
			}
			while (cur.moveToNext()) {
				// Columns are read by position, so these indexes must match the cursor's column
				// order: 0 id, 1 and 2 names, 4 image file, 5 and 6 descriptions, 7 solved count,
				// 8 release date, 9 purchased flag, 12 puzzle total.
				pkg_id = "" + cur.getInt(0);
				pkg_name_en = cur.getString(1);
				pkg_name_jp = cur.getString(2);
				String pkg_solved = cur.getString(7);
				pkg_size = cur.getString(12);
				// Builds the count label: size "20" and solved "5" give "20 " + puzzles string +
				// ", 5 " + solved string.
				pkg_count = pkg_size + " " + res.getString(R.string.puzzles) + ", " + pkg_solved + " " + res.getString(R.string.solved);
				pkg_img = cur.getString(4); // Image file name in app storage
				pkg_des_en = cur.getString(5);
				pkg_des_jp = cur.getString(6);
				pkg_release_date = cur.getString(8);
				pkg_purchased = "" + cur.getInt(9);
				
				pkg_id_col.add(pkg_id);
				pkg_name_en_col.add(pkg_name_en);
				pkg_name_jp_col.add(pkg_name_jp);
				pkg_size_col.add(pkg_count);
				pkg_img_col.add(pkg_img);
				pkg_des_en_col.add(pkg_des_en);
				pkg_des_jp_col.add(pkg_des_jp);
				pkg_release_date_col.add(pkg_release_date);
				pkg_purchased_col.add(pkg_purchased);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			dbc.close();
		}
		setDataIntoList();
	}
	
	/**
	 * 
	 * Method to display purchased packages in listview
	 * 
	 */
	
	private void setDataIntoList()
	{
		String language = Locale.getDefault().getDisplayLanguage();

		// from and to pair by position: each map key fills the view id at the same index, so both
		// arrays must keep the same length and order.
		String[] from = { "pkg_id", "pkg_name", "pkg_count", "pkg_release_date", "pkg_image", "pkg_name_en", "pkg_name_jp" };
		int[] to = { R.id.le_package_id, R.id.le_pkg_name , R.id.le_puz_total,R.id.an_pkg_release_date,R.id.le_pkg_img, R.id.pkg_name_en, R.id.pkg_name_jp};

		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < pkg_id_col.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (pkg_purchased_col.get(i).equals("1")) {
	            map.put("pkg_id", pkg_id_col.get(i));
	            if (language.equals("日本語")) {
	            	map.put("pkg_name", pkg_name_jp_col.get(i));
	            } else {
	            	map.put("pkg_name", pkg_name_en_col.get(i));
	            }
	            
	            map.put("pkg_name_en", pkg_name_en_col.get(i));
	            map.put("pkg_name_jp", pkg_name_jp_col.get(i));	            
	            
	            map.put("pkg_count", pkg_size_col.get(i));
	            map.put("pkg_release_date", pkg_release_date_col.get(i));
	            Bitmap bitmap = null;
	            FileInputStream fis = null;
	    		try {
	    			// The image is a file in app-private storage named by column 4; if it is
	    			// missing, the exception is logged and the map gets a null bitmap.
	    			fis = openFileInput(pkg_img_col.get(i));
	    			bitmap = BitmapFactory.decodeStream(fis);
	    			fis.close();			
	    		} catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	            // Map values include this Bitmap under pkg_image as well as strings.
	            map.put("pkg_image", bitmap);

	            fillMaps.add(map);
            }
		}
	
		ExtendedSimpleAdapter adapter = new ExtendedSimpleAdapter(this, fillMaps, R.layout.list_row, from,to);
		list_lv.setAdapter(adapter);
		list_lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				// Reads the id and names back from the row's views, which avoids mapping the
				// clicked position back to the unfiltered lists.
				package_id = ((TextView) view.findViewById(R.id.le_package_id)).getText().toString();
				package_name_en = ((TextView) view.findViewById(R.id.pkg_name_en)).getText().toString();
				package_name_jp = ((TextView) view.findViewById(R.id.pkg_name_jp)).getText().toString();
				showConfirm();

				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		list_lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Passes the row's id and both names to ColorStarters as string extras.
				Intent i = new Intent(getApplicationContext(), ColorStarters.class);
				String package_id = ((TextView) view
						.findViewById(R.id.le_package_id)).getText().toString();
				String package_name_en = ((TextView) view
						.findViewById(R.id.pkg_name_en)).getText().toString();
				String package_name_jp = ((TextView) view
						.findViewById(R.id.pkg_name_jp)).getText().toString();
				i.putExtra("package_id", package_id);
				i.putExtra("package_name_en", package_name_en);
				i.putExtra("package_name_jp", package_name_jp);
				startActivity(i);
			}
		});

	}
	
    /**
     * Shows confirmation dialog before deleting a package
     */
	void showConfirm() {
		String language = Locale.getDefault().getDisplayLanguage();		
		
		Resources res = this.getResources();
		String package_name;
		if (language.equals("日本語")) {
			package_name = package_name_jp;
		} else {
			package_name = package_name_en;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(LetsEnjoy.this);
		builder.setMessage(res.getString(R.string.confirm_delete_1) + " " + package_name + res.getString(R.string.confirm_delete_2))
				.setCancelable(false).setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A failed delete returns here without a toast or reload; on success the
						// toast names the package in the locale's language.
						if (!package_id.equals(null) && !callDelete()) {
							return;
						}
						String show_inform;
						if (language.equals("日本語")) {
							show_inform = package_name_jp + " " + getString(R.string.delete_inform);
						} else {
							show_inform = package_name_en + " " + getString(R.string.delete_inform);
						}
						
						Toast finish = Toast.makeText(LetsEnjoy.this,show_inform, Toast.LENGTH_LONG);
						finish.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						finish.setDuration(Toast.LENGTH_LONG);
						finish.show();	
						// Starts a fresh LetsEnjoy so the list is rebuilt without the deleted
						// package; this instance is not finished here.
						Intent i = new Intent(getApplicationContext(), LetsEnjoy.class);
						startActivity(i);						
					}
				}).setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
     * Delete the package in local database; false when the database fails
     */
	private boolean callDelete() {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);
		String pka_id = pref.getString("package_id", "0");
		if (pka_id.equals(package_id)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("puzzle_id", "0");
			editor.commit();
		}
		dbc = new DBclass(this);
		try {
			dbc.open();
			dbc.delete_Package_ByPkgID(package_id);
			dbc.delete_Puzzle_ByPkgID(package_id);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dbc.close();
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_lets_enjoy, menu);
		return true;
	}
	/**
     * Overrides the onBackPressed method
     * Goes to Home page screen
     */
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), Home.class);
		// REORDER_TO_FRONT brings an existing Home in the task forward instead of stacking a new
		// one, and finish then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Adds the extra ad view as a full-screen layer over the content, pinned to the bottom at the
	 * given pixel height; each call adds another such layer.
	 */
	void showAds(int height)
	{
		i_mobile_Ad = AdView.create(getApplicationContext(), "8629", "43050", "79875");
		
		LayoutParams lp = new LayoutParams(
    			LayoutParams.MATCH_PARENT,
    			height);            
    	
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && isTablet) {
        	// On tablets in portrait, a negative margin pulls the ad 3 px past the bottom edge.
        	lp.bottomMargin = -3;
        }
    	
    	LayoutParams lprl = new LayoutParams(
    			LayoutParams.MATCH_PARENT,
    			LayoutParams.MATCH_PARENT);
        
    	RelativeLayout adsSpaceClientMobile = new RelativeLayout(this);
    	adsSpaceClientMobile.addView(i_mobile_Ad, lp);
    	adsSpaceClientMobile.setGravity(Gravity.BOTTOM);
    	addContentView(adsSpaceClientMobile, lprl);
    	
    	// start is called only after the view is attached by addContentView.
    	i_mobile_Ad.start();    		
	}
	
    /**
     * Opens AddNew with the boolean extra fromLetsEnjoy set to true.
     */
    public void goToAddNew(View view) {
    	Intent intent = new Intent(this, AddNew.class);
    	intent.putExtra("fromLetsEnjoy", true);
    	startActivity(intent);
    }
}
