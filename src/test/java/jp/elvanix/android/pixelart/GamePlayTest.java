/*
 * Drives the play screen of a 2x3 puzzle through dispatched touches, button clicks and menu
 * dialogs. The tests check painting, marking, undo and redo, the locks, solving, the check count,
 * saving and reopening, the menu routes, settings, the success screen, hint calculation and line
 * marks. play builds GamePlay and keeps its controller and activity in fields that grid, cell,
 * click, menuItem and touch then read, so play must run first in any test that uses them. Touches
 * go to the root layout at a point 20 pixels past the hint containers, and moveBy turns a count of
 * cells into a drag distance. Saved state is read back from puzzle 7's database row and from the
 * MyPrefsFile preferences.
 */
package jp.elvanix.android.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import jp.elvanix.android.pixelart.customs.Cell;
import jp.elvanix.android.pixelart.customs.MainGridView;
import jp.elvanix.android.pixelart.utils.Constants;

/** Play, its menu, the success screen, puzzle info, settings and Last Playing. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

	/**
	 * The two puzzle colours given to addPuzzle, parsed to ints so they compare with
	 * Cell.getColor.
	 */
	private static final int RED = Color.parseColor("#E53935");
	private static final int BLUE = Color.parseColor("#1E88E5");

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by play; the controller is kept so a test can pause the activity itself.
	 */
	private ActivityController<GamePlay> controller;
	private GamePlay game;

	@Before
	public void puzzle() {
		TestPuzzles.addPackage(context, "1", "FREE", "2020-01-01", 1);
		// two rows of three: red blue white / white white blue
		TestPuzzles.addPuzzle(context, "7", "1", "120/002", "E53935/1E88E5");
	}

	/**
	 * Puzzle 7 in package 1 with both package names; the menu and back routes are expected to
	 * carry these extras on.
	 */
	private Intent playIntent() {
		return new Intent(context, GamePlay.class).putExtra("puzzle_id", "7").putExtra("package_id", "1")
				.putExtra("package_name_en", "Package 1").putExtra("package_name_jp", "パッケージ1");
	}

	private GamePlay play(Intent intent) {
		controller = Robolectric.buildActivity(GamePlay.class, intent).setup();
		idle();
		// Keeps the activity in a field so the helpers act on the latest play screen, including
		// one reopened from Last Playing.
		return game = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MainGridView grid() {
		ViewGroup rl = (ViewGroup) game.findViewById(R.id.main_grid_rl);
		// The grid is taken as the last child of its container.
		return (MainGridView) rl.getChildAt(rl.getChildCount() - 1);
	}

	private Cell cell(int row, int col) {
		return grid().getCell(row, col);
	}

	private void click(int id) {
		game.findViewById(id).performClick();
		idle();
	}

	private void menuItem(int item) {
		click(R.id.menu_btn);
		// Opens the menu, clicks the list item at that index and lets posted work run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A finger on the grid clear of the hints: down, a move by (dx, dy) when not 0, up. */
	private void touch(float dx, float dy) {
		View mother = game.findViewById(R.id.mother);
		// 20 pixels right of the left hints and below the top hints puts the finger on the grid
		// rather than on a hint view.
		float x = game.findViewById(R.id.containerLeft).getRight() + 20;
		float y = game.findViewById(R.id.containerTop).getBottom() + 20;
		long t = SystemClock.uptimeMillis();
		mother.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A plain tap sends only down and up, so the grid sees no drag.
		if (dx != 0 || dy != 0) {
			mother.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		}
		mother.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// a single tap is confirmed once the double-tap time has passed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
	}

	private void tap() {
		touch(0, 0);
	}

	/** Moves the focus by whole cells, as a finger drags it. */
	private void moveBy(int cols, int rows) {
		// One cell width, measured from the first two cells; the same step is used for rows, so
		// cells are taken as square.
		int step = cell(0, 1).getBound().left - cell(0, 0).getBound().left;
		touch(cols * step, rows * step);
	}

	/** Draws the grid as the screen would; the grid looks for a solved picture while drawing. */
	private void draw(View v) {
		// The bitmap takes the view's size, so the view must already be laid out; with a width or
		// height of 0, createBitmap throws.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private Cursor stored() {
		Cursor c = new DBclass(context).open().get_SolutionByPuzID("7");
		// Moves to the first row so the column getters can read it; the tests compare column 12
		// with a percentage, 13 with seconds and 21 with the cell string.
		c.moveToFirst();
		return c;
	}

	private SharedPreferences myPrefs() {
		return context.getSharedPreferences("MyPrefsFile", 0);
	}

	private static int picture(View v) {
		// Resource id the button's current drawable was made from, which tells the on and off
		// icons apart.
		return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
	}

	/** The valid / wrong mark a hint view draws beside a line, 0 for none. */
	private static int lineMark(View hints, int line) throws Exception {
		// Reads the hint view's private per-line drawable array by reflection; the index picks the
		// row or column.
		Field f = hints.getClass().getDeclaredField("mLineDrawable");
		f.setAccessible(true);
		Drawable d = ((Drawable[]) f.get(hints))[line];
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void tapPaintsSameColourMarksUndoRedoAndLocks() {
		play(playIntent());
		// Red is selected at the start, so the first tap paints (0,0) red.
		tap();
		assertEquals(RED, cell(0, 0).getColor());
		// A tap on a cell that already holds the current colour turns it white and marks it.
		tap();
		assertEquals(Color.WHITE, cell(0, 0).getColor());
		assertTrue(cell(0, 0).isMarkCell());
		// Each undo steps back one action: first the mark, then the paint.
		click(R.id.undo_btn);
		assertEquals(RED, cell(0, 0).getColor());
		assertFalse(cell(0, 0).isMarkCell());
		click(R.id.undo_btn);
		assertEquals(Color.WHITE, cell(0, 0).getColor());
		click(R.id.redo_btn);
		assertEquals(RED, cell(0, 0).getColor());

		assertEquals(R.drawable.ic_line_lock_off, picture(game.findViewById(R.id.line_lock_btn)));
		click(R.id.line_lock_btn);
		assertTrue(game.isLineLock());
		assertEquals(R.drawable.ic_line_lock_on, picture(game.findViewById(R.id.line_lock_btn)));
		click(R.id.line_lock_btn);
		// under cell lock a tap after a move leaves a coloured cell alone
		click(R.id.cell_lock_btn);
		assertEquals(R.drawable.ic_cell_lock_on, picture(game.findViewById(R.id.cell_lock_btn)));
		// Moves right and back, so the next tap is one that follows a move.
		moveBy(1, 0);
		moveBy(-1, 0);
		tap();
		assertEquals(RED, cell(0, 0).getColor());
		click(R.id.cell_lock_btn);
		assertEquals(R.drawable.ic_cell_lock_off, picture(game.findViewById(R.id.cell_lock_btn)));
	}

	@Test
	public void solvingThroughTheGridSavesFullAndOpensSuccess() {
		play(playIntent());
		tap();
		moveBy(1, 0);
		// The colour button opens the palette; picking the second entry hides it and shows blue on
		// the button.
		click(R.id.color_btn);
		ViewGroup palette = (ViewGroup) game.findViewById(R.id.list_color_ll);
		assertEquals(View.VISIBLE, palette.getVisibility());
		((ViewGroup) palette.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(View.GONE, palette.getVisibility());
		assertEquals(BLUE, ((ColorDrawable) game.findViewById(R.id.color_btn).getBackground()).getColor());
		// This paints (0,1) blue; moveBy(1,1) then reaches (1,2), the other blue cell, and after
		// that tap every cell matches red blue white / white white blue.
		tap();
		moveBy(1, 1);
		tap();
		// Nothing has started yet, because the grid only notices the solved picture while drawing.
		assertNull(next());
		draw(grid());

		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(context.getString(R.string.congratulation), toast.getText().toString());
		// The success screen starts within three seconds of the congratulation toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent success = next();
		assertEquals(GameSuccess.class.getName(), screen(success));
		assertEquals("7", success.getStringExtra("puzzle_id"));
		assertEquals("Package 1", success.getStringExtra("package_name_en"));
		// leaving for the success screen saves, and the process lives on to show it
		controller.pause();
		assertEquals(100, stored().getInt(12));
		// 120002 is the two rows of saved cells joined.
		assertEquals("120002", stored().getString(21));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(0, new DBclass(context).open().getPuzColor("7").getCount());
	}

	@Test
	public void checkTellsWrongCellsAndUsesOneCheck() {
		play(playIntent());
		tap();
		tap(); // marks (0,0), which is red in the picture
		moveBy(0, 1);
		tap(); // paints (1,0), which is white in the picture
		// (0,0) marked where the picture is red and (1,0) red where it is white are the two wrong
		// cells.
		assertEquals(2, grid().getmissedCellCount());
		draw(grid());
		click(R.id.menu_btn);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Menu item 4 shows the checks left, 10 at the start.
		assertEquals(context.getString(R.string.check) + " (10)", shadowOf(menu).getItems()[4].toString());
		shadowOf(menu).clickOnItem(4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There are 2 wrong cells.", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming uses one check, so 10 becomes 9.
		assertEquals(9, myPrefs().getInt("checkcount", -1));

		// a third wrong cell, drawn and undone: the check counts the grid as it is now
		moveBy(1, 0);
		tap();
		draw(grid());
		click(R.id.undo_btn);
		menuItem(4);
		// The undone red at (1,1) is not counted, so the count is still 2; this check is not
		// confirmed.
		assertEquals("There are 2 wrong cells.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		myPrefs().edit().putInt("checkcount", 0).commit();
		menuItem(4);
		// With no checks left, a toast replaces the dialog and the count stays at 0 rather than
		// going to -1.
		assertEquals(context.getString(R.string.no_check_count), ShadowToast.getTextOfLatestToast());
		assertEquals(0, myPrefs().getInt("checkcount", -1));
	}

	@Test
	public void leavingSavesCellsAndTimeAndLastPlayingReopensThem() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		home.findViewById(R.id.btn_now_playing).performClick();
		// No saved play exists yet, so Last Playing only shows a toast.
		assertEquals("There is no last play.", ShadowToast.getTextOfLatestToast());

		DBclass db = new DBclass(context).open();
		// A stored time of 125 seconds and no cells, which the clock must continue from.
		db.saveGamePlay("7", "", 125, 0, "1");
		db.close();
		play(playIntent());
		tap();
		Thread.sleep(1500); // the clock counts on its own timer, from the stored time
		game.onBackPressed();
		Intent list = next();
		assertEquals(ColorStarters.class.getName(), screen(list));
		assertEquals("パッケージ1", list.getStringExtra("package_name_jp"));
		// Only (0,0) is painted: 1 right cell of 6 is saved as 17 percent.
		assertEquals("100000", stored().getString(21));
		assertEquals(17, stored().getInt(12));
		int seconds = stored().getInt(13);
		// More than the stored 125 seconds, because the clock ran during the sleep.
		assertTrue(seconds > 125);

		// Last Playing now opens the saved puzzle, with both package names.
		home.findViewById(R.id.btn_now_playing).performClick();
		Intent again = next();
		assertEquals(GamePlay.class.getName(), screen(again));
		assertEquals("Package 1", again.getStringExtra("package_name_en"));
		assertEquals("パッケージ1", again.getStringExtra("package_name_jp"));
		play(again);
		assertEquals(RED, cell(0, 0).getColor());
		assertEquals(Color.WHITE, cell(0, 1).getColor());
		// The reopened clock starts no lower than the saved time.
		assertTrue(game.myTask.TotalSeconds >= seconds);
		game.onBackPressed();
		// When play was reached through Last Playing, back returns to Home rather than to the
		// list.
		assertEquals(Home.class.getName(), screen(next()));
	}

	@Test
	public void menuRestartsAndLeadsToInfoSettingsAndTheList() {
		play(playIntent());
		tap();
		// Item 1 asks before restarting; confirming clears the cells and sets the clock to 0.
		menuItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Color.WHITE, cell(0, 0).getColor());
		assertEquals(0, game.myTask.TotalSeconds);

		menuItem(3);
		Intent infoIntent = next();
		assertEquals(PuzzleInfo.class.getName(), screen(infoIntent));
		PuzzleInfo info = Robolectric.buildActivity(PuzzleInfo.class, infoIntent).setup().get();
		assertEquals("Puzzle 7", text(info, R.id.puzzle_name));
		assertEquals("Description 7", text(info, R.id.puzzle_desc));
		// Size shows rows, then columns: 2x3.
		assertEquals("Size (2x3)", text(info, R.id.dimension));
		assertEquals("Author: Author 7", text(info, R.id.author));
		// Back from info finishes it and starts play again with the same extras.
		info.onBackPressed();
		assertTrue(info.isFinishing());
		Intent back = next();
		assertEquals(GamePlay.class.getName(), screen(back));
		assertEquals("Package 1", back.getStringExtra("package_name_en"));

		// Item 2 opens settings and finishes the play screen; back from settings reopens puzzle 7.
		menuItem(2);
		Intent settings = next();
		assertEquals(Setting.class.getName(), screen(settings));
		assertTrue(game.isFinishing());
		Setting setting = Robolectric.buildActivity(Setting.class, settings).setup().get();
		setting.onBackPressed();
		back = next();
		assertEquals(GamePlay.class.getName(), screen(back));
		assertEquals("7", back.getStringExtra("puzzle_id"));
		assertEquals("Package 1", back.getStringExtra("package_name_en"));

		// Item 0 returns to the puzzle list of package 1.
		menuItem(0);
		Intent list = next();
		assertEquals(ColorStarters.class.getName(), screen(list));
		assertEquals("1", list.getStringExtra("package_id"));
	}

	@Test
	public void settingsSummariesFollowStoredValuesAndTheGridReadsThem() throws Exception {
		ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class).setup();
		Setting setting = sc.get();
		Map<String, Object> defaults = new HashMap<String, Object>();
		defaults.put("pref_fontSize", "1");
		defaults.put("pref_chooseCheckImage", "dot");
		for (String key : new String[] { "pref_show_hint", "pref_show_time", "pref_showCoordinate", "pref_showCellCount" }) {
			defaults.put(key, true);
		}
		// Opening settings stores exactly these six defaults and no other key.
		assertEquals(defaults, PreferenceManager.getDefaultSharedPreferences(context).getAll());
		ListPreference font = (ListPreference) setting.findPreference("pref_fontSize");
		ListPreference mark = (ListPreference) setting.findPreference("pref_chooseCheckImage");
		// Summaries map values to names: 1 is Small, 2 Medium and 3 Large; dot and slash show as
		// Dot and Slash.
		assertEquals("Small", font.getSummary());
		assertEquals("Dot", mark.getSummary());
		assertEquals("You can check 10 time(s).", setting.findPreference("pref_check_count").getTitle());

		font.setValue("3");
		mark.setValue("slash");
		assertEquals("Large", font.getSummary());
		assertEquals("Slash", mark.getSummary());
		font.setValue("2");
		assertEquals("Medium", font.getSummary());
		myPrefs().edit().putInt("checkcount", 7).commit();
		// The check title is read from MyPrefsFile again on resume, so the count of 7 shows after
		// a pause and resume.
		sc.pause().resume();
		assertEquals("You can check 7 time(s).", setting.findPreference("pref_check_count").getTitle());
		// Hint, time and coordinates are switched off, while cell count stays on.
		for (String key : new String[] { "pref_show_hint", "pref_show_time", "pref_showCoordinate" }) {
			((CheckBoxPreference) setting.findPreference(key)).setChecked(false);
		}
		setting.onBackPressed();
		Intent home = next();
		assertEquals(Home.class.getName(), screen(home));
		// Back from settings brings Home to the front, with no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());

		play(playIntent());
		// The play screen copies font size and mark style into static fields when it starts.
		assertEquals(2, GamePlay.fontSize);
		assertEquals("slash", GamePlay.dotSlash);
		// no coordinates, only the runs of like cells through the focus: 2 down, 3 across
		assertEquals("(2,3)", grid().getCoordinateText());
		// no clock over the game
		assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
		// no line marks without hints, even for a finished line
		cell(0, 0).setColor(RED);
		// Row 0 becomes red, blue and then a mark from the repeated red, which is exactly the
		// picture.
		cell(0, 1).setColor(BLUE);
		cell(0, 2).setColor(RED);
		cell(0, 2).setColor(RED);
		grid().invalidateViews();
		assertEquals(0, lineMark(((ViewGroup) game.findViewById(R.id.left_grid_rl)).getChildAt(0), 0));
	}

	@Test
	public void successScreenShowsThePuzzleOnceAndRestartResetsIt() {
		DBclass db = new DBclass(context).open();
		// A saved play at 100 percent with the full picture.
		db.saveGamePlay("7", "120002", 3725, 100, "1");
		db.close();
		// a finished puzzle goes straight to the success screen
		play(playIntent());
		Intent intent = next();
		assertEquals(GameSuccess.class.getName(), screen(intent));
		GameSuccess success = Robolectric.buildActivity(GameSuccess.class, intent).setup().get();
		idle();
		assertEquals("Puzzle 7", text(success, R.id.puzzle_name));
		assertEquals("Well done", text(success, R.id.description));
		assertEquals("01:02:05", text(success, R.id.time));
		// The congratulation dialog carries the saved time.
		AlertDialog congr = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Congratulations!  01:02:05", shadowOf(congr).getMessage().toString());
		congr.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		// A second success screen for the same puzzle shows no dialog, so the congratulation
		// appears only once.
		Robolectric.buildActivity(GameSuccess.class, intent).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		success.findViewById(R.id.menu_btn).performClick();
		// Item 1 restarts: confirming clears the saved percentage, cells and time, leaves key 7 in
		// CongrPref as false and opens play.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, stored().getInt(12));
		assertEquals("", stored().getString(21));
		assertEquals(0, stored().getInt(13));
		assertFalse(context.getSharedPreferences("CongrPref", 0).getBoolean("7", true));
		assertEquals(GamePlay.class.getName(), screen(next()));

		success.findViewById(R.id.menu_btn).performClick();
		// Both item 0 and back lead to the puzzle list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ColorStarters.class.getName(), screen(next()));
		success.onBackPressed();
		assertEquals(ColorStarters.class.getName(), screen(next()));
	}

	@Test
	public void hintsComeFromTheRunsOfTheSolution() {
		// Sets the static solution and colours directly, so no activity is needed; digit d takes
		// QUIZ1_COLOR[d-1] and 0 is blank.
		GamePlay.solStrArr = new String[] { "1120", "0000", "0221" };
		GamePlay.QUIZ1_COLOR = new String[] { "#111111", "#222222" };
		// Row 0, 1120, is a run of two 1s and then one 2, giving [2, 1]; the all-0 row has no
		// runs.
		assertEquals("[[2, 1], [], [2, 1]]", Constants.calculateLeftHint().toString());
		// COLOR1 holds the colour of each run found by the latest calculation.
		assertEquals("[[#111111, #222222], [], [#222222, #111111]]", Constants.COLOR1.toString());
		// Column 1 reads 1,0,2 from top to bottom, two runs of one; this call replaces COLOR1's
		// row colours with column colours.
		assertEquals("[[1], [1, 1], [1, 1], [1]]", Constants.calculateTopHint().toString());
		assertEquals("[[#111111], [#111111, #222222], [#222222, #222222], [#111111]]", Constants.COLOR1.toString());
	}

	@Test
	public void percentageAndLineMarksFollowTheCells() throws Exception {
		play(playIntent());
		View left = ((ViewGroup) game.findViewById(R.id.left_grid_rl)).getChildAt(0);
		View top = ((ViewGroup) game.findViewById(R.id.top_grid_rl)).getChildAt(0);
		MainGridView grid = grid();
		// Blank cells do not count as right, even where the picture is white.
		assertEquals(0, grid.checkPercentage());
		cell(0, 0).setColor(RED); // right
		cell(1, 1).setColor(RED);
		cell(1, 1).setColor(RED); // marked where the picture is white: right
		cell(1, 2).setColor(RED); // wrong colour
		// Two right cells out of six, (0,0) and the mark at (1,1), give 33.
		assertEquals(33, grid.checkPercentage());

		cell(1, 0).setColor(RED);
		cell(1, 0).setColor(RED);
		grid.invalidateViews();
		// Row 1 now holds mark, mark, red against white white blue: it is full but wrong, so it
		// shows invalid; row 0 still has blanks, so it shows nothing.
		assertEquals(0, lineMark(left, 0)); // a line with a blank cell has no mark
		assertEquals(R.drawable.ic_line_invalid_left, lineMark(left, 1));
		assertFalse(grid.checkLineHorizontalValid(1));
		cell(1, 2).setColor(BLUE);
		cell(0, 2).setColor(RED);
		cell(0, 2).setColor(RED);
		grid.invalidateViews();
		// Blue at (1,2) makes row 1 right; with (0,2) marked, column 2 (a mark over blue) is right
		// too, and column 1 still has a blank at (0,1).
		assertEquals(R.drawable.ic_line_valid_left, lineMark(left, 1));
		assertEquals(R.drawable.ic_line_valid_top, lineMark(top, 2));
		assertEquals(0, lineMark(top, 1));
		cell(0, 1).setColor(RED);
		grid.invalidateViews();
		// Red at (0,1), where the picture is blue, makes both column 1 and row 0 wrong.
		assertEquals(R.drawable.ic_line_invalid_top, lineMark(top, 1));
		assertFalse(grid.checkLineHorizontalValid(0));
		cell(0, 1).setColor(BLUE);
		grid.invalidateViews();
		assertTrue(grid.checkLineHorizontalValid(0) && grid.checkLineVerticalValid(0));
		// Blue there finishes the picture: every cell is right, 100 percent.
		assertEquals(100, grid.checkPercentage());
	}
}
