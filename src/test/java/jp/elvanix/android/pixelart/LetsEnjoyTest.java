/*
 * Robolectric tests of the LetsEnjoy screen, which lists the player's downloaded packages, sorts
 * them from a dialog and deletes one after a confirm. Each test seeds the app database through
 * TestPuzzles and DBclass, starts the screen, and drains the main looper with idle() before each
 * check. Rows are read by asking the list's adapter to draw them, so a check always sees the
 * adapter's current data. Package 2 of the first test has a record but no puzzles, and the test
 * expects only package 1 to be listed.
 */
package jp.elvanix.android.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LetsEnjoyTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs the tasks waiting on the main looper, so posted work such as showing or dismissing a
	 * dialog and refreshing the list is done before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A package downloaded with {@code puzzles} puzzles, the first {@code solved} of them solved. */
	private void downloaded(String pkgId, String releaseDate, int puzzles, int solved) {
		// Makes the package free by passing "FREE" as its product id.
		TestPuzzles.addPackage(context, pkgId, "FREE", releaseDate, puzzles);
		DBclass db = new DBclass(context).open();
		try {
			for (int i = 0; i < puzzles; i++) {
				// Puzzle ids are the package id, then "0", then the index: package "3" with three
				// puzzles gets "30", "31" and "32". "10/01" is a 2 by 2 grid.
				TestPuzzles.addPuzzle(context, pkgId + "0" + i, pkgId, "10/01", "FF0000");
				// Play is saved only for the first `solved` puzzles. So downloaded("3", ..., 3, 2)
				// leaves "32" unsolved, and the row reads 3 puzzles, 2 solved.
				if (i < solved)
					db.saveGamePlay(pkgId + "0" + i, "", 60, 100, pkgId);
			}
		} finally {
			// Closed in finally so a failed insert does not leave the database open for the next
			// helper call.
			db.close();
		}
	}

	private LetsEnjoy start() {
		// setup() takes the activity through create, start and resume, and idle() then lets any
		// list loading that was posted during those steps finish.
		LetsEnjoy enjoy = Robolectric.buildActivity(LetsEnjoy.class).setup().get();
		idle();
		return enjoy;
	}

	/** The text of view {@code id} in row {@code i} of the list, as its adapter draws it. */
	static String text(ListView list, int i, int id) {
		// A null convertView makes the adapter inflate a new row on each call, so the text comes
		// from its data as it is now and not from a recycled view.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Joins the given view's text over every row with commas. The package ids of rows for 2, 3 and
	 * 1 give "2,3,1".
	 */
	static String column(ListView list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i == 0 ? "" : ",").append(text(list, i, id));
		return s.toString();
	}

	/** Opens the screen's sort dialog with its menu button; returns the dialog's view. */
	static View sortDialog(FragmentActivity activity, int menuButton) {
		// The screen is expected to show its sort dialog as a support DialogFragment under the tag
		// "fragment_edit_name".
		activity.findViewById(menuButton).performClick();
		idle();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getView();
	}

	/** The sort dialog as Android restores it after a rotation: a new one, its argument strings new objects. */
	static View restoredSortDialog(FragmentActivity activity, int menuButton) throws Exception {
		// Shows the real dialog first to get its class and arguments, then dismisses it so that
		// only the rebuilt copy is on screen.
		sortDialog(activity, menuButton);
		DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		shown.dismiss();
		Bundle args = new Bundle();
		// Each argument is copied as a string into a new String, so the rebuilt dialog still works
		// only if it compares its arguments by content and not by identity. An argument that is
		// not a string would give null here and make new String throw.
		for (String key : shown.getArguments().keySet())
			args.putString(key, new String(shown.getArguments().getString(key)));
		// newInstance needs the dialog class to have a public no-argument constructor, as Android
		// needs to rebuild a fragment.
		DialogFragment restored = shown.getClass().newInstance();
		restored.setArguments(args);
		restored.show(activity.getSupportFragmentManager(), "fragment_edit_name");
		idle();
		return restored.getView();
	}

	static String label(View dialog, int id) {
		return ((Button) dialog.findViewById(id)).getText().toString();
	}

	static void click(View dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
		// Every button the tests press in the sort dialog is expected to close it.
		assertFalse(dialog.isShown());
	}

	private void longPress(LetsEnjoy enjoy, int row) {
		ListView list = (ListView) enjoy.findViewById(R.id.dblist);
		View view = list.getAdapter().getView(row, null, list);
		// Calls the long-click listener directly, using the row as both position and id, and
		// requires it to return true, which means it handled the press.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, view, row, row));
		idle();
	}

	/**
	 * Three packages are seeded: package 1 has two puzzles with one solved, package 2 is free but
	 * has no puzzles, and package 3 has its own product id and no puzzles.
	 */
	@Test
	public void listsDownloadedPackagesAndOpensOneOnTap() throws Exception {
		downloaded("1", "2013-02-01", 2, 1);
		TestPuzzles.addPackage(context, "2", "FREE", "2013-03-01", 3);
		TestPuzzles.addPackage(context, "3", "pkg.three", "2013-03-01", 3);
		// The file name matches the "pkg" + id + ".png" image name that TestPuzzles.addPackage
		// stores, so the row can find an image to show.
		FileOutputStream out = context.openFileOutput("pkg1.png", Context.MODE_PRIVATE);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		LetsEnjoy enjoy = start();
		ListView list = (ListView) enjoy.findViewById(R.id.dblist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, enjoy.findViewById(R.id.emptyView).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Package 1", ((TextView) row.findViewById(R.id.le_pkg_name)).getText().toString());
		assertEquals("2 puzzles, 1 solved", ((TextView) row.findViewById(R.id.le_puz_total)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.le_pkg_img)).getDrawable());

		// A tap on row 0 must start ColorStarters and pass the package's id and both of its names
		// as extras.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(enjoy).getNextStartedActivity();
		assertEquals(ColorStarters.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("package_id"));
		assertEquals("Package 1", next.getStringExtra("package_name_en"));
		assertEquals("パッケージ1", next.getStringExtra("package_name_jp"));
	}

	@Test
	public void emptyListOffersAddNew() {
		// Only a package with no puzzles exists, so the list is empty and the empty view shows.
		TestPuzzles.addPackage(context, "2", "FREE", "2013-03-01", 3);
		LetsEnjoy enjoy = start();
		View empty = enjoy.findViewById(R.id.emptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		Intent next = shadowOf(enjoy).getNextStartedActivity();
		assertEquals(AddNew.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromLetsEnjoy", false));
	}

	@Test
	public void sortDialogOrdersByReleaseDateAndPuzzlesLeft() throws Exception {
		downloaded("1", "2013-02-01", 3, 0);
		downloaded("2", "2013-04-01", 1, 0);
		downloaded("3", "2013-03-01", 3, 2);
		LetsEnjoy enjoy = start();
		ListView list = (ListView) enjoy.findViewById(R.id.dblist);
		// By default the newest release comes first: 2013-04-01 (package 2), then 03-01 (package
		// 3), then 02-01 (package 1).
		assertEquals("2,3,1", column(list, R.id.le_package_id));

		View dialog = restoredSortDialog(enjoy, R.id.buttonEnjoyMenu);
		// The dialog buttons show the order that a press would apply next, so before any sort they
		// offer date ascending and puzzle count descending.
		assertEquals(enjoy.getString(R.string.enjoy_sort_by_date_asc), label(dialog, R.id.buttonSortRelease));
		assertEquals(enjoy.getString(R.string.enjoy_sort_by_puz_count_desc), label(dialog, R.id.buttonSortSize));
		click(dialog, R.id.buttonSortRelease);
		// Oldest release first: 02-01, 03-01, 04-01.
		assertEquals("1,3,2", column(list, R.id.le_package_id));
		dialog = sortDialog(enjoy, R.id.buttonEnjoyMenu);
		assertEquals(enjoy.getString(R.string.enjoy_sort_by_date_desc), label(dialog, R.id.buttonSortRelease));
		click(dialog, R.id.buttonSortRelease);
		assertEquals("2,3,1", column(list, R.id.le_package_id));

		// puzzles left: 3 in package 1, 1 in package 2, 1 of 3 in package 3
		click(restoredSortDialog(enjoy, R.id.buttonEnjoyMenu), R.id.buttonSortSize);
		// With most puzzles left first, package 1 (3 left) leads. Packages 2 and 3 tie at 1 left
		// each, so only package 1's place is checked.
		assertEquals("1", text(list, 0, R.id.le_package_id));
		assertEquals("3 puzzles, 0 solved", text(list, 0, R.id.le_puz_total));
		dialog = sortDialog(enjoy, R.id.buttonEnjoyMenu);
		assertEquals(enjoy.getString(R.string.enjoy_sort_by_puz_count_asc), label(dialog, R.id.buttonSortSize));
		click(dialog, R.id.buttonSortSize);
		// Ascending order puts package 1, with the most puzzles left, in the last row.
		assertEquals("1", text(list, 2, R.id.le_package_id));

		click(sortDialog(enjoy, R.id.buttonEnjoyMenu), R.id.buttonCancel);
		// Cancel keeps the order that was last applied.
		assertEquals("1", text(list, 2, R.id.le_package_id));
	}

	@Test
	public void longPressDeletesPackageAfterConfirm() {
		// With the newest release first, row 0 is package 2 (2013-04-01) and row 1 is package 1.
		downloaded("1", "2013-02-01", 2, 1);
		downloaded("2", "2013-04-01", 1, 0);
		SharedPreferences pref = context.getSharedPreferences("MyPrefsFile", 0);
		// Records package 1 as the last-played package, with puzzle "100", so the test can see
		// whether deleting a package clears this record.
		pref.edit().putString("package_id", "1").putString("puzzle_id", "100").commit();
		LetsEnjoy enjoy = start();

		longPress(enjoy, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Package 2? Its puzzles and progress will be removed.",
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, ((ListView) enjoy.findViewById(R.id.dblist)).getAdapter().getCount());
		// Choosing the negative button removes nothing and leaves the last-play record as it was.
		assertEquals("100", pref.getString("puzzle_id", ""));

		longPress(enjoy, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Package 1 was deleted.", ShadowToast.getTextOfLatestToast());
		// Deleting the last-played package resets the stored puzzle id to "0".
		assertEquals("0", pref.getString("puzzle_id", ""));
		DBclass db = new DBclass(context).open();
		Cursor puzzles = db.get_Puzzles_ByPkgID("1");
		assertEquals(0, puzzles.getCount());
		Cursor pkg = db.getPackageById("1");
		pkg.moveToFirst();
		// The package record itself stays; the test expects its columns 9 and 7 to read 2 and 0
		// after the delete.
		assertEquals(2, pkg.getInt(9));
		assertEquals(0, pkg.getInt(7));
		db.close();
		// After a delete the screen is expected to start LetsEnjoy again to refresh itself.
		assertEquals(LetsEnjoy.class.getName(), shadowOf(enjoy).getNextStartedActivity().getComponent().getClassName());

		// package 2 is not the last-play one: the record stays
		pref.edit().putString("puzzle_id", "100").commit();
		LetsEnjoy again = start();
		assertEquals("2", column((ListView) again.findViewById(R.id.dblist), R.id.le_package_id));
		longPress(again, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The stored package_id is still "1", so deleting package 2 leaves puzzle_id as it is.
		assertEquals("100", pref.getString("puzzle_id", ""));
		assertEquals(0, ((ListView) start().findViewById(R.id.dblist)).getAdapter().getCount());
	}
}
