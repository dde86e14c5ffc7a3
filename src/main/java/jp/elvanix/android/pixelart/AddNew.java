/*
 * Keeps a local copy of the server's package catalogue and lets the user download packages from
 * it. onCreate lists what the database already holds, then LoadPackages stores the catalogue,
 * fetches each package image into the images map and marks the items billing reports as owned; its
 * onPostExecute calls getData to rebuild the list. getData fills nine parallel column lists from a
 * release-date query, and setDataIntoList turns them into rows, so a row's position indexes every
 * list. A row tap goes through onPackageClick, which may ask billing first, and then
 * DownloadPackage stores the puzzles and image and calls getData again.
 */
package jp.elvanix.android.pixelart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.google.ads.AdRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.elvanix.android.pixelart.utils.Common;

/**
 * The store. Reads the catalogue from the game's server into the database, lists the packages by
 * release date, and downloads the puzzles and image of a free or owned package.
 */
public class AddNew extends FragmentActivity implements DataFragmentActivity.EditNameDialogListener {

	/**
	 * Used for the check at start and again on every row tap, since the connection can drop while
	 * the screen is open.
	 */
	ConnectionDetector cd;
	/**
	 * Read only in onCreate, to choose between loading the catalogue and showing the alert.
	 */
	private Boolean isInternetPresent = false;
	/**
	 * Replaced by a new instance in getData and in onPackageClick; each use opens and closes it.
	 */
	private DBclass dbc;
	private ListView list_lv;
	/**
	 * Shared by both tasks: each onPreExecute replaces it and the matching onPostExecute dismisses
	 * it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Picks the screen that onBackPressed returns to.
	 */
	private boolean fromLetsEnjoy;

	/**
	 * These lists are parallel and hold the rows shown, in the order shown, so a row's position
	 * indexes them.
	 */
	private ArrayList<String> pkg_id_col, pkg_name_en_col, pkg_name_jp_col, pkg_size_col, pkg_img_col, pkg_release_date_col, pkg_purchased_col, product_id_col, pkg_price_col;

	// Package images read from the server, by image file name
	private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

	/**
	 * Descending lists the latest release date first.
	 */
	private OrderMethod enumOM = OrderMethod.Descending;
	private ShowPackages enumSP = ShowPackages.ShowAllPackages;

	/**
	 * Constant names go to the dialog as strings and come back through valueOf, so renaming a
	 * constant breaks that round trip.
	 */
	public enum OrderMethod {
		Ascending, Descending
	}

	public enum ShowPackages {
		ShowAllPackages, ShowNewPackages
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new);

		// Phones are held in portrait; tablets keep the default orientation.
		if (!LetsEnjoy.isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		com.google.ads.AdView adView = (com.google.ads.AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());

		// False when the extra is absent, so back then leads to Home.
		fromLetsEnjoy = getIntent().getBooleanExtra("fromLetsEnjoy", false);
		list_lv = (ListView) findViewById(R.id.dblist_add_new);
		Button buttonMenu = (Button) findViewById(R.id.buttonMenu);
		buttonMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDialog();
			}
		});

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet(getApplicationContext());

		// The stored packages are listed at once; the catalogue then refreshes them.
		getData();
		if (isInternetPresent) {
			// Runs after getData, so the list is rebuilt a second time when the catalogue arrives.
			new LoadPackages().execute();
		} else {
			showConnectionAlert();
		}
	}

	/**
	 * Passes the current choices by enum name under "OrderMethod" and "AllPackages"; the dialog
	 * answers through onFinishEditDialog.
	 */
	void ShowDialog() {
		FragmentManager fm = getSupportFragmentManager();
		DataFragmentActivity editNameDialog = new DataFragmentActivity();

		Bundle args = new Bundle();
		args.putString("OrderMethod", enumOM.toString());
		args.putString("AllPackages", enumSP.toString());
		editNameDialog.setArguments(args);
		editNameDialog.show(fm, "fragment_edit_name");
	}

	/**
	 * valueOf throws IllegalArgumentException on any string that is not a constant name, so the
	 * dialog must return the names it was given or their counterparts.
	 */
	public void onFinishEditDialog(String sOrderMethod, String sShowPackages) {
		enumOM = OrderMethod.valueOf(sOrderMethod);
		enumSP = ShowPackages.valueOf(sShowPackages);
		getData();
	}

	/*
	 * Reads the stored packages in release date order, keeping only the new ones when
	 * ShowNewPackages is chosen.
	 */
	public void getData() {
		// New lists are made on every call and all nine are filled in the same loop, which keeps
		// them the same length and in the same row order.
		pkg_id_col = new ArrayList<String>();
		pkg_name_en_col = new ArrayList<String>();
		pkg_name_jp_col = new ArrayList<String>();
		pkg_size_col = new ArrayList<String>();
		pkg_img_col = new ArrayList<String>();
		pkg_release_date_col = new ArrayList<String>();
		pkg_purchased_col = new ArrayList<String>();
		product_id_col = new ArrayList<String>();
		pkg_price_col = new ArrayList<String>();

		// Passed to the query as the direction of the release-date order.
		String sortType = "DESC";
		if (enumOM == OrderMethod.Ascending) {
			sortType = "ASC";
		}
		Common cm = new Common();
		dbc = new DBclass(this);
		try {
			dbc.open();
			Cursor cur = dbc.getSortByReleaseDate(sortType);
			// Columns: 0 id, 1/2 names, 4 image file, 8 release date, 9 purchased, 10 product id,
			// 11 price, 12 puzzle count.
			while (cur.moveToNext()) {
				String pkg_release_date = cur.getString(8);
				// With the filter on, a row stays only if NewOrNot accepts its date and
				// isFuturePackage rejects it; otherwise it is skipped before anything is added, so
				// the lists stay aligned.
				if (enumSP == ShowPackages.ShowNewPackages
						&& !(cm.NewOrNot(pkg_release_date) && !cm.isFuturePackage(pkg_release_date))) {
					continue;
				}
				// Ids and purchase states are kept as strings so later code compares them with
				// "0", "1" and "2".
				pkg_id_col.add("" + cur.getInt(0));
				pkg_name_en_col.add(cur.getString(1));
				pkg_name_jp_col.add(cur.getString(2));
				pkg_img_col.add(cur.getString(4));
				pkg_release_date_col.add(pkg_release_date);
				pkg_purchased_col.add("" + cur.getInt(9));
				product_id_col.add(cur.getString(10));
				pkg_price_col.add(cur.getString(11));
				pkg_size_col.add(cur.getString(12));
			}
			// On an exception the rows read so far stay in the lists, and setDataIntoList still
			// runs.
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbc.close();
		}
		setDataIntoList();
	}

	private void setDataIntoList() {
		// Compared with the display name of Japanese, which is what the default locale reports
		// when it is set to Japanese.
		String language = Locale.getDefault().getDisplayLanguage();

		String[] from = { "pkg_id", "pkg_name", "pkg_size", "pkg_release_date", "pkg_state", "pkg_image" };
		int[] to = { R.id.an_pkg_id, R.id.an_pkg_name, R.id.an_pkg_size, R.id.an_pkg_release_date, R.id.an_purchased, R.id.an_list_image };

		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < pkg_id_col.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pkg_id", pkg_id_col.get(i));
			if (language.equals("日本語")) {
				map.put("pkg_name", pkg_name_jp_col.get(i));
			} else {
				map.put("pkg_name", pkg_name_en_col.get(i));
			}
			map.put("pkg_size", pkg_size_col.get(i));
			map.put("pkg_release_date", pkg_release_date_col.get(i));

			// 1 is downloaded, 2 is free or bought, 0 is for sale at its price.
			String state = pkg_price_col.get(i);
			if (pkg_purchased_col.get(i).equals("1")) {
				state = getString(R.string.downloaded);
			} else if (pkg_purchased_col.get(i).equals("2")) {
				if (product_id_col.get(i).equalsIgnoreCase("FREE")) {
					state = getString(R.string.free);
				} else {
					state = getString(R.string.purchased);
				}
			}
			map.put("pkg_state", state);
			// Null when LoadPackages has not fetched this image, as after an offline start; the
			// adapter then sets a null bitmap.
			map.put("pkg_image", images.get(pkg_img_col.get(i)));
			fillMaps.add(map);
		}

		// A new adapter is set on every rebuild, along with the click listener.
		ExtendedSimpleAdapter adapter = new ExtendedSimpleAdapter(this, fillMaps, R.layout.list_row_add_new, from, to);
		list_lv.setAdapter(adapter);
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPackageClick(position);
			}
		});
	}

	/**
	 * A free, owned or downloaded package downloads. A package for sale goes to billing first, and
	 * stays locked unless billing says it was paid.
	 */
	void onPackageClick(int position) {
		// Checked again here because the result at start may be stale.
		if (!cd.isConnectingToInternet(getApplicationContext())) {
			showConnectionAlert();
			return;
		}
		// Only state 0 goes through billing; states 1 and 2 download directly, so a downloaded
		// package can be downloaded again.
		if (pkg_purchased_col.get(position).equals("0")) {
			String sku = product_id_col.get(position);
			// When billing refuses, nothing is stored and no download starts.
			if (!InAppBillingService.purchase(sku)) {
				Toast toast = Toast.makeText(this, R.string.purchased_inform, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				return;
			}
			// The item is marked owned before the download, so a failed download still leaves it
			// bought and a later tap skips billing.
			dbc = new DBclass(this);
			try {
				dbc.open();
				dbc.UpdateOwnedItem(sku);
			} finally {
				dbc.close();
			}
		}
		String package_name = pkg_name_en_col.get(position);
		if (Locale.getDefault().getDisplayLanguage().equals("日本語")) {
			package_name = pkg_name_jp_col.get(position);
		}
		// The order id, image name, display name is the order DownloadPackage reads from params.
		new DownloadPackage().execute(pkg_id_col.get(position), pkg_img_col.get(position), package_name);
	}

	/**
	 * Stores the server's catalogue: new packages are inserted, known ones keep their purchased
	 * state. The packages that billing reports as owned are then marked bought.
	 */
	class LoadPackages extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(AddNew.this, "", getString(R.string.please_wait));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DBclass db = new DBclass(AddNew.this);
			try {
				// The whole catalogue arrives as one JSON array; an error on any item ends the
				// loop, and the items before it stay stored.
				JSONArray packages = new JSONArray(readUrl(mServerIpAddress.SERVER_IP_ADDRESS + "android/get_packages.php"));
				db.open();
				for (int i = 0; i < packages.length(); i++) {
					JSONObject p = packages.getJSONObject(i);
					String pkg_id = p.getString("package_id");
					String pkg_image = p.getString("package_image");
					// Known packages are updated without a purchase state, so downloaded or bought
					// flags survive a refresh; new ones start at 0.
					if (db.isExistPackage(pkg_id)) {
						db.updateServerRow(pkg_id, p.getString("package_name_en"), p.getString("package_name_jp"),
								p.getInt("package_size"), pkg_image, p.getString("package_description_en"),
								p.getString("package_description_jp"), p.getString("release_date"),
								p.getInt("puzzle_count"), p.getString("product_id"), p.getString("package_price"));
					} else {
						db.insertmaster(pkg_id, p.getString("package_name_en"), p.getString("package_name_jp"),
								p.getInt("package_size"), pkg_image, p.getString("package_description_en"),
								p.getString("package_description_jp"), 0, p.getString("release_date"),
								p.getString("product_id"), p.getString("package_price"), p.getInt("puzzle_count"));
					}
					// Every load fetches every image again. decodeByteArray returns null for bytes
					// it cannot decode, and the row then shows no image.
					byte[] image = readBytes(mServerIpAddress.SERVER_IP_ADDRESS + "images/" + pkg_image);
					images.put(pkg_image, BitmapFactory.decodeByteArray(image, 0, image.length));
				}
				// Applied after the catalogue loop, so rows for newly listed packages exist before
				// they are marked bought.
				for (String sku : InAppBillingService.getPurchases()) {
					db.UpdateOwnedItem(sku);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Closes the database on success and on failure alike.
				db.close();
			}
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			pDialog.dismiss();
			// On failure the alert appears, but getData still lists the stored rows.
			if (!loaded) {
				showConnectionAlert();
			}
			getData();
		}
	}

	/**
	 * Stores a package's puzzles (inserting marks the package downloaded) and saves its image in
	 * the app's files under the package's image name. Params: package id, image name, display
	 * name.
	 */
	class DownloadPackage extends AsyncTask<String, Void, Boolean> {

		/**
		 * Kept for the toast, which onPostExecute shows on the main thread.
		 */
		private String package_name;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(AddNew.this, "", getString(R.string.downloading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String pkg_id = params[0];
			package_name = params[2];
			DBclass db = new DBclass(AddNew.this);
			try {
				// Puzzles and image are both fetched before the database is opened, so a network
				// failure here stores nothing.
				JSONArray puzzles = new JSONArray(readUrl(mServerIpAddress.SERVER_IP_ADDRESS
						+ "android/get_puzzles.php?package_id=" + pkg_id));
				byte[] image = readBytes(mServerIpAddress.SERVER_IP_ADDRESS + "images/" + params[1]);
				db.open();
				for (int i = 0; i < puzzles.length(); i++) {
					JSONObject p = puzzles.getJSONObject(i);
					String puz_id = p.getString("puzzle_id");
					// Known puzzles are updated instead of inserted, so downloading again does not
					// duplicate them.
					if (db.isExistPuzzle(pkg_id, puz_id)) {
						db.updatePuzzleByPkgID(puz_id, pkg_id, p.getInt("dimension_row"), p.getInt("dimension_col"),
								p.getString("puzzle_name_en"), p.getString("puzzle_name_jp"),
								p.getString("author_name_en"), p.getString("author_name_jp"), p.getString("solution"),
								p.getString("color_string"), p.getString("ruler_color"), p.getString("success_word_en"),
								p.getString("success_word_jp"), p.getString("description_en"), p.getString("description_jp"));
					} else {
						db.insertPuzzle(puz_id, pkg_id, p.getInt("dimension_row"), p.getInt("dimension_col"),
								p.getString("puzzle_name_en"), p.getString("puzzle_name_jp"),
								p.getString("author_name_en"), p.getString("author_name_jp"), p.getString("solution"),
								p.getString("success_word_en"), p.getString("success_word_jp"), 0, 0, 0, 0, 0,
								p.getString("color_string"), p.getString("description_en"), p.getString("description_jp"),
								p.getString("ruler_color"));
					}
				}
				// Written after the puzzles; MODE_PRIVATE replaces a file of the same name. If
				// this write fails, the puzzles stay stored and the task still reports failure.
				FileOutputStream fos = openFileOutput(params[1], Context.MODE_PRIVATE);
				fos.write(image);
				fos.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				db.close();
			}
		}

		@Override
		protected void onPostExecute(Boolean downloaded) {
			pDialog.dismiss();
			if (downloaded) {
				Toast toast = Toast.makeText(AddNew.this, package_name + " " + getString(R.string.download_inform), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			} else {
				showConnectionAlert();
			}
			// Rebuilds the list so the row shows its new state.
			getData();
		}
	}

	/**
	 * The body is decoded as UTF-8 whatever the server declares.
	 */
	private static String readUrl(String url) throws IOException {
		return new String(readBytes(url), "UTF-8");
	}

	/**
	 * Reads the whole response into memory; read returns -1 at the end of the stream, which ends
	 * the loop.
	 */
	private static byte[] readBytes(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * The OK button has no listener and only closes the alert.
	 */
	void showConnectionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_alert).setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_add_new, menu);
		return true;
	}

	/**
	 * Goes back to Let's Enjoy when it opened this screen, else to Home.
	 */
	public void onBackPressed() {
		// Each branch sets up the intent, and the activity then finishes, so AddNew does not stay
		// on the back stack.
		Intent intent;
		if (fromLetsEnjoy) {
			intent = new Intent(getApplicationContext(), LetsEnjoy.class);
			// Let's Enjoy is started afresh so that it lists the packages downloaded here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(getApplicationContext(), Home.class);
			// Brings a running Home to the front instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		startActivity(intent);
		finish();
	}
}
