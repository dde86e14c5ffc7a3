/*
 * Checks the puzzle list of one package, reached the way a user reaches it. package1 writes a
 * package, three puzzles and two saved plays into the app database. openFromLetsEnjoy taps the
 * first package row and builds ColorStarters from the intent that tap starts, and tap returns the
 * intent a list row starts. Each test must call package1 before openFromLetsEnjoy, because the
 * list reads the database when it is built. The tests cover row contents, which screen a row
 * opens, the back route, the hidden clock setting and the sort dialog's three orders.
 */
package jp.elvanix.android.pixelart;

import static jp.elvanix.android.pixelart.LetsEnjoyTest.click;
import static jp.elvanix.android.pixelart.LetsEnjoyTest.column;
import static jp.elvanix.android.pixelart.LetsEnjoyTest.idle;
import static jp.elvanix.android.pixelart.LetsEnjoyTest.label;
import static jp.elvanix.android.pixelart.LetsEnjoyTest.restoredSortDialog;
import static jp.elvanix.android.pixelart.LetsEnjoyTest.sortDialog;
import static jp.elvanix.android.pixelart.LetsEnjoyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorStartersTest {

	/**
	 * One application context, so the puzzles written here and the preferences a test sets are the
	 * ones the activities read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Package 1 with puzzles 2 (4x2, solved in 1:02:05), 9 (1x1, new) and 10 (3x3, half done). */
	private void package1() {
		TestPuzzles.addPackage(context, "1", "FREE", "2013-02-01", 3);
		TestPuzzles.addPuzzle(context, "2", "1", "1100/0011", "FF0000");
		TestPuzzles.addPuzzle(context, "9", "1", "1", "FF0000");
		TestPuzzles.addPuzzle(context, "10", "1", "111/101/111", "FF0000");
		DBclass db = new DBclass(context).open();
		// 3725 seconds is 1 h 2 min 5 s, shown as 01:02:05; 100 percent makes puzzle 2 count as
		// solved.
		db.saveGamePlay("2", "", 3725, 100, "1");
		db.saveGamePlay("10", "x", 30, 50, "1");
		db.close();
	}

	/** Opens the puzzle list as Let's Enjoy does: by tapping the package's row. */
	private ColorStarters openFromLetsEnjoy() {
		LetsEnjoy enjoy = Robolectric.buildActivity(LetsEnjoy.class).setup().get();
		// Runs work the activity posted to the main looper, so the package list is filled before
		// its row is clicked.
		idle();
		ListView packages = (ListView) enjoy.findViewById(R.id.dblist);
		// The row view, position and id all come from row 0, the only package.
		packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
		Intent next = shadowOf(enjoy).getNextStartedActivity();
		// Building from the started intent gives ColorStarters the same extras Let's Enjoy sends.
		ColorStarters list = Robolectric.buildActivity(ColorStarters.class, next).setup().get();
		idle();
		return list;
	}

	private Intent tap(ColorStarters starters, int row) {
		ListView list = (ListView) starters.findViewById(R.id.dblist_color_starters);
		// Passes the row index as both position and id, then returns whatever activity that click
		// started, or null.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(starters).getNextStartedActivity();
	}

	@Test
	public void listsPuzzlesAndOpensPlayOrSuccess() {
		package1();
		ColorStarters starters = openFromLetsEnjoy();
		assertEquals("Package 1", ((TextView) starters.findViewById(R.id.cs_pkg_name)).getText().toString());
		ListView list = (ListView) starters.findViewById(R.id.dblist_color_starters);
		// This is the default order; a plain text sort of the ids would give 10,2,9 instead.
		assertEquals("2,9,10", column(list, R.id.color_starters_number));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Puzzle 2", ((TextView) row.findViewById(R.id.puz_name)).getText().toString());
		// The pattern 1100/0011 has two rows of four digits, so 2 rows and 4 columns.
		assertEquals("2", ((TextView) row.findViewById(R.id.row_count)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.col_count)).getText().toString());
		assertEquals("Author 2", ((TextView) row.findViewById(R.id.author_name)).getText().toString());
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("01:02:05", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals(50, ((ProgressBar) list.getAdapter().getView(2, null, list).findViewById(R.id.progressBar1)).getProgress());

		// Row 0 is puzzle 2 at 100 percent, so it opens the success screen; row 2 is puzzle 10 at
		// 50 percent, so it opens play.
		Intent success = tap(starters, 0);
		assertEquals(GameSuccess.class.getName(), success.getComponent().getClassName());
		assertEquals("2", success.getStringExtra("puzzle_id"));
		assertEquals("1", success.getStringExtra("package_id"));
		assertEquals("Package 1", success.getStringExtra("package_name_en"));
		assertEquals("パッケージ1", success.getStringExtra("package_name_jp"));
		Intent play = tap(starters, 2);
		assertEquals(GamePlay.class.getName(), play.getComponent().getClassName());
		assertEquals("10", play.getStringExtra("puzzle_id"));
		assertEquals("1", play.getStringExtra("package_id"));

		starters.onBackPressed();
		Intent back = shadowOf(starters).getNextStartedActivity();
		assertEquals(LetsEnjoy.class.getName(), back.getComponent().getClassName());
		// Back brings the existing Let's Enjoy to the front instead of stacking a new one, and
		// finishes this list.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(starters.isFinishing());
	}

	@Test
	public void timeIsLeftOutWhenTheSettingHidesIt() {
		package1();
		// commit writes synchronously, so the setting is in place before the list builds its rows.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_time", false).commit();
		ListView list = (ListView) openFromLetsEnjoy().findViewById(R.id.dblist_color_starters);
		assertEquals("", text(list, 0, R.id.time));
	}

	@Test
	public void sortDialogDefaultPercentageSizeAndCancel() throws Exception {
		package1();
		ColorStarters starters = openFromLetsEnjoy();
		ListView list = (ListView) starters.findViewById(R.id.dblist_color_starters);

		View dialog = restoredSortDialog(starters, R.id.buttonColorMenu);
		assertEquals(starters.getString(R.string.color_sort_default), label(dialog, R.id.buttonDefault));
		assertEquals(starters.getString(R.string.color_sort_by_percentage_desc), label(dialog, R.id.buttonSortPercentage));
		assertEquals(starters.getString(R.string.color_sort_by_puz_size_desc), label(dialog, R.id.buttonSortSize));
		click(dialog, R.id.buttonSortPercentage);
		// Percentage, highest first: 2 (100), 10 (50), 9 (no saved play).
		assertEquals("2,10,9", column(list, R.id.color_starters_number));
		dialog = sortDialog(starters, R.id.buttonColorMenu);
		// After a sort the same button offers the opposite direction, so a second click reverses
		// the order.
		assertEquals(starters.getString(R.string.color_sort_by_percentage_asc), label(dialog, R.id.buttonSortPercentage));
		click(dialog, R.id.buttonSortPercentage);
		assertEquals("9,10,2", column(list, R.id.color_starters_number));

		click(sortDialog(starters, R.id.buttonColorMenu), R.id.buttonSortSize);
		// Size by cell count, largest first: 10 is 3x3 = 9, 2 is 4x2 = 8, 9 is 1x1 = 1.
		assertEquals("10,2,9", column(list, R.id.color_starters_number));
		dialog = sortDialog(starters, R.id.buttonColorMenu);
		assertEquals(starters.getString(R.string.color_sort_by_puz_size_asc), label(dialog, R.id.buttonSortSize));
		// Cancel closes the dialog without touching the current order.
		click(dialog, R.id.buttonCancel);
		assertEquals("10,2,9", column(list, R.id.color_starters_number));

		click(sortDialog(starters, R.id.buttonColorMenu), R.id.buttonDefault);
		assertEquals("2,9,10", column(list, R.id.color_starters_number));
	}
}
