/*
 * Draws the playable puzzle grid, turns drags and taps into a moving focus cell and into colour
 * changes, and keeps the top, left, total and focus views beside it in step. Touch moves shift a
 * virtual pointer that picks the focused cell, whose indices live in static fields of GamePlay
 * shared with those views. Taps paint that cell, while a long press starts a straight stroke that
 * onDraw previews and the finger's release commits. Each paint and each committed stroke pushes
 * paired undo and redo entries. Redraws recheck lines against the solution digits so onDraw can
 * call GamePlay.gameSuccess once, and progress is exchanged as a digit string through the static
 * LAST_PLAYING.
 */
package jp.elvanix.android.pixelart.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.elvanix.android.pixelart.GamePlay;
import jp.elvanix.android.pixelart.GameSuccess;
import jp.elvanix.android.pixelart.R;

@SuppressLint("ViewConstructor")
public class MainGridView extends View {
	/**
	 * Row-major progress string written by getGamePlayString: a palette number per coloured cell,
	 * "a" for a marked empty cell and "0" for an empty one; initCells reads it back when it is not
	 * empty.
	 */
	public static String LAST_PLAYING;
	/**
	 * Compared in onDraw and checkPercentage with LAST_PLAYING after each "a" becomes "0", so
	 * marks count as empty there.
	 */
	public static String Sol_String;	
	/**
	 * Set by autoFocusCell on every focus move and cleared when a tap paints; under cell lock it
	 * lets a tap right after a move skip an already coloured cell.
	 */
	public static boolean isMoved = false;
	/**
	 * Holds the result of the last getmissedCellCount call.
	 */
	public static int missedCellC;
	/**
	 * Raised by each paint or committed stroke; onDraw uses it to run the full string comparison
	 * once, then lowers it.
	 */
	public static boolean mColored = false;
	/**
	 * Solution rows: character col of entry row is a digit, 0 for white and n for palette entry
	 * n-1. Both arrays are read from GamePlay when the view is built, so GamePlay must set them
	 * first, and QUIZ1_COLOR needs at least one colour for mPickColor.
	 */
	private String[] QUIZ1 = GamePlay.solStrArr;
	private String[] QUIZ1_COLOR = GamePlay.QUIZ1_COLOR;
	private TopGridView mTopGridView;
	private int mPickColor = Color.parseColor(QUIZ1_COLOR[0]);// default color
	private ScrollView vMainScroll;
	private HorizontalScrollView hMainScroll;
	private int CELL_WIDTH;
	private int CELL_HEIGHT;
	private int CELL_MARGIN;
	private int CELL_MARGIN_5;
	private int CELL_MARGIN_TOP;
	private int CELL_MARGIN_LEFT;
	private GestureListener mGestureListener;
	private GestureDetector gesture;
	/**
	 * Error marks built by checkGame and drawn over the cells; cleared by any paint, long press,
	 * reset or checkPercentage.
	 */
	private ArrayList<Drawable> mMissCells = new ArrayList<Drawable>();
	/**
	 * Index of the last applied entry in both history lists, -1 when nothing can be undone.
	 * Example: after three edits it is 2; two undos bring it to 0, and the next edit drops entries
	 * 1 and 2 before appending at 1.
	 */
	private int mIndexState = -1;
	public Intent mIntent;
	private boolean mIsDrag = false;
	/**
	 * Cells of the current stroke as {row, column, colour, mark}; rebuilt on every draw while
	 * dragging.
	 */
	private ArrayList<int[]> mCellDraged = new ArrayList<int[]>();
	/**
	 * Colour and mark the stroke applies, probed from the start cell in onLongPress.
	 */
	private int mColorCellDrag;
	private int mColorMarkCellDrag;
	/**
	 * Start cell of the stroke in progress.
	 */
	private int mBeginRow;
	private int mBeginColumn;
	/**
	 * Static, so it is shared across instances; stops onDraw from reporting success again until
	 * reset.
	 */
	public static boolean mIsCompleted = false;

	/** [ROW][COL] */
	public Cell[][] mCells;

	/**
	 * Parallel histories: entry i of mUndoState restores the cells an edit changed and entry i of
	 * mRedoState reapplies it, each row being {row, column, colour, mark}. They are added and
	 * removed together, so their sizes stay equal.
	 */
	private ArrayList<int[][]> mUndoState = new ArrayList<int[][]>();
	private ArrayList<int[][]> mRedoState = new ArrayList<int[][]>();

	/**
	 * Virtual pointer in view pixels that touch moves shift; the cell containing it becomes the
	 * focus.
	 */
	private float mFocusX;
	private float mFocusY;
	/**
	 * Last touch position, so each move applies only the distance since the previous event.
	 */
	private float mX;
	private float mY;
	/**
	 * Clamp range for the pointer: top-left of the first cell to bottom-right of the last.
	 */
	private float mMinX;
	private float mMinY;
	private float mMaxX;
	private float mMaxY;

	private FocusCellView mFocusCellView;
	private TotalGridView mTotalGridView;
	private LeftGridView mLeftGridView;
	private GamePlay mGamePlay;
	private Context mContext;
	private Drawable mMissDrawable;
	public static String[] plysolStrArr;

	/**
	 * context must be a GamePlay activity, as it is cast below. Order matters: cells need the
	 * sizes from initMainGridView, the limits and focus need cell 0,0, and the line checks need
	 * every cell.
	 */
	public MainGridView(Context context, int rowCellCount, int colCellCount,
			int margin_left, int margin_top, TotalGridView totalGridView,
			TopGridView topGridView, LeftGridView leftGridView,
			ScrollView vScrollView, HorizontalScrollView hHorizontalScrollView,
			FocusCellView focusView) {
		super(context);
		mContext = context;
		// The success Intent copies puzzle details from GamePlay's static fields as they are now;
		// later changes to them are not seen.
		mIntent = new Intent(mContext, GameSuccess.class);
		mIntent.putExtra("puzzle_id", GamePlay.puzzle_id);
		mIntent.putExtra("package_id", GamePlay.package_id);
		mIntent.putExtra("package_name_en", GamePlay.package_name_en);
		mIntent.putExtra("package_name_jp", GamePlay.package_name_jp);
		mIntent.putExtra("fromHome", GamePlay.toHome);
		mGamePlay = (GamePlay) context;
		mTotalGridView = totalGridView;
		mTopGridView = topGridView;
		mLeftGridView = leftGridView;
		mFocusCellView = focusView;
		vMainScroll = vScrollView;
		hMainScroll = hHorizontalScrollView;
		// Asks both enclosing scroll views not to intercept touches, so dragging moves the focus
		// instead of scrolling; onTouchEvent repeats this on every event.
		vMainScroll.requestDisallowInterceptTouchEvent(true);
		hMainScroll.requestDisallowInterceptTouchEvent(true);
		mGestureListener = new GestureListener();
		gesture = new GestureDetector(mGamePlay, mGestureListener);
		CELL_MARGIN_TOP = margin_top;
		CELL_MARGIN_LEFT = margin_left;

		initMainGridView(rowCellCount, colCellCount);
		initCells();
		setLimitCoordinate();
		initCoordinateFocus();
		
		// Sets the hint marks for every line, so a restored game shows its state at once.
		for (int i = 0; i < rowCellCount; i++) {
			checkLineHorizontalValid(i);
		}
		for (int i = 0; i < colCellCount; i++) {
			checkLineVerticalValid(i);
		}

	}

	/**
	 * With GamePlay.cellSize above zero cells are 1.5 times the base size: a 41.5 px dimension
	 * truncates to 41, times 1.5 is 61.5, stored as 61.
	 */
	private void initMainGridView(int rowCellCount, int colCellCount) {
		Resources r = mGamePlay.getResources();
		if (GamePlay.cellSize > 0) {
			CELL_WIDTH = (int) ((int) r.getDimension(R.dimen.cell_size) * 1.5);
			CELL_HEIGHT = (int) ((int) r.getDimension(R.dimen.cell_size) * 1.5);
		} else {
			CELL_WIDTH = (int) r.getDimension(R.dimen.cell_size);
			CELL_HEIGHT = (int) r.getDimension(R.dimen.cell_size);
		}
		CELL_MARGIN = (int) r.getDimension(R.dimen.cell_margin);
		CELL_MARGIN_5 = (int) r.getDimension(R.dimen.cell_margin_5);
		// Every entry stays null until initCells fills it.
		mCells = new Cell[rowCellCount][colCellCount];
	}

	/**
	 * Restores each cell's colour from LAST_PLAYING and lays out the bounds row by row.
	 */
	private void initCells() {
		
		// The saved array is indexed by column first, so character row of entry col belongs to
		// this cell; characters follow the "a"/"0"/digit code of getGamePlayString.
		if (!"".equals(LAST_PLAYING))
			plysolStrArr = GamePlay.getPlayedStringArr(LAST_PLAYING,
					GamePlay.ROW_NUMBER, GamePlay.COL_NUMBER);
		// A running rect is moved across each row and every cell gets its own copy. Steps add
		// CELL_MARGIN, or CELL_MARGIN_5 after every fifth cell. Example with width 20, margin 1,
		// margin_5 3 and left margin 0: columns 0 to 4 start at 0, 21, 42, 63, 84 and column 5 at
		// 107.
		Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH+ CELL_MARGIN_LEFT, CELL_HEIGHT+ CELL_MARGIN_TOP);
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				String strColorCd = null;
				
				if (!"".equals(LAST_PLAYING)) {
					String strtmp = plysolStrArr[col].substring(row, row + 1);
					// A digit n above zero maps to palette entry n-1, "a" is passed on unchanged
					// to Cell, and 0 means white.
					if (!"a".equals(strtmp)
							&& Integer.parseInt(strtmp) != 0) {
						strColorCd = GamePlay.QUIZ1_COLOR[Integer
								.parseInt(strtmp) - 1];
					} else if ("a".equals(strtmp)) {
						strColorCd = "a";
					} else {
						strColorCd = "#ffffff";
					}
				} else {
					strColorCd = "#ffffff";
				}
				
				mCells[row][col] = new Cell(mGamePlay, new Rect(Bound), "",
						strColorCd, 0, true, false);
				if ((col + 1) % 5 == 0)
					Bound.offset(CELL_WIDTH + CELL_MARGIN_5, 0);
				else
					Bound.offset(CELL_WIDTH + CELL_MARGIN, 0);
			}
			if ((row + 1) % 5 == 0)
				Bound.offset(0, CELL_HEIGHT + CELL_MARGIN_5);
			else {
				Bound.offset(0, CELL_HEIGHT + CELL_MARGIN);
			}
			// Back to the left margin before the next row.
			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	public void setPickColor(int pickColor) {
		mPickColor = pickColor;
	}

	/**
	 * Centres the pointer on cell 0,0 and moves the overlay there.
	 */
	public void initCoordinateFocus() {
		Rect r = mCells[0][0].getBound();
		mFocusCellView.setCoordinate(r.left, r.top);
		mFocusX = r.left + CELL_WIDTH / 2;
		mFocusY = r.top + CELL_HEIGHT / 2;
		mFocusCellView.setCoordinateText(this.getCoordinateText());
	}

	/**
	 * Needs the bounds from initCells, so it must run after it.
	 */
	public void setLimitCoordinate() {
		Rect r = mCells[0][0].getBound();
		mMinX = r.left;
		mMinY = r.top;
		Rect r2 = mCells[mCells.length - 1][mCells[mCells.length - 1].length - 1]
				.getBound();
		mMaxX = r2.right;
		mMaxY = r2.bottom;
	}

	/**
	 * Whites every cell and clears history, errors, stroke, completion flag and both locks, then
	 * lets the side grids reset their own marks.
	 */
	public void reset() {
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				int colorDefault = Color.WHITE;
				mCells[row][col].setColor(colorDefault);
				mTotalGridView.setCell(row, col, colorDefault);
			}

		}
		mMissCells.clear();
		mUndoState.clear();
		mRedoState.clear();
		mIndexState = -1;
		mCellDraged.clear();
		mIsDrag = false;
		mIsCompleted = false;
		mGamePlay.setLineLock(false);
		mGamePlay.setCellLock(false);

		mLeftGridView.reset();
		mTopGridView.reset();

		this.invalidateViews();
		System.gc();
	}

	/**
	 * Rebuilds mMissCells with one error drawable per wrong cell: a cell is wrong when it differs
	 * from the solution and is coloured or marked, so untouched white cells never are.
	 */
	public void checkGame() {
		mMissCells.clear();
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				int colorCell = mCells[row][col].getColor();
				int codeColorSolution = Integer.parseInt(String.valueOf(QUIZ1[row].charAt(col)));

				int colorSolution = Color.WHITE;
				if (codeColorSolution > 0) {
					colorSolution = Color
							.parseColor(QUIZ1_COLOR[codeColorSolution - 1]);
				}
				if (colorCell != colorSolution
						&& (colorCell != Color.WHITE || mCells[row][col].isMarkCell())) {
					// A drawable is fetched per cell so each mark keeps its own bounds.
					mMissDrawable = getResources().getDrawable(
							R.drawable.ic_cell_failed);
					mMissDrawable.setBounds(mCells[row][col].getBound());
					mMissCells.add(mMissDrawable);
				}

			}
		}
		this.invalidateViews();
	}

	public Cell getCell(int row, int column) {
		return mCells[row][column];
	}

	/**
	 * Keeps the focus on the cross through the anchor ROW_FOCUS_INDEX/COLUMN_FOCUS_INDEX, which
	 * this method never changes. While the focus stays in the anchor column it may move along it;
	 * once it leaves the anchor row the second test fails, and leaving the anchor column likewise
	 * disables the first. The pointer is not clamped; if no cell contains it the indices stay.
	 */
	public void setFocusCellWhenLineLock(float distanceX, float distanceY) {
		mFocusX -= distanceX;
		mFocusY -= distanceY;
		Rect rect = mCells[GamePlay.CELL_ROW_FOCUS_INDEX][GamePlay.CELL_COLUMN_FOCUS_INDEX]
				.getBound();
		// Centre of the current focus cell, used for the axis that must not move.
		float currentX = rect.left + CELL_WIDTH / 2;
		float currentY = rect.top + CELL_HEIGHT / 2;
		if (GamePlay.CELL_COLUMN_FOCUS_INDEX == GamePlay.COLUMN_FOCUS_INDEX) {
			for (int row = 0; row < mCells.length; row++) {
				if (mCells[row][GamePlay.COLUMN_FOCUS_INDEX].contains(
						(int) currentX, (int) mFocusY)) {
					GamePlay.CELL_ROW_FOCUS_INDEX = row;
				}
			}
		}
		if (GamePlay.CELL_ROW_FOCUS_INDEX == GamePlay.ROW_FOCUS_INDEX) {
			for (int col = 0; col < mCells[GamePlay.ROW_FOCUS_INDEX].length; col++) {
				if (mCells[GamePlay.ROW_FOCUS_INDEX][col].contains(
						(int) mFocusX, (int) currentY)) {
					GamePlay.CELL_COLUMN_FOCUS_INDEX = col;
				}
			}
		}
	}

	/**
	 * Moves the pointer, clamps it to the grid, and makes the first cell containing it both the
	 * anchor and the focus; if none contains it the indices keep their old values.
	 */
	public void calculateFocusCell(float distanceX, float distanceY) {
		mFocusX -= distanceX;
		mFocusY -= distanceY;
		if (mFocusX < mMinX)
			mFocusX = mMinX;
		if (mFocusX > mMaxX)
			mFocusX = mMaxX;
		if (mFocusY < mMinY)
			mFocusY = mMinY;
		if (mFocusY > mMaxY)
			mFocusY = mMaxY;
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				if (mCells[row][col].contains((int) mFocusX, (int) mFocusY)) {
					GamePlay.ROW_FOCUS_INDEX = row;
					GamePlay.COLUMN_FOCUS_INDEX = col;
					GamePlay.CELL_ROW_FOCUS_INDEX = row;
					GamePlay.CELL_COLUMN_FOCUS_INDEX = col;
					return;
				}
			}
		}
	}

	/**
	 * Places the overlay at the anchor indices, which under line lock stay put while the focus
	 * cell indices move.
	 */
	public void autoFocusCell() {
		Rect r = mCells[GamePlay.ROW_FOCUS_INDEX][GamePlay.COLUMN_FOCUS_INDEX]
				.getBound();
		mFocusCellView.setCoordinate(r.left, r.top);
		isMoved = true;
	}

	/**
	 * Applies the undo entry at mIndexState, then steps back; at -1 nothing happens.
	 * setColorDirect restores colour and mark exactly.
	 */
	public void undo() {
		if (mIndexState >= 0) {
			int[][] state = mUndoState.get(mIndexState);
			for (int i = 0; i < state.length; i++) {
				int row = state[i][0];
				int column = state[i][1];
				int color = state[i][2];
				int colorMark = state[i][3];
				mCells[row][column].setColorDirect(color, colorMark);
				mTotalGridView.setCellDirect(row, column, color, colorMark);
			}
			invalidateViews();
			mIndexState--;
		}
	}

	/**
	 * Steps forward first, then applies that redo entry; does nothing when the index already sits
	 * at the last entry.
	 */
	public void redo() {
		if (mIndexState < mRedoState.size() - 1) {
			mIndexState++;
			int[][] state = mRedoState.get(mIndexState);
			for (int i = 0; i < state.length; i++) {
				int row = state[i][0];
				int column = state[i][1];
				int color = state[i][2];
				int colorMark = state[i][3];
				mCells[row][column].setColorDirect(color, colorMark);
				mTotalGridView.setCellDirect(row, column, color, colorMark);
			}
			invalidateViews();
		}
	}

	/**
	 * Besides repainting, reruns every row and column check so the hint marks follow the cells,
	 * and refreshes the focus text.
	 */
	public void invalidateViews() {
		mTotalGridView.invalidate();
		mTopGridView.invalidate();
		mLeftGridView.invalidate();
		mFocusCellView.setCoordinateText(this.getCoordinateText());
		mFocusCellView.invalidate();
		for (int i = 0; i < GamePlay.ROW_NUMBER; i++) {
			checkLineHorizontalValid(i);
		}
		for (int i = 0; i < GamePlay.COL_NUMBER; i++) {
			checkLineVerticalValid(i);
		}
		this.invalidate();
	}

	/**
	 * Returns the 1-based "(row,col)" of the focus followed by "(rows,cols)", the lengths of the
	 * runs of same colour and mark through it down its column and along its row. Example: focus at
	 * index 1,2 in a run over columns 1 to 4 and only its own row gives "(2,3)(1,4)". showXY and
	 * showCellCount choose the parts; with both off it is empty.
	 */
	public String getCoordinateText() {
		String coordinateCell = "("
				+ (GamePlay.CELL_ROW_FOCUS_INDEX + 1)
				+ ","
				+ (GamePlay.CELL_COLUMN_FOCUS_INDEX + 1)
				+ ")";
			String onlyXY = coordinateCell;

		int colorCellFocus = mCells[GamePlay.CELL_ROW_FOCUS_INDEX][GamePlay.CELL_COLUMN_FOCUS_INDEX]
				.getColor();
		int colorMarkCellFocus = mCells[GamePlay.CELL_ROW_FOCUS_INDEX][GamePlay.CELL_COLUMN_FOCUS_INDEX]
				.getColorMark();

		int countColumn = 1;

		int columnLeft = GamePlay.CELL_COLUMN_FOCUS_INDEX - 1;
		int columnRight = GamePlay.CELL_COLUMN_FOCUS_INDEX + 1;

		// Each walk stops at the first cell whose colour or mark differs, or at the grid edge.
		while (columnLeft >= 0
				&& (colorCellFocus == mCells[GamePlay.CELL_ROW_FOCUS_INDEX][columnLeft]
						.getColor() && colorMarkCellFocus == mCells[GamePlay.CELL_ROW_FOCUS_INDEX][columnLeft]
						.getColorMark())) {
			columnLeft--;
			countColumn++;
		}
		while (columnRight < mCells[GamePlay.CELL_ROW_FOCUS_INDEX].length
				&& (colorCellFocus == mCells[GamePlay.CELL_ROW_FOCUS_INDEX][columnRight]
						.getColor() && colorMarkCellFocus == mCells[GamePlay.CELL_ROW_FOCUS_INDEX][columnRight]
						.getColorMark())) {
			columnRight++;
			countColumn++;
		}

		int countRow = 1;
		int rowTop = GamePlay.CELL_ROW_FOCUS_INDEX - 1;
		int rowBottom = GamePlay.CELL_ROW_FOCUS_INDEX + 1;

		while (rowTop >= 0
				&& (colorCellFocus == mCells[rowTop][GamePlay.CELL_COLUMN_FOCUS_INDEX]
						.getColor() && colorMarkCellFocus == mCells[rowTop][GamePlay.CELL_COLUMN_FOCUS_INDEX]
						.getColorMark())) {
			rowTop--;
			countRow++;
		}
		while (rowBottom < mCells.length
				&& (colorCellFocus == mCells[rowBottom][GamePlay.CELL_COLUMN_FOCUS_INDEX]
						.getColor() && colorMarkCellFocus == mCells[rowBottom][GamePlay.CELL_COLUMN_FOCUS_INDEX]
						.getColorMark())) {
			rowBottom++;
			countRow++;
		}
		coordinateCell += "(" + countRow + "," + countColumn + ")";
		String onlyCellCount = "(" + countRow + "," + countColumn + ")";
		
		String str = "";
		if (GamePlay.showXY && GamePlay.showCellCount) {
			str = coordinateCell;
		} else if (GamePlay.showXY && !GamePlay.showCellCount) {
			str = onlyXY;
		} else if (!GamePlay.showXY && GamePlay.showCellCount) {
			str = onlyCellCount;
		} 
		return str;
	}

	/**
	 * Commits the stroke as one history entry, so a single undo reverts the whole line.
	 * onLongPress already dropped the redo tail, so appending keeps both lists aligned with
	 * mIndexState. An empty stroke still adds an entry that changes nothing when undone.
	 */
	public void setCellDragSelected() {
		int[][] undo = new int[mCellDraged.size()][4];
		int[][] redo = new int[mCellDraged.size()][4];
		for (int i = 0; i < mCellDraged.size(); i++) {
			int[] state = mCellDraged.get(i);
			undo[i][0] = redo[i][0] = state[0];
			undo[i][1] = redo[i][1] = state[1];
			redo[i][2] = state[2];
			redo[i][3] = state[3];
			// The cell's state before the stroke becomes the undo value.
			undo[i][2] = mCells[state[0]][state[1]].getColor();
			undo[i][3] = mCells[state[0]][state[1]].getColorMark();
			mCells[state[0]][state[1]].setColorDirect(state[2],
					state[3]);
			mTotalGridView.setCellDirect(state[0], state[1], state[2], state[3]);
			checkLineHorizontalValid(state[0]);
			checkLineVerticalValid(state[1]);
		}
		mColored = true;
		mUndoState.add(undo);
		mRedoState.add(redo);
		mCellDraged.clear();
		mIsDrag = false;
		mIndexState++;
	}

	/**
	 * Draws the preview for one stroke cell and records it; cells with a mark, or coloured cells
	 * under cell lock, are left out of both.
	 */
	public void canvasDrag(Canvas canvas, int row, int column) {
		Cell cell = mCells[row][column];
		if (!(mGamePlay.isCellLock() && cell.getColor() != Color.WHITE)
				&& cell.getColorMark() == 0) {
			Rect rect = cell.getBound();
			Paint paint = new Paint();
			paint.setColor(mColorCellDrag);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);
			Paint paintMark = new Paint();
			paintMark.setColor(mColorMarkCellDrag);
			paintMark.setStyle(Paint.Style.FILL);
			
			// The mark is drawn as a dot or a slash depending on the dotSlash setting.
			if ("dot".equals(GamePlay.dotSlash)) {
				canvas.drawCircle(rect.centerX(), rect.centerY(),
						5, paintMark);
			} else {
				canvas.drawLine(rect.right, rect.top, rect.left, rect.bottom,
						paintMark);
			}
			// With a stroke colour of -2 an inset dark grey outline is added.
			if (mColorCellDrag == -2) {
				Paint paintRec = new Paint();
				paintRec.setStyle(Paint.Style.STROKE);
				paintRec.setColor(Color.DKGRAY);
				canvas.drawRect(cell.getBound().left + 5, cell.getBound().top + 5, cell.getBound().right-4, cell.getBound().bottom-4, paintRec);
			}
			mCellDraged.add(new int[] { row, column, mColorCellDrag, mColorMarkCellDrag });			
		}
	}

	/**
	 * Takes the axis with the larger distance from the start cell and walks from start to focus
	 * along it, so strokes are straight; a tie goes horizontal. Example: start 2,2 and focus 6,3
	 * differ by 4 rows and 1 column, giving rows 2 to 6 in column 2; focus 3,5 gives columns 2 to
	 * 5 in row 2. The commit uses the cells of the last frame.
	 */
	public void dragCell(Canvas canvas) {
		mCellDraged.clear();
		if ((Math.abs(GamePlay.CELL_ROW_FOCUS_INDEX - mBeginRow) - Math
				.abs(GamePlay.CELL_COLUMN_FOCUS_INDEX - mBeginColumn)) > 0) {
			if (mBeginRow < GamePlay.CELL_ROW_FOCUS_INDEX) {
				for (int row = mBeginRow; row <= GamePlay.CELL_ROW_FOCUS_INDEX; row++) {
					canvasDrag(canvas, row, mBeginColumn);
				}
			} else if (mBeginRow >= GamePlay.CELL_ROW_FOCUS_INDEX) {
				for (int row = mBeginRow; row >= GamePlay.CELL_ROW_FOCUS_INDEX; row--) {
					canvasDrag(canvas, row, mBeginColumn);
				}
			}
		} else {
			if (mBeginColumn < GamePlay.CELL_COLUMN_FOCUS_INDEX) {
				for (int column = mBeginColumn; column <= GamePlay.CELL_COLUMN_FOCUS_INDEX; column++) {
					canvasDrag(canvas, mBeginRow, column);
				}
			} else if (mBeginColumn >= GamePlay.CELL_COLUMN_FOCUS_INDEX) {
				for (int column = mBeginColumn; column >= GamePlay.CELL_COLUMN_FOCUS_INDEX; column--) {
					canvasDrag(canvas, mBeginRow, column);
				}
			}
		}

	}

	

	public int getColorMarkDrag() {
		return mColorMarkCellDrag;
	}

	/**
	 * Updates one row's hint and returns whether the left grid reports every row complete. A white
	 * unmarked cell means the row is not filled: no mark, incomplete, scan stops. Otherwise a
	 * coloured or marked cell that differs from the solution makes it incomplete and, with hints
	 * on, shows the invalid mark. The left grid is told only when hints are on.
	 */
	public boolean checkLineHorizontalValid(int row) {
		int completed = 1;
		Drawable rowValid = mGamePlay.getResources().getDrawable(
				R.drawable.ic_line_valid_left);
		for (int col = 0; col < mCells[row].length; col++) {
			int colorCell = mCells[row][col].getColor();
			int codeColorSolution = Integer.parseInt(String.valueOf(QUIZ1[row].charAt(col)));
			int colorSolution = Color.WHITE;
			if (codeColorSolution > 0) {
				colorSolution = Color
						.parseColor(QUIZ1_COLOR[codeColorSolution - 1]);
			}
			if (colorCell == Color.WHITE && !mCells[row][col].isMarkCell()) { 
				rowValid = null;
				completed = 0;
				break;
			}
			if (colorCell != colorSolution
					&& (colorCell != Color.WHITE || mCells[row][col].isMarkCell())) {
				if (GamePlay.showHint)
					rowValid = mGamePlay.getResources().getDrawable(
						R.drawable.ic_line_invalid_left); 
				completed = 0;
			}
		}

		if (GamePlay.showHint) {
			mLeftGridView.setLineValid(row, rowValid, completed);
		}		
		return mLeftGridView.checkAllRowCompleted();
	}

	/**
	 * Same test as checkLineHorizontalValid down one column, reported to the top grid.
	 */
	public boolean checkLineVerticalValid(int column) {
		int completed = 1;
		Drawable columnValid = mGamePlay.getResources().getDrawable(
				R.drawable.ic_line_valid_top);
		
		for (int row = 0; row < mCells.length; row++) {
			
			int colorCell = mCells[row][column].getColor();
			int codeColorSolution = Integer.parseInt(String.valueOf(QUIZ1[row].charAt(column)));

			int colorSolution = Color.WHITE;
			if (codeColorSolution > 0) {
				colorSolution = Color
						.parseColor(QUIZ1_COLOR[codeColorSolution - 1]);
			}
			if (colorCell == Color.WHITE && !mCells[row][column].isMarkCell()) {
				columnValid = null; 
				completed = 0;
				break;
			}
			if (colorCell != colorSolution
					&& (colorCell != Color.WHITE || mCells[row][column].isMarkCell())) {
				if (GamePlay.showHint) {
					columnValid = mGamePlay.getResources().getDrawable(
						R.drawable.ic_line_invalid_top);
				}
				completed = 0;
			}
		}

		if (GamePlay.showHint)
			mTopGridView.setLineValid(column, columnValid, completed);
		return mTopGridView.checkAllColumnCompleted();
	}

	/**
	 * The gesture detector sees each event first; the manual handling runs only when it does not
	 * consume it. A move shifts the pointer by the finger's travel: moving 10 px right makes mX -
	 * curX equal -10, adding 10 to mFocusX. Returning true keeps the rest of the gesture coming
	 * here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!gesture.onTouchEvent(event)) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mX = event.getX();
				mY = event.getY();				
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = event.getX();
				float curY = event.getY();
				if (mGamePlay.isLineLock())
					setFocusCellWhenLineLock(mX - curX, mY - curY);
				else
					calculateFocusCell(mX - curX, mY - curY);
				autoFocusCell();
				mX = curX;
				mY = curY;
				break;
			case MotionEvent.ACTION_UP:
				// On release the pointer snaps to the focus cell's centre so the next drag starts
				// there, and an open stroke is committed.
				Rect rect = mCells[GamePlay.CELL_ROW_FOCUS_INDEX][GamePlay.CELL_COLUMN_FOCUS_INDEX]
						.getBound();
				mFocusX = rect.left + CELL_WIDTH / 2;
				mFocusY = rect.top + CELL_HEIGHT / 2;
				if (mIsDrag)
					setCellDragSelected();
				break;
			}
			vMainScroll.requestDisallowInterceptTouchEvent(true);
			hMainScroll.requestDisallowInterceptTouchEvent(true);
			invalidateViews();
		}

		return true;
	}

	/**
	 * Draws cells, then the stroke preview, then error marks over both, then checks for
	 * completion.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (Cell[] row : mCells) {
			for (Cell cell : row) {
				cell.draw(canvas);
			}
		}

		if (mIsDrag) { 
			dragCell(canvas);
		}
		for (int i = 0; i < mMissCells.size(); i++) {
			mMissDrawable = mMissCells.get(i);
			mMissDrawable.draw(canvas);
		}
		
		// The two checks return all-rows and all-columns results from the side grids, so only the
		// focused lines are rechecked here. If they do not both pass, after a paint the full
		// progress string is compared with the solution, marks counting as empty.
		if (!mIsCompleted) {
			boolean isAllRowCorrect = checkLineHorizontalValid(GamePlay.CELL_ROW_FOCUS_INDEX);
			boolean isAllColumnCorrect = checkLineVerticalValid(GamePlay.CELL_COLUMN_FOCUS_INDEX);
			
			if (isAllRowCorrect && isAllColumnCorrect) {
				GamePlay.gameSuccess();
				mIsCompleted = true;
			} else {
				if (mColored) {
					getGamePlayString();
					String strLastPly = LAST_PLAYING.replace('a',
							'0');
					if (Sol_String.equals(strLastPly)) {
						GamePlay.gameSuccess();
						mIsCompleted = true;
					}
					mColored = false;
				}
			}
		}
		
	}

	/**
	 * Builds the row-major progress string into LAST_PLAYING; a coloured cell appends the 1-based
	 * number of each palette entry equal to its colour.
	 */
	public void getGamePlayString() {
		String currentGame = "";
		ArrayList<Integer> colorArray = new ArrayList<Integer>();
		for (int i = 0; i < QUIZ1_COLOR.length; i++) {
			int color = Color.parseColor(QUIZ1_COLOR[i]);
			colorArray.add(color);
		}
		
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				int colorCell = mCells[row][col].getColor();
				if (colorCell != Color.WHITE) {
					for (int c = 0; c < colorArray.size(); c++) {
						if (colorCell == colorArray.get(c)) {
							currentGame += c + 1;
						}
					}
				} else {
					// marked empty cells are written as "a"
					if (colorCell == Color.WHITE && mCells[row][col].isMarkCell()) {
						currentGame += "a";
					} else {
						currentGame += "0";
					}
				}
			}
		}
		LAST_PLAYING = currentGame;
	}

	/**
	 * Returns 100 when progress matches the solution string, otherwise the rounded share of
	 * correct cells: coloured cells matching the solution plus marked cells matching it. Example:
	 * 7 correct in a 5 by 5 grid gives 700 / 25 = 28. On that path it also clears the error marks.
	 */
	public int checkPercentage() {
		int percentage = 0;
		getGamePlayString();
		String gamePlayString = LAST_PLAYING.replace("a", "0");
		if (!gamePlayString.equals(Sol_String)) {
			int correctCount = 0;
			mMissCells.clear();
			for (int row = 0; row < mCells.length; row++) {
				for (int col = 0; col < mCells[row].length; col++) {
					int colorCell = mCells[row][col].getColor();
					int codeColorSolution = Integer.parseInt(String.valueOf(QUIZ1[row].charAt(col)));
					int colorSolution = Color.WHITE;
					if (codeColorSolution > 0) {
						colorSolution = Color
								.parseColor(QUIZ1_COLOR[codeColorSolution - 1]);
					}
					if (colorCell == colorSolution
							&& colorCell != Color.WHITE) {
						correctCount++;
					} else if (colorCell == colorSolution
							&& mCells[row][col].isMarkCell()) {
						correctCount++;
					} 
				}
			}
			percentage = Math.round(correctCount * 100.0F
					/ ((mCells.length * mCells[0].length)));
			return percentage;
		} else {
			percentage = 100;
		}
		return percentage;
	}

	/**
	 * Counts wrong cells by the same rule as checkGame and stores the count in missedCellC.
	 */
	public int getmissedCellCount() {
		missedCellC = 0;
		for (int row = 0; row < GamePlay.ROW_NUMBER; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				int colorCell = mCells[row][col].getColor();
				int codeColorSolution = Integer.parseInt(String.valueOf(QUIZ1[row].charAt(col)));

				int colorSolution = Color.WHITE;
				if (codeColorSolution > 0) {
					colorSolution = Color
							.parseColor(QUIZ1_COLOR[codeColorSolution - 1]);
				}
				if (colorCell != colorSolution
						&& (colorCell != Color.WHITE || mCells[row][col].isMarkCell())) {
					missedCellC++;
				}

			}
		}

		// Only counts: the error marks that onDraw shows stay as checkGame left them.
		return missedCellC;
	}

	/**
	 * Handles taps and long presses; the touch position is not used, the focused cell is always
	 * the target.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener { // Cellのジェスチャー。

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Cell cell = mCells[GamePlay.CELL_ROW_FOCUS_INDEX][GamePlay.CELL_COLUMN_FOCUS_INDEX];
			int colorCell = cell.getColor();
			boolean rtn = false;
			
			// Under cell lock, a tap right after a focus move leaves coloured or grey-marked cells
			// alone.
			if (mGamePlay.isCellLock() && isMoved
					&& (colorCell != Color.WHITE || cell.getColorMark() == Color.GRAY))
				rtn = true; 
			else {
				paintColor(cell);
				isMoved = false;
				rtn = super.onSingleTapConfirmed(e);
			}
			return rtn;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Drops history after mIndexState so the stroke commit appends in place.
			for (int i = mUndoState.size() - 1; i > mIndexState; i--) {
				mUndoState.remove(i);
				mRedoState.remove(i);
			}
			mBeginRow = GamePlay.CELL_ROW_FOCUS_INDEX;
			mBeginColumn = GamePlay.CELL_COLUMN_FOCUS_INDEX;

			// Probes what setColor would give the start cell with the picked colour, then restores
			// the old colour and mark exactly, so the stroke matches a tap without changing the
			// cell yet.
			int colorTmp = mCells[mBeginRow][mBeginColumn].getColor();
			int colorMarkTmp = mCells[mBeginRow][mBeginColumn].getColorMark();
			mCells[mBeginRow][mBeginColumn].setColor(mPickColor);
			mColorCellDrag = mCells[mBeginRow][mBeginColumn].getColor();
			mColorMarkCellDrag = mCells[mBeginRow][mBeginColumn]
					.getColorMark();
			mCells[mBeginRow][mBeginColumn].setColorDirect(colorTmp,
					colorMarkTmp);

			mIsDrag = true;
			mMissCells.clear();
		}

		/**
		 * Paints the focus cell twice unless locked as in onSingleTapConfirmed, without its
		 * isMoved test; each call pushes its own history entry. Always returns true.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Cell cell = mCells[GamePlay.CELL_ROW_FOCUS_INDEX][GamePlay.CELL_COLUMN_FOCUS_INDEX];
			int colorCell = cell.getColor();
			boolean rtn = false;
			if (!(mGamePlay.isCellLock() && (colorCell != Color.WHITE || cell
					.getColorMark() == Color.GRAY))) {
				for (int count = 0; count < 2; count++) {
					paintColor(cell);
				}
				rtn = true;
			} else {
				rtn = true;
			}
			return rtn;
		}

		/**
		 * Applies the picked colour to the focus cell and records before and after as one history
		 * entry, after dropping any redo tail.
		 */
		private void paintColor(Cell cell) {

			for (int i = mUndoState.size() - 1; i > mIndexState; i--) {
				mUndoState.remove(i);
				mRedoState.remove(i);
			}
			mUndoState
					.add(new int[][] { { GamePlay.CELL_ROW_FOCUS_INDEX,
							GamePlay.CELL_COLUMN_FOCUS_INDEX,
							cell.getColor(), cell.getColorMark() } });
			cell.setColor(mPickColor);

			mColored = true;

			mTotalGridView.setCell(GamePlay.CELL_ROW_FOCUS_INDEX,
					GamePlay.CELL_COLUMN_FOCUS_INDEX, mPickColor);
			mRedoState.add(new int[][] { { GamePlay.CELL_ROW_FOCUS_INDEX,
					GamePlay.CELL_COLUMN_FOCUS_INDEX,
					cell.getColor(), cell.getColorMark() } });
			mIndexState++;
			mMissCells.clear();
			MainGridView.this.invalidateViews();
		}

	}
	
}
