/*
 * Shows the puzzles of one package as a list in one of three sort orders, and opens a chosen
 * puzzle either for play or as a finished result. onCreate sizes and places the banner ads, reads
 * the package id and names from the launching intent, then loads the default order. The sort
 * dialog's reply comes back through onFinishEditDialog, which updates enumOM or enumSP and
 * reloads. get_Puzzles_Data refills nine parallel lists from a database cursor, and
 * setDataIntoList turns them into adapter rows keyed by column name. The device display language
 * decides whether Japanese or English names are shown.
 */
package jp.elvanix.android.pixelart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.imobile.android.AdView;

public class ColorStarters extends FragmentActivity{
	private DBclass dbc;

	/**
	 * Nine parallel lists, one entry per cursor row in query order. Index i in every list belongs
	 * to the same puzzle, so they are always cleared and appended together.
	 */
	private ArrayList<String> puzzle_id_col;
	private ArrayList<String> puzzle_name_en_col;
	private ArrayList<String> puzzle_name_jp_col;
	private ArrayList<String> time_string_col;
	private ArrayList<String> percentage_col;
	private ArrayList<String> dimension_row_col;
	private ArrayList<String> dimension_col_col;
	private ArrayList<String> author_name_en_col;
	private ArrayList<String> author_name_jp_col;
	private ListView list_lv;
	private Boolean isInternetPresent = false;
	String package_id = null;
	/**
	 * showTime comes from the "pref_show_time" preference (default true). The isTablet field is
	 * set only in onCreate's tablet branch and is then read by the landscape height check and by
	 * showAds.
	 */
	private boolean showTime, isTablet;
	ConnectionDetector cd;
	DBclass db;
	private String pkg_name_en, pkg_name_jp;
	private RelativeLayout.LayoutParams params;
	
	public enum SortPercentage {
		SortPercentageAscending, SortPrecentageDescending
	}

	public enum SortPuzzleSize {
		SortPuzzleAcending, SortPuzzleDescending
	}

	/**
	 * Current sort state. It is sent to the dialog as enum names and compared with the dialog's
	 * reply to detect which sort changed.
	 */
	private SortPercentage enumOM = SortPercentage.SortPercentageAscending;

	private SortPuzzleSize enumSP = SortPuzzleSize.SortPuzzleAcending;
	private AdView i_mobile_Ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_starters);
		int height;
		// detect screen size
		float ad_area = 100;
		// Phones are locked to portrait with a 50 dp ad area; tablets keep any orientation and 100
		// dp.
		if(isTablet(getApplicationContext())==false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ad_area = 50;
		}
		else {
			isTablet = true;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Converts dp to pixels with rounding, e.g. a phone at density 2.0 gives 2*50+0.5 = 100.5,
		// cast to 100 px.
		height = (int) (metrics.density * ad_area + 0.5f);
		// The default locale's display language, compared with the Japanese name to choose the ads
		// here and the displayed names later.
		String language = Locale.getDefault().getDisplayLanguage();
		// Tablets in landscape use a fixed 70 px instead of the scaled height.
		if (getResources().getConfiguration().orientation > Configuration.ORIENTATION_PORTRAIT && isTablet==true)
			height = 70;
		// get Internet status
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet(getApplicationContext());
		// For Japanese with a connection, the AdMob view gets a bottom margin of height so it sits
		// above the i-mobile banner that showAds adds at the bottom; otherwise only the AdMob ad
		// is requested.
		if (language.equals("日本語") && isInternetPresent) {
			com.google.ads.AdView mAdView = (com.google.ads.AdView) this
					.findViewById(R.id.adView);
			params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
			params.bottomMargin = height;
			mAdView.setLayoutParams(params);

			showAds(height);
		} else {
			com.google.ads.AdView adView = (com.google.ads.AdView) this
					.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
		puzzle_id_col = new ArrayList<String>();
		puzzle_name_en_col = new ArrayList<String>();
		puzzle_name_jp_col = new ArrayList<String>();
		dimension_row_col = new ArrayList<String>();
		dimension_col_col = new ArrayList<String>();
		author_name_en_col = new ArrayList<String>();
		author_name_jp_col = new ArrayList<String>();
		percentage_col = new ArrayList<String>();
		time_string_col = new ArrayList<String>();
		// get package details from previous activity
		Intent intent = getIntent();
		// package_id scopes every query, and it is forwarded with both names when a puzzle is
		// opened.
		package_id = intent.getStringExtra("package_id");
		pkg_name_en = intent.getStringExtra("package_name_en");
		pkg_name_jp = intent.getStringExtra("package_name_jp");
		TextView package_name = (TextView) findViewById(R.id.cs_pkg_name);
		if (language.equals("日本語")) {
			package_name.setText(pkg_name_jp);
		}
		else {
			package_name.setText(pkg_name_en);
		}
		// check for preference Time should display or not
		showTime = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("pref_show_time", true);
		Button button = (Button) findViewById(R.id.buttonColorMenu);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDialog();
			}
		});
		// The list view must be found before get_Puzzles_Data, because setDataIntoList sets the
		// adapter on it.
		puzzlesItems();
		get_Puzzles_Data("Default", "ASC");
	}
	
    /**
     * Launching Dialog.
     * */
    void ShowDialog(){
    	// Passes the current enum names under "SortP" and "SortS" so the dialog can reflect the
    	// present state.
    	FragmentManager fm = getSupportFragmentManager();
    	ColorFragmentActivity editNameDialog = new ColorFragmentActivity();
    	Bundle bundle = new Bundle();
    	bundle.putString("SortP", enumOM.toString());
    	bundle.putString("SortS", enumSP.toString());
    	    	
    	editNameDialog.setArguments(bundle);
    	editNameDialog.show(fm, "fragment_edit_name");
       
    }

	/**
	 * Masks the size bits of screenLayout; both LARGE and XLARGE screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private void puzzlesItems() {
		list_lv = (ListView) findViewById(R.id.dblist_color_starters);
	}
	
	 /**
	  * Maps the dialog's reply to a query. "Default" for both resets the enums and loads
	  * ("Default", "ASC"). Otherwise only the first changed sort is applied, percentage before
	  * size. Example: enumOM is ascending and the reply is "SortPrecentageDescending", so enumOM
	  * becomes descending and the list reloads with ("0", "DESC").
	  */
	 public void onFinishEditDialog(String SOrderMethod, String SPuzzSize) {	        
	 	 if( (SOrderMethod.equals("Default")) && (SPuzzSize.equals("Default")) ){
	 		 enumOM = SortPercentage.SortPercentageAscending;
	 		 enumSP = SortPuzzleSize.SortPuzzleAcending;
	 		 get_Puzzles_Data("Default", "ASC");
	 	 }else if(!enumOM.toString().equals(SOrderMethod)){
	 		// Any value other than the descending name is treated as ascending.
	 		if(SortPercentage.SortPrecentageDescending.toString().equals(SOrderMethod))
	 		{
	 			enumOM = SortPercentage.SortPrecentageDescending;
	 			SOrderMethod = "DESC";
	 		}
	 		else{
	 			enumOM = SortPercentage.SortPercentageAscending;
	 			SOrderMethod = "ASC";
	 		}
	 		 
	 		 get_Puzzles_Data("0", SOrderMethod);
	 	 }else if(!enumSP.toString().equals(SPuzzSize)){
	 		 
	 		 if(SortPuzzleSize.SortPuzzleAcending.toString().equals(SPuzzSize)){
	 			 enumSP = SortPuzzleSize.SortPuzzleAcending;
	 			 SPuzzSize = "ASC";
	 		 }else{
	 			 enumSP = SortPuzzleSize.SortPuzzleDescending;
	 			 SPuzzSize = "DESC";
	 		 }
	 		 get_Puzzles_Data("1", SPuzzSize);
	 	 }
	 }
	 

	// get all the puzzles with their detailed data
	// set list as per selected sorting method
	private void get_Puzzles_Data(String sItems, String sSort) {
	
		// Clearing first makes a reload replace the rows instead of appending to them.
		puzzle_id_col.clear();
		puzzle_name_en_col.clear();
		puzzle_name_jp_col.clear();
		dimension_row_col.clear();
		dimension_col_col.clear();
		author_name_en_col.clear();
		author_name_jp_col.clear();
		percentage_col.clear();
		time_string_col.clear();
		System.out.println("*****Start DB PERCENTAGE*****" + sItems + "******");
		
		
		String pkg_id = package_id;
		// A new DBclass is opened on each call and closed in the finally block.
		dbc = new DBclass(this);

		Cursor cursor = null;
			try {
				dbc.open();
				
				// The size-sorted cursor is kept for any sItems other than the three codes. Each
				// known code closes it and swaps in its own query. sSort is "ASC" or "DESC".
				cursor = dbc.getSortByPuzzSize(sSort, pkg_id);
				
				if(sItems.equals("Default")){
					 cursor.close();
					 cursor = dbc.getDefaultSort(sSort, pkg_id);
				 }else if(sItems.equals("0")){
					 cursor.close();
					 cursor = dbc.getSortByPercentage(sSort, pkg_id);
				 }else if(sItems.equals("1")){
					 cursor.close();
					 cursor = dbc.getSortByPuzzSize(sSort, pkg_id);
				 }
				
				// Column positions used: 0 id, 4 and 5 names, row count from 3, column count from
				// 2, 6 and 7 authors, 12 percentage, and 14 to 16 hours, minutes and seconds.
				while (cursor.moveToNext()) {
					// get Details required
					String puzzle_id = cursor.getString(0);
					String puzzle_name_en = cursor.getString(4);
					String puzzle_name_jp = cursor.getString(5);
					String dimension_row = cursor.getInt(3) + "";
					String dimension_col = cursor.getInt(2) + "";
					String author_name_en = cursor.getString(6);
					String author_name_jp = cursor.getString(7);
					String hour = cursor.getInt(14) + "";
					String minute = "";
					String second = "";
					String time_str = "";
					// Pads each part to two digits, e.g. hour 5 becomes "05" while 12 stays. When
					// showTime is false, time_str stays empty, so the row shows no time.
					if (showTime == true) {
						if (hour.length() < 2)
							hour = "0" + hour;
						minute = cursor.getInt(15) + "";
						if (minute.length() < 2)
							minute = "0" + minute;
						second = cursor.getInt(16) + "";
						if (second.length() < 2)
							second = "0" + second;
						time_str = hour + ":" + minute + ":" + second;
					}
					String percentage = cursor.getString(12);
					//set the puzzle data in array list
					puzzle_id_col.add(puzzle_id);
					puzzle_name_en_col.add(puzzle_name_en);
					puzzle_name_jp_col.add(puzzle_name_jp);
					dimension_row_col.add(dimension_row);
					dimension_col_col.add(dimension_col);
					author_name_en_col.add(author_name_en);
					author_name_jp_col.add(author_name_jp);
					percentage_col.add(percentage);
					time_string_col.add(time_str);					
				}
			} catch (Exception e) {
				// The exception stops the loop but is swallowed. Rows read before the failure are
				// still shown, because setDataIntoList runs afterwards.
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
				dbc.close();
			}
		setDataIntoList();
	}
		// set the data into list view
	private void setDataIntoList() {
		
			String language = Locale.getDefault().getDisplayLanguage();
			// keys and ids are parallel: the value under keys[i] is bound to the view ids[i], so
			// "percentage" goes to the progress bar.
			String keys[] = { "puzzle_id", "puzzle_name", "dimension_row",
					"dimension_col", "author_name", "percentage", "time_str" };
			int ids[] = { R.id.color_starters_number, R.id.puz_name,
					R.id.row_count, R.id.col_count, R.id.author_name,
					R.id.progressBar1, R.id.time };
			List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
			// One map per puzzle. Puzzle and author names are picked by the display language when
			// the map is built.
			for (int i = 0; i < puzzle_id_col.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("puzzle_id", puzzle_id_col.get(i));
				map.put("dimension_row", dimension_row_col.get(i));
				map.put("dimension_col", dimension_col_col.get(i));
				if (language.equals("日本語")) {
					map.put("puzzle_name", puzzle_name_jp_col.get(i));
					map.put("author_name", author_name_jp_col.get(i));
				} else {
					map.put("puzzle_name", puzzle_name_en_col.get(i));
					map.put("author_name", author_name_en_col.get(i));
				}
				map.put("percentage", percentage_col.get(i));
				map.put("time_str", time_string_col.get(i));
				fillMaps.add(map);
			}
			ExtendedSimpleAdapter adapter = new ExtendedSimpleAdapter(this,
					fillMaps, R.layout.list_row_color_starters, keys, ids);
			list_lv.setAdapter(adapter);

			list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The puzzle id is read back from the row's own text view. A progress below
					// 100 opens GamePlay and anything else opens GameSuccess, and both get the
					// same extras.
					TextView puzzle_id_text = (TextView) view
							.findViewById(R.id.color_starters_number);
					String puzzle_id = puzzle_id_text.getText().toString();
					ProgressBar pBar = (ProgressBar) view
							.findViewById(R.id.progressBar1);
					if (pBar.getProgress() < 100) {
						Intent i = new Intent(getApplicationContext(),
								GamePlay.class);
						i.putExtra("puzzle_id", puzzle_id);
						i.putExtra("package_id", package_id);
						i.putExtra("package_name_en", pkg_name_en);
						i.putExtra("package_name_jp", pkg_name_jp);
						startActivity(i);
					} else {
						Intent i = new Intent(getApplicationContext(),
								GameSuccess.class);
						i.putExtra("puzzle_id", puzzle_id);
						i.putExtra("package_id", package_id);
						i.putExtra("package_name_en", pkg_name_en);
						i.putExtra("package_name_jp", pkg_name_jp);
						startActivity(i);
					}
				}
			});

	}

	// show i-mobile ads
	void showAds(int height) {
		// Creates the i-mobile banner with the given pixel height and places it in a full-screen
		// wrapper layered over the existing layout.
		i_mobile_Ad = AdView.create(this.getApplicationContext(), "YOUR_PUBLISHER_ID",
				"YOUR_MEDIA_ID", "YOUR_SPOT_ID");
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		// Tablets in portrait get a -3 px bottom margin on the banner.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isTablet==true)
			params1.bottomMargin = -3;
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout view = new RelativeLayout(this);
		view.addView(i_mobile_Ad, params1);
		// Bottom gravity keeps the banner at the bottom of the full-screen wrapper.
		view.setGravity(Gravity.BOTTOM);
		this.addContentView(view, params2);
		i_mobile_Ad.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_color_starters, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Brings an existing LetsEnjoy instance to the front instead of stacking a new one, then
		// ends this screen.
		Intent i = new Intent(getApplicationContext(), LetsEnjoy.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		finish();
	}
}
