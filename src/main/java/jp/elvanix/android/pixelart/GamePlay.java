/*
 * Runs one puzzle of a colour pixel-art game. onCreate takes the puzzle and package ids from the
 * launching Intent, and getSolution loads the board size, solution, palette, saved progress and
 * elapsed seconds from the database. initGUI then sizes and links the clue strips, board, overview
 * map and focus layer, and the touch listeners keep their scroll positions in step. A Timer task
 * counts seconds, and an optional thread redraws the clock once a second on the UI thread.
 * SaveGame writes the board, time and percentage back and remembers the last puzzle in
 * preferences; the menu, back key and onPause all call it.
 */
package jp.elvanix.android.pixelart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import jp.elvanix.android.pixelart.customs.Cell;
import jp.elvanix.android.pixelart.customs.FocusCellView;
import jp.elvanix.android.pixelart.customs.LeftGridView;
import jp.elvanix.android.pixelart.customs.MainGridView;
import jp.elvanix.android.pixelart.customs.TopGridView;
import jp.elvanix.android.pixelart.customs.TotalGridView;

public class GamePlay extends Activity implements View.OnClickListener {

	private TotalGridView mMapView;
	private MainGridView mMainView;
	private RelativeLayout mTopGridViewRl;
	private RelativeLayout mLeftGridViewRl;
	/**
	 * Static so that the static gameSuccess can disable it once the puzzle is won.
	 */
	public static RelativeLayout mMainGridViewRl;
	private RelativeLayout mTotalMapRl;
	private RelativeLayout mFrameMapRl;
	private RelativeLayout mContainerLeft;
	private RelativeLayout mContainerTop;
	private LinearLayout mListColorLl;
	private RelativeLayout mScreenRl;
	private RelativeLayout mFocusViewRl;

	private TopGridView mTopView;
	private LeftGridView mLeftView;
	private FocusCellView mFocusView;

	private ScrollView leftScroll;
	private HorizontalScrollView topScroll;
	private ScrollView vMainScroll;
	private ScrollView vFocusScroll;
	private HorizontalScrollView hMainScroll;
	private HorizontalScrollView hFocusScroll;

	private LinearLayout mActionBarBottomLl;
	private ImageButton mMenuBtn;
	private ImageButton mUndoBtn;
	private ImageButton mRedoBtn;
	private ImageButton mLineLockBtn;
	private ImageButton mCellLockBtn;
	private ImageButton mColorBtn;
	private RelativeLayout mBufferLeft;

	/**
	 * Last touch position of a drag on either clue strip, shared by both strip listeners; it is
	 * updated on every move so each scrollBy gets only the new delta.
	 */
	private float mx, my;
	/**
	 * True while the overview map is shown enlarged; a tap on the map calls zoomIn or zoomOut
	 * depending on it.
	 */
	private boolean mIsZooming;
	private float mScrollX = -1;
	private float mScrollY = -1;

	private boolean mIsLineLock = false;
	private boolean mIsCellLock = false;

	/**
	 * Margin in pixels left around the enlarged map; initGUI scales it once by ROW_NUMBER /
	 * COL_NUMBER, so a 20-row, 10-column puzzle turns 100 into 200.
	 */
	private int mPaddingZoom = 100;

	/**
	 * Filled from the launching Intent and passed on in every Intent this activity starts.
	 */
	public static String puzzle_id = null;
	public static String package_id = null;
	public static String package_name_en = null;
	public static String package_name_jp = null;
	/**
	 * Read from the "fromHome" extra; onBackPressed uses it to pick Home or ColorStarters as the
	 * next screen.
	 */
	public static boolean toHome = false;
	public static Context mContext;

	/**
	 * Set in getSolution with the database fields crossed: ROW_NUMBER comes from cursor column 3
	 * and COL_NUMBER from cursor column 2.
	 */
	public static int ROW_NUMBER;
	public static int COL_NUMBER;
	public int LEFT_COLUMN_NUMBER;
	public int TOP_ROW_NUMBER;
	/**
	 * Read from cursor column 24; initGUI treats any positive value as a request for cells 1.5
	 * times the default dimension.
	 */
	public static int cellSize;
	public static String puz_ruler_color;
	public static int fontSize;
	public static boolean showHint;
	public static boolean showXY;
	public static boolean showCellCount;
	/**
	 * The solution split by getStringArrFromString into one string per stored column.
	 */
	public static String[] solStrArr;

	/**
	 * Reset to 0 by initGUI; setLineLock copies them into the CELL_ indices, which getCellCurrent
	 * reads.
	 */
	public static int ROW_FOCUS_INDEX = 0;
	public static int COLUMN_FOCUS_INDEX = 0;
	/**
	 * Palette as "#"-prefixed six-character strings built by getPuzColor; index 0 is the colour
	 * selected at start.
	 */
	public static String[] QUIZ1_COLOR;
	public static String dotSlash;
	public static int CELL_ROW_FOCUS_INDEX = 0;
	public static int CELL_COLUMN_FOCUS_INDEX = 0;

	public static RelativeLayout mMother;
	private static RelativeLayout rlm;
	public static Toast toast1;
	public static String congr;
	public static AlertDialog alert1;
	public static AlertDialog.Builder builder1;
	/**
	 * Rebuilt on each menu tap so the check entry shows the current count; menuGame relies on this
	 * exact order of entries.
	 */
	public static String[] CONTROL_MENU;

	DBclass db;

	/**
	 * The task is given the saved seconds before it is scheduled in onCreate; SaveGame reads it
	 * and then cancels the timer.
	 */
	public MyTimerTask myTask = new MyTimerTask();
	public Timer myTimer = new Timer();

	private Thread myThread;
	TextView txtCurrentTime;

	/**
	 * Elapsed seconds loaded from the database, copied into myTask before the timer starts.
	 */
	private int totalSeconds;

	/**
	 * Preferences file that holds the remaining check count and the last puzzle opened.
	 */
	private String PREFS_NAME = "MyPrefsFile";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_play);
		rlm = (RelativeLayout) findViewById(R.id.mother);

		// Kept in a static field so static code such as gameSuccess can start activities and
		// toasts without an instance.
		mContext = getBaseContext();
		congr = this.getString(R.string.congratulation);

		// Congratulation toast uses a custom layout
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.congr_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(R.string.congratulation);

		// Built once here and only shown by gameSuccess.
		toast1 = new Toast(getApplicationContext());
		toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast1.setDuration(Toast.LENGTH_LONG);
		toast1.setView(layout);

		Intent i = getIntent();
		puzzle_id = i.getStringExtra("puzzle_id");
		package_id = i.getStringExtra("package_id");
		package_name_en = i.getStringExtra("package_name_en");
		package_name_jp = i.getStringExtra("package_name_jp");
		toHome = i.getBooleanExtra("fromHome", false);

		// Builder for the win dialog
		builder1 = new AlertDialog.Builder(mContext);
		builder1.setTitle("YOU WIN!");

		// The OK button has an empty handler, so pressing it only closes the dialog.
		builder1.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// get & verify settings
		final SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The preference is stored as a string; a value that is not a number makes parseInt throw
		// here.
		fontSize = Integer.parseInt(sharedPref.getString("pref_fontSize", "1"));
		showHint = sharedPref.getBoolean("pref_show_hint", true);
		showXY = sharedPref.getBoolean("pref_showCoordinate", true);
		showCellCount = sharedPref.getBoolean("pref_showCellCount", true);
		dotSlash = sharedPref.getString("pref_chooseCheckImage", "dot");

		// Force portrait if not tablet
		if (!isTablet(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Must run before the timer is seeded and before initGUI, because it fills totalSeconds,
		// the board sizes, the solution and QUIZ1_COLOR.
		getSolution(puzzle_id);

		myTask.TotalSeconds = totalSeconds;
		// The first tick comes one second after scheduling, then one every second.
		myTimer.schedule(myTask, 1000, 1000);

		mBufferLeft = (RelativeLayout) findViewById(R.id.bufferLeft);
		mScreenRl = (RelativeLayout) findViewById(R.id.screen_rl);
		mTotalMapRl = (RelativeLayout) findViewById(R.id.total_map_rl);
		mFrameMapRl = (RelativeLayout) findViewById(R.id.frame_map_rl);
		mTopGridViewRl = (RelativeLayout) findViewById(R.id.top_grid_rl);
		mLeftGridViewRl = (RelativeLayout) findViewById(R.id.left_grid_rl);
		mMainGridViewRl = (RelativeLayout) findViewById(R.id.main_grid_rl);
		mFocusViewRl = (RelativeLayout) findViewById(R.id.focus_view_rl);

		vMainScroll = (ScrollView) findViewById(R.id.vMainScroll);
		hMainScroll = (HorizontalScrollView) findViewById(R.id.hMainScroll);
		leftScroll = (ScrollView) findViewById(R.id.leftScroll);
		topScroll = (HorizontalScrollView) findViewById(R.id.topScroll);

		vFocusScroll = (ScrollView) findViewById(R.id.vFocusScroll);
		hFocusScroll = (HorizontalScrollView) findViewById(R.id.hFocusScroll);

		mContainerLeft = (RelativeLayout) findViewById(R.id.containerLeft);
		mContainerTop = (RelativeLayout) findViewById(R.id.containerTop);
		mListColorLl = (LinearLayout) findViewById(R.id.list_color_ll);
		mMenuBtn = (ImageButton) findViewById(R.id.menu_btn);
		mUndoBtn = (ImageButton) findViewById(R.id.undo_btn);
		mRedoBtn = (ImageButton) findViewById(R.id.redo_btn);
		mLineLockBtn = (ImageButton) findViewById(R.id.line_lock_btn);
		mCellLockBtn = (ImageButton) findViewById(R.id.cell_lock_btn);
		mColorBtn = (ImageButton) findViewById(R.id.color_btn);
		mActionBarBottomLl = (LinearLayout) findViewById(R.id.actionbar_bottom_ll);
		mMother = (RelativeLayout) findViewById(R.id.mother);

		// onClick has branches only for some of these views; taps on the bottom bar, the colour
		// list, the map frame and the root layout reach onClick but match no branch.
		mScreenRl.setOnClickListener(this);
		mColorBtn.setOnClickListener(this);
		mActionBarBottomLl.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		mRedoBtn.setOnClickListener(this);
		mUndoBtn.setOnClickListener(this);
		mLineLockBtn.setOnClickListener(this);
		mCellLockBtn.setOnClickListener(this);
		mListColorLl.setOnClickListener(this);
		mFrameMapRl.setOnClickListener(this);
		mMother.setOnClickListener(this);
		// Needs the views found above, mColorBtn in particular, and the puzzle data from
		// getSolution.
		initGUI();

		boolean showTime = sharedPref.getBoolean("pref_show_time", true);
		// Time display
		if (showTime) {
			txtCurrentTime = new TextView(getApplicationContext());
			RelativeLayout rl = new RelativeLayout(getApplicationContext());

			RelativeLayout.LayoutParams lm = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.addView(txtCurrentTime, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			txtCurrentTime.setPadding(10, 10, 0, 0);
			txtCurrentTime.setTextColor(Color.WHITE);
			txtCurrentTime.setTextSize(20);
			addContentView(rl, lm);

			Runnable runnable = new CountDownRunner();
			// The thread exists only when the clock is shown, so onPause checks it for null before
			// interrupting.
			myThread = new Thread(runnable);
			myThread.start();
		}

	}

	@SuppressLint("NewApi")
	public void initGUI() {
		ROW_FOCUS_INDEX = 0;
		COLUMN_FOCUS_INDEX = 0;
		CELL_ROW_FOCUS_INDEX = 0;
		CELL_COLUMN_FOCUS_INDEX = 0;
		// Reads QUIZ1_COLOR[0], so the palette must hold at least one colour.
		initColor();

		// This local shadows the static cellSize; for example a 20 px dimension becomes 30 px when
		// the database value is positive.
		int cellSize = (int) getResources().getDimension(R.dimen.cell_size);
		if (GamePlay.cellSize > 0) {
			cellSize = (int) (cellSize * 1.5);
		}
		int cellSpace = (int) getResources().getDimension(R.dimen.cell_margin);
		int cellSpace5 = (int) getResources()
				.getDimension(R.dimen.cell_margin_5);

		// Each column takes one cell plus its margin, and every full group of five adds 2 px for a
		// divider; 15 columns of 30 px with a 1 px margin give 31 * 15 + 3 * 2 = 471.
		int widthTop = ((cellSize + cellSpace) * COL_NUMBER) + (COL_NUMBER / 5)
				* 2;
		// The clue bands are one cell deeper than their count of clue rows or columns, plus the
		// wider group margin.
		int heightTop = cellSize * (TOP_ROW_NUMBER + 1) + cellSpace5;
		int widthLeft = cellSize * (LEFT_COLUMN_NUMBER + 1) + cellSpace5;
		int heightLeft = ((cellSize + cellSpace) * ROW_NUMBER)
				+ (ROW_NUMBER / 5) * 2;

		// The overview map uses the larger of the two board sizes so that it fits in both
		// directions.
		int numberCell = (COL_NUMBER > ROW_NUMBER) ? COL_NUMBER : ROW_NUMBER;
		// Pixel size of one overview cell: the left band width, less 1 px per cell, the group gaps
		// and two cells of border, split over numberCell. With widthLeft 150, 15 cells, a 1 px
		// margin and 30 px cells: (150 - 15 - 6 - 60) / 15 = 4, after integer division.
		int sizeTotal = (widthLeft - numberCell - (cellSpace + 1)
				* (numberCell / 5) - cellSize * 2)
				/ numberCell;

		// Centres the map inside the left band; with the numbers above, 15 * 4 + 15 + 3 = 78 px of
		// map leaves (150 - 78) / 2 = 36 px on each side.
		int paddingLeftTotal = (widthLeft - (COL_NUMBER * sizeTotal
				+ COL_NUMBER + COL_NUMBER / 5)) / 2;
		int paddingRightTotal = paddingLeftTotal;
		int paddingTopTotal = (heightTop - (ROW_NUMBER * sizeTotal
				+ ROW_NUMBER + ROW_NUMBER / 5)) / 2;
		int paddingBottomTotal = paddingTopTotal;

		mPaddingZoom = mPaddingZoom * ROW_NUMBER / COL_NUMBER;

		// if image map is not too height then set padding top for center
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int padTop = paddingTopTotal;
		if (height > heightLeft + heightTop) {
			padTop = (int) ((height - (heightLeft + heightTop)) / 2.5);
			if (cellSize <= (padTop - cellSize)) {
				padTop = padTop - cellSize;
			}
		}
		if (padTop <= 45) {
			padTop = 45;
		}

		mMapView = new TotalGridView(this, ROW_NUMBER, COL_NUMBER, sizeTotal);
		mFrameMapRl.setLayoutParams(new RelativeLayout.LayoutParams(widthLeft
				- cellSpace5, heightTop - cellSpace5));

		mTotalMapRl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		mTotalMapRl.setPadding(paddingLeftTotal, padTop, paddingRightTotal,
				paddingBottomTotal);

		// The map view's size is what zoomIn and zoomOut later divide by to get their scale
		// factors.
		mMapView.setLayoutParams(new RelativeLayout.LayoutParams(widthLeft
				- paddingLeftTotal * 2, heightTop - paddingTopTotal * 2));
		mTotalMapRl.addView(mMapView);
		mMapView.setOnClickListener(this);
		mMapView.setBackgroundColor(Color.parseColor("#666666"));

		mTopView = new TopGridView(this, TOP_ROW_NUMBER, COL_NUMBER, widthLeft);
		mTopView.setLayoutParams(new RelativeLayout.LayoutParams(widthLeft
				+ widthTop, heightTop));
		mTopGridViewRl.addView(mTopView);

		mLeftView = new LeftGridView(this, ROW_NUMBER, LEFT_COLUMN_NUMBER,
				heightTop);
		mLeftView.setLayoutParams(new RelativeLayout.LayoutParams(widthLeft,
				heightTop + heightLeft + cellSize));
		mLeftGridViewRl.addView(mLeftView);

		mFocusView = new FocusCellView(this, widthLeft + widthTop, heightTop
				+ heightLeft + cellSize);
		mFocusView.setLayoutParams(new RelativeLayout.LayoutParams(widthLeft
				+ widthTop, heightTop + heightLeft + cellSize));

		// Built last because it takes the map, clue, focus and scroll views it works with.
		mMainView = new MainGridView(this, ROW_NUMBER, COL_NUMBER, widthLeft,
				heightTop, mMapView, mTopView, mLeftView, vMainScroll,
				hMainScroll, mFocusView);
		mMainView.setLayoutParams(new RelativeLayout.LayoutParams(widthLeft
				+ widthTop, heightTop + heightLeft + cellSize));
		mMainGridViewRl.addView(mMainView);
		mFocusViewRl.addView(mFocusView);

		int widthleftScroll = mMainView.getWidth();
		int heightLeftScroll = mLeftGridViewRl.getWidth();

		RelativeLayout mMother = (RelativeLayout) findViewById(R.id.mother);

		// Every touch on the root layout is passed to the board view and always consumed.
		mMother.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mMainView.onTouchEvent(event);
				return true;
			}
		});

		// A vertical drag on the row clues scrolls the clues, the board and the focus layer by the
		// same amount so that they stay lined up. A finger moving from y = 300 to y = 280 scrolls
		// each of them down by 20 px; ScrollView ignores the horizontal part of the delta.
		mContainerLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mx = event.getX();
					my = event.getY();
					break;
				// Applies the last delta and then lets the board refocus on the cell now in view.
				case MotionEvent.ACTION_UP:
					float curX = event.getX();
					float curY = event.getY();
					leftScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					vMainScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					vFocusScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					mMainView.autoFocusCell();
					break;
				case MotionEvent.ACTION_MOVE:
					float curX2 = event.getX();
					float curY2 = event.getY();
					leftScroll.scrollBy((int) (mx - curX2), (int) (my - curY2));
					vMainScroll.scrollBy((int) (mx - curX2), (int) (my - curY2));
					vFocusScroll.scrollBy((int) (mx - curX2),
							(int) (my - curY2));
					mx = curX2;
					my = curY2;
					break;
				}
				return true;
			}
		});

		// The same scheme as the left strip, applied to the three horizontal scroll views for the
		// column clues.
		mContainerTop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mx = event.getX();
					my = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float curX = event.getX();
					float curY = event.getY();
					topScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					hMainScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					hFocusScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					mMainView.autoFocusCell();
					break;
				case MotionEvent.ACTION_MOVE:
					float curX2 = event.getX();
					float curY2 = event.getY();
					topScroll.scrollBy((int) (mx - curX2), (int) (my - curY2));
					hMainScroll.scrollBy((int) (mx - curX2), (int) (my - curY2));
					hFocusScroll.scrollBy((int) (mx - curX2),
							(int) (my - curY2));
					mx = curX2;
					my = curY2;
					break;
				}
				return true;
			}
		});

		// After the palette is built, the colour button starts on the first colour, matching
		// initColor.
		createListColor();
		int pickColor = Color.parseColor(QUIZ1_COLOR[0]);
		mColorBtn.setBackgroundColor(pickColor);
	}

	@Override
	public void onClick(View v) {
		if (v == mMapView) {
			if (!mIsZooming) {
				zoomIn();
			} else {
				zoomOut();
			}
		}

		// The dimmed overlay is visible either for the colour list or for the zoomed map; a tap
		// closes whichever is showing, the list first.
		if (v == mScreenRl) {
			if (mListColorLl.getVisibility() == View.VISIBLE) {
				dismissListColor();
			} else {
				zoomOut();
			}
		}

		if (v == mMenuBtn) {
			Resources res = this.getResources();
			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences(PREFS_NAME, 0);
			// A missing count is treated as 10 here, in menuGame and in reduceCheckCount alike.
			int count = pref.getInt("checkcount", 10);
			CONTROL_MENU = new String[] {
					res.getString(R.string.exit_game),
					res.getString(R.string.restart),
					res.getString(R.string.setting),
					res.getString(R.string.information),
					res.getString(R.string.check) + " (" + count + ")",
					res.getString(R.string.cancel), };
			menuGame();
		}

		if (v == mUndoBtn) {
			mMainView.undo();
		}

		if (v == mRedoBtn) {
			mMainView.redo();
		}

		if (v == mLineLockBtn) {
			setLineLock(!mIsLineLock);
		}

		if (v == mCellLockBtn) {
			setCellLock(!mIsCellLock);
		}

		if (v == mColorBtn) {
			if (mListColorLl.getVisibility() == View.VISIBLE) {
				dismissListColor();
			} else {
				showListColor();
			}

		}

	}

	public void initColor() {
		mColorBtn.setBackgroundColor(Color.parseColor(QUIZ1_COLOR[0]));
	}

	public boolean isLineLock() {
		return mIsLineLock;
	}

	/**
	 * Besides updating the flag and its icon, this moves the cell focus to the current line focus
	 * and redraws the board, so the cell focus starts where the line focus is.
	 */
	public void setLineLock(boolean isLineLock) {
		mIsLineLock = isLineLock;
		if (mIsLineLock) {
			mLineLockBtn.setImageResource(R.drawable.ic_line_lock_on);
		} else {
			mLineLockBtn.setImageResource(R.drawable.ic_line_lock_off);
		}
		CELL_ROW_FOCUS_INDEX = ROW_FOCUS_INDEX;
		CELL_COLUMN_FOCUS_INDEX = COLUMN_FOCUS_INDEX;
		mMainView.invalidateViews();
	}

	public boolean isCellLock() {
		return mIsCellLock;
	}

	/**
	 * Only updates the flag and its icon; isCellLock exposes the flag.
	 */
	public void setCellLock(boolean isCellLock) {
		mIsCellLock = isCellLock;
		if (mIsCellLock) {
			mCellLockBtn.setImageResource(R.drawable.ic_cell_lock_on);
		} else {
			mCellLockBtn.setImageResource(R.drawable.ic_cell_lock_off);
		}
	}

	/**
	 * Asks before clearing; Yes clears the board and sets the running clock back to zero.
	 */
	public void confirmReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.confirm_reset).setCancelable(true);
		builder.setPositiveButton(getString(android.R.string.yes),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mMainView.reset();
						myTask.TotalSeconds = 0;
					}
				});
		builder.setNegativeButton(getString(android.R.string.no),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.show();
	}

	/**
	 * The which index follows the order of CONTROL_MENU: exit, restart, settings, info, check and
	 * cancel.
	 */
	public void menuGame() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.game_play_menu);
		builder.setItems(CONTROL_MENU,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {

							// SaveGame also finishes this activity, so leaving returns to the
							// package list rather than to this screen.
							SaveGame();
							Intent i = new Intent(getApplicationContext(),
									ColorStarters.class);
							i.putExtra("package_id", package_id);
							i.putExtra("package_name_en", package_name_en);
							i.putExtra("package_name_jp", package_name_jp);
							startActivity(i);
						} else if (which == 1) {
							confirmReset();
						} else if (which == 2) {
							// Saves first, because SaveGame finishes this activity before Setting
							// opens.
							SaveGame();
							goToSetting();
						} else if (which == 3) {
							// Opens the puzzle info screen without saving or finishing this
							// activity.
							Intent i = new Intent(getApplicationContext(),
									PuzzleInfo.class);
							i.putExtra("puzzle_id", puzzle_id);
							i.putExtra("package_id", package_id);
							i.putExtra("package_name_en", package_name_en);
							i.putExtra("package_name_jp", package_name_jp);
							startActivity(i);
						} else if (which == 4) {

							SharedPreferences pref = getApplicationContext()
									.getSharedPreferences(PREFS_NAME, 0);
							int count = pref.getInt("checkcount", 10);
							// A check is offered only while the stored count is above zero; the
							// count is reduced only when the user chooses to see errors.
							if (count > 0) {
								// count cells that differ from the solution
								mMainView.getGamePlayString();
								String strtemp = MainGridView.LAST_PLAYING;
								String strsol = MainGridView.Sol_String;
								int intmisscell = 0;
								// Compares the board string with the solution one character at a
								// time. 'a' is a miss wherever the solution is not '0'; any other
								// character is a miss when it differs from the solution and is not
								// '0'. Board "a10" against solution "120" gives 2. The solution
								// must be at least as long as the board string.
								for (int i = 0; i < MainGridView.LAST_PLAYING
										.length(); i++) {
									if (strtemp.charAt(i) != 'a') {
										if (strtemp.charAt(i) != strsol
												.charAt(i)
												&& strtemp.charAt(i) != '0') {
											intmisscell++;
										}
									} else {
										if (strsol.charAt(i) != '0') {
											intmisscell++;
										}
									}
								}

								showConfirm(intmisscell);
							} else {
								Toast toast = Toast.makeText(GamePlay.this,
										R.string.no_check_count,
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
								toast.show();
							}
						} else if (which == 5) {
							dialog.cancel();
						}
					}

				});
		builder.show();
	}

	/**
	 * Plays a 300 ms scale from the top-left corner together with a move whose target is given
	 * relative to the map container's position. setFillAfter keeps the final transform, and only
	 * the drawing changes; the layout stays the same.
	 */
	public void replace(int xTo, int yTo, float xScale, float yScale) {

		AnimationSet replaceAnimation = new AnimationSet(false);
		replaceAnimation.setFillAfter(true);

		ScaleAnimation scale = new ScaleAnimation(1, xScale, 1, yScale);

		scale.setDuration(300);

		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
				xTo - mTotalMapRl.getLeft(), TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, yTo - mTotalMapRl.getTop());
		trans.setDuration(300);

		replaceAnimation.addAnimation(scale);
		replaceAnimation.addAnimation(trans);

		mMapView.startAnimation(replaceAnimation);

	}

	/**
	 * Fits the map to the shorter side of its container less mPaddingZoom. A 720 x 1000 container,
	 * a 100 px margin and a 300 x 300 map give a scale of 620 / 300, about 2.07, and a vertical
	 * shift of (1000 - 100) / 2.07 - 300, about 134 px.
	 */
	public void zoomIn() {
		int distant = 0;
		int intWidth = (mTotalMapRl.getWidth() > mTotalMapRl.getHeight()) ? mTotalMapRl
				.getHeight() : mTotalMapRl.getWidth();
		float scaleSize = (intWidth - mPaddingZoom + 0.f) / mMapView.getWidth();
		distant = (this.mPaddingZoom - mTotalMapRl.getPaddingLeft() * 2) / 2;
		int translate = (int) ((mTotalMapRl.getHeight() - 100) / scaleSize - mMapView
				.getHeight());

		mScreenRl.setBackgroundColor(Color.parseColor("#CC000000"));
		mScreenRl.setVisibility(View.VISIBLE);
		replace(distant, translate, scaleSize, scaleSize);
		mIsZooming = true;
	}

	/**
	 * Reverses the zoom: the starting scale comes from the container width less a fixed 100 px,
	 * with the pivot at the left edge and slightly above the top.
	 */
	public void zoomOut() {
		float scaleSize = (mTotalMapRl.getWidth() - 100.f) / mMapView.getWidth();
		Animation scale = new ScaleAnimation(scaleSize, 1, scaleSize, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-.16f);

		scale.setFillAfter(true);
		scale.setDuration(300);
		mScreenRl.setBackgroundColor(Color.parseColor("#00000000"));
		mScreenRl.setVisibility(View.GONE);
		mMapView.startAnimation(scale);
		mIsZooming = false;

	}

	/**
	 * The overlay catches taps outside the list, and the map is made unclickable so that such taps
	 * do not zoom it.
	 */
	public void showListColor() {
		mListColorLl.setVisibility(View.VISIBLE);
		mScreenRl.setVisibility(View.VISIBLE);
		mMapView.setClickable(false);
	}

	public void dismissListColor() {
		mListColorLl.setVisibility(View.GONE);
		mScreenRl.setVisibility(View.GONE);
		mMapView.setClickable(true);
	}

	/**
	 * Adds one button per palette entry to the colour list; pickColor is final so each click
	 * handler keeps its own colour. Children are appended without clearing, so each call adds a
	 * full set.
	 */
	public void createListColor() {

		int width = (int) getResources().getDimension(R.dimen.width_item_color);
		int height = (int) getResources().getDimension(
				R.dimen.height_item_color);

		for (int i = 0; i < QUIZ1_COLOR.length; i++) {
			final int pickColor = Color.parseColor(QUIZ1_COLOR[i]);
			LinearLayout backgroundItem = new LinearLayout(GamePlay.this);
			backgroundItem.setLayoutParams(new LinearLayout.LayoutParams(width,
					height));
			backgroundItem.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			backgroundItem.setBackgroundColor(Color.parseColor("#535A69"));

			ImageButton colorItem = new ImageButton(GamePlay.this);
			colorItem.setBackgroundColor(pickColor);
			colorItem.setImageResource(R.drawable.ic_color_pallete);
			colorItem.setPadding(0, 0, 0, 0);
			backgroundItem.addView(colorItem);
			mListColorLl.addView(backgroundItem);
			colorItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMainView.setPickColor(pickColor);
					mColorBtn.setBackgroundColor(pickColor);
					dismissListColor();
				}
			});
		}
		mListColorLl.setVisibility(View.GONE);

	}

	/**
	 * Returns the board cell at the cell focus, which setLineLock can move to the line focus.
	 */
	public Cell getCellCurrent() {
		return mMainView.getCell(CELL_ROW_FOCUS_INDEX, CELL_COLUMN_FOCUS_INDEX);
	}

	/**
	 * Reads the puzzle's row through DBclass by cursor column index; if several rows match, the
	 * last one wins. Exceptions are only printed. With no row at all, the arrays below come out
	 * empty, because Row, Column and colorCount stay 0.
	 */
	private void getSolution(String puzzle_id) {

		String Sol = "";
		int Row = 0;
		int Column = 0;
		int colorCount = 0;

		int Percentage = 0;
		String colorString = null;

		try {
			db = new DBclass(this);
			db.open();

			Cursor c = db.get_SolutionByPuzID(puzzle_id);
			while (c.moveToNext()) {
				Sol = c.getString(8);
				Row = c.getInt(2);
				Column = c.getInt(3);

				ROW_NUMBER = Column;
				COL_NUMBER = Row;
				LEFT_COLUMN_NUMBER = c.getInt(17);
				TOP_ROW_NUMBER = c.getInt(18);
				colorString = c.getString(19);
				colorCount = c.getInt(20);

				Percentage = c.getInt(12);
				totalSeconds = c.getInt(13);

				cellSize = c.getInt(24);
				puz_ruler_color = c.getString(25);
				MainGridView.LAST_PLAYING = c.getString(21);
				MainGridView.Sol_String = Sol;

				// A completed puzzle goes straight to the success screen
				if (Percentage == 100) {
					MainGridView.mIsCompleted = true;
					Intent intent = new Intent(this, GameSuccess.class);
					intent.putExtra("puzzle_id", puzzle_id);
					intent.putExtra("package_id", package_id);
					intent.putExtra("package_name_en", package_name_en);
					intent.putExtra("package_name_jp", package_name_jp);
					intent.putExtra("fromHome", toHome);
					startActivity(intent);
				} else {
					MainGridView.mIsCompleted = false;
				}

			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the database whether the query worked or threw.
			db.close();
		}

		solStrArr = getStringArrFromString(Sol, Row, Column);
		QUIZ1_COLOR = getPuzColor(colorString, colorCount);
	}

	// cut solution string to array of string
	private static String[] getStringArrFromString(String sol, int row,
			int column) {
		String[] strArr = new String[column];
		for (int i = 0; i < strArr.length; i++) {
			strArr[i] = sol.substring(i * row, (i * row) + row);
		}

		return strArr;
	}

	// cut color string to array of color
	private static String[] getPuzColor(String colorString, int colorCount) {

		String[] colArr = new String[colorCount];
		for (int i = 0; i < colorCount; i++) {
			colArr[i] = "#"
					+ colorString.substring(i * 6, (i * 6) + 6);
		}

		return colArr;
	}

	/**
	 * Transposes a row-major string into one string per column: "abcdef" with row 2 and column 3
	 * gives {"ad", "be", "cf"}.
	 */
	public static String[] getPlayedStringArr(String sol, int row, int column) {
		String[] strArr = new String[column];
		String strChild = "";
		for (int i = 0; i < strArr.length; i++) {
			for (int y = 0; y < row; y++) {
				strChild += sol.substring((column * y) + i, (column * y) + i + 1);
			}
			strArr[i] = strChild;
			strChild = "";
		}

		return strArr;
	}

	/**
	 * Collects the board string and seconds, stops the clock, and closes the activity, which still
	 * lets this method run to the end. It then stores the board, the time and the percentage,
	 * where a completed puzzle counts as 100, and records the puzzle as the last one opened.
	 */
	void SaveGame() {
		mMainView.getGamePlayString();

		int sec = myTask.TotalSeconds;

		System.out.println("SECONDS TEST " + sec);

		// A cancelled Timer cannot be scheduled again, so this instance stops counting for good.
		myTimer.cancel();

		this.finish();

		int percentage = 100;
		if (MainGridView.mIsCompleted == false) {
			percentage = mMainView.checkPercentage();
		}

		// Save game to database
		db = new DBclass(this);
		db.open();
		// Exceptions from the save are swallowed, and the preferences below are written either
		// way.
		try {
			db.saveGamePlay(puzzle_id, MainGridView.LAST_PLAYING, sec,
					percentage, package_id);
		} catch (Exception e) {

		} finally {
			db.close();
		}

		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("puzzle_id", puzzle_id);
		editor.putString("package_id", package_id);
		editor.putString("package_name_en", package_name_en);
		editor.putString("package_name_jp", package_name_jp);

		// commit writes the preferences synchronously before this method returns.
		editor.commit();
	}

	/**
	 * The fromGamePlay extra marks that Setting was opened from a game.
	 */
	private void goToSetting() {
		Intent intent = new Intent(this, Setting.class);
		intent.putExtra("puzzle_id", puzzle_id);
		intent.putExtra("package_id", package_id);
		intent.putExtra("package_name_en", package_name_en);
		intent.putExtra("package_name_jp", package_name_jp);
		intent.putExtra("fromGamePlay", true);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		SaveGame();
		// A game opened from Home goes back there; REORDER_TO_FRONT brings an existing Home
		// instance forward in the task instead of starting a new one.
		if (toHome == false) {

			Intent i = new Intent(getApplicationContext(), ColorStarters.class);
			i.putExtra("package_id", package_id);
			i.putExtra("package_name_en", package_name_en);
			i.putExtra("package_name_jp", package_name_jp);
			startActivity(i);
		} else {
			Intent i = new Intent(getApplicationContext(), Home.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);

		}
		finish();
	}

	/**
	 * Both getters return the base context saved in onCreate; it is null before the first
	 * onCreate.
	 */
	public static Context getContext() {
		return mContext;
	}

	public static Context getAppContext() {
		return GamePlay.mContext;
	}

	/**
	 * Disables the board layouts, shows the congratulation toast, and opens GameSuccess three
	 * seconds later. The Handler binds to the calling thread's Looper, so this must run on a
	 * thread that has one. NEW_TASK is needed because a non-Activity context starts the activity.
	 */
	public static void gameSuccess() {
		mMother.setEnabled(false);
		mMainGridViewRl.setEnabled(false);

		Toast.makeText(mContext, congr, Toast.LENGTH_SHORT).setGravity(
				Gravity.CENTER_VERTICAL, 0, 0);
		toast1.show();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(mContext, GameSuccess.class);
				i.putExtra("puzzle_id", puzzle_id);
				i.putExtra("package_id", package_id);
				i.putExtra("package_name_en", package_name_en);
				i.putExtra("package_name_jp", package_name_jp);
				i.putExtra("fromHome", toHome);
				mContext.startActivity(i);
			}
		}, 3000);

	}

	/**
	 * Decrements the stored count, treated as 10 if missing; the menu refuses a check once it
	 * reaches 0.
	 */
	public void reduceCheckCount() {
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(PREFS_NAME, 0);
		int count = pref.getInt("checkcount", 10);

		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("checkcount", count - 1);
		editor.commit();

	}

	/**
	 * Not cancelable, so the user must choose; only "show errors" marks mistakes on the board and
	 * uses up a check.
	 */
	void showConfirm(int i) {
		Resources res = this.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				res.getString(R.string.confirm_check1)
						+ " "
						+ i
						+ " "
						+ res.getString(R.string.confirm_check2))
				.setCancelable(false)
				.setPositiveButton(res.getString(R.string.show_errors),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mMainView.checkGame();
								reduceCheckCount();
							}
						})
				.setNegativeButton(res.getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Formats the counted seconds as zero-padded hours, minutes and seconds on the UI thread; 3725
	 * gives "01:02:05", and hours above 99 print more digits. Errors while formatting or setting
	 * the text are ignored.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					int hours, minutes, seconds;

					hours = myTask.TotalSeconds / 3600;
					minutes = (myTask.TotalSeconds % 3600) / 60;
					seconds = (myTask.TotalSeconds % 3600) % 60;

					String strhours, strminutes, s;

					if (hours > 9) {
						strhours = hours + "";
					} else {
						strhours = "0" + hours;
					}

					if (minutes > 9) {
						strminutes = minutes + "";
					} else {
						strminutes = "0" + minutes;
					}

					if (seconds > 9) {
						s = seconds + "";
					} else {
						s = "0" + seconds;
					}

					String curTime = strhours + ":" + strminutes + ":" + s;

					txtCurrentTime.setText(curTime);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Adds one to TotalSeconds on the Timer's own thread each time it fires; the UI thread only
	 * reads the value.
	 */
	class MyTimerTask extends TimerTask {
		public int TotalSeconds;

		public MyTimerTask() {
			TotalSeconds = 0;
		}

		public MyTimerTask(int nTotalSeconds) {
			TotalSeconds = nTotalSeconds;
		}

		public void run() {

			TotalSeconds += 1;

		}
	}

	/**
	 * Asks for a clock redraw every second until its thread is interrupted. If the interrupt
	 * arrives during sleep, the flag is set again so the loop condition ends the thread.
	 */
	class CountDownRunner implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Counts large and extra-large screen layouts as tablets; only those may rotate.
	 */
	private boolean isTablet(Context context) {

		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onPause() {
		super.onPause();
		SaveGame();
		// SaveGame has finished this activity and cancelled its timer; the clock thread ends too.
		if (myThread != null) myThread.interrupt();
	}
}
