/*
 * Draws the column-hint strip above the puzzle grid. Each column's run lengths and run colors come
 * from the solution strings and are placed bottom-aligned in a row-by-column array of Cell
 * objects. An optional drawable per column is drawn in the band above the cells. The constructor
 * must run initTopGridView before initCells, because initCells reads the sizes and the array that
 * it allocates. setLineValid, checkAllColumnCompleted, reset and onDraw all share mLineDrawable.
 */
package jp.elvanix.android.pixelart.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

import jp.elvanix.android.pixelart.GamePlay;
import jp.elvanix.android.pixelart.R;
import jp.elvanix.android.pixelart.utils.Constants;

@SuppressLint("ViewConstructor")
public class TopGridView extends View {

	/**
	 * This initializer runs before the constructor body, and calculateTopHint also replaces the
	 * static Constants.COLOR1 with per-column colors. initCells reads COLOR1 on the assumption
	 * that it still matches HINT_TOP.
	 */
	private ArrayList<ArrayList<String>> HINT_TOP = Constants.calculateTopHint();

	private GamePlay mGamePlay;

	private int CELL_WIDTH;
	private int CELL_HEIGHT;
	private int CELL_MARGIN_TOP;
	private int CELL_MARGIN_LEFT;
	private int CELL_MARGIN;
	private int CELL_MARGIN_5;
	private Cell[][] mCells;
	private Drawable[] mLineDrawable;

	public TopGridView(Context context, int row, int col, int CELL_MARGIN_LEFT) {
		super(context);
		// The context must be a GamePlay activity; any other context throws ClassCastException
		// here.
		this.mGamePlay = (GamePlay) context;
		this.CELL_MARGIN_LEFT = CELL_MARGIN_LEFT;
		initTopGridView(row, col);
		initCells();
	}

	private void initTopGridView(int row, int col) {
		Resources r = mGamePlay.getResources();
		// A positive GamePlay.cellSize scales cells by 1.5, truncating twice: for example, a
		// 21.6px dimension becomes 21, and 21 times 1.5 is 31.5, which becomes 31.
		if(GamePlay.cellSize>0){
			CELL_WIDTH = (int) (((int) r.getDimension(R.dimen.cell_size))*1.5);
			CELL_HEIGHT = (int) (((int) r.getDimension(R.dimen.cell_size))*1.5);
		}else{
			CELL_WIDTH = (int) r.getDimension(R.dimen.cell_size);
			CELL_HEIGHT = (int) r.getDimension(R.dimen.cell_size);
		}
		CELL_MARGIN = (int) r.getDimension(R.dimen.cell_margin);
		CELL_MARGIN_5 = (int) r.getDimension(R.dimen.cell_margin_5);
		// A top margin of one cell height leaves an empty band between y=0 and the first row,
		// which onDraw fills with the column drawables.
		CELL_MARGIN_TOP = CELL_HEIGHT;
		mCells = new Cell[row][col];
		mLineDrawable = new Drawable[col];
	}

	private void initCells() {
		// Bound is shifted in place across the whole grid, so each Cell receives its own copy
		// through new Rect(Bound) and later offsets do not move earlier cells.
		Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_MARGIN_LEFT
				+ CELL_WIDTH, CELL_MARGIN_TOP + CELL_HEIGHT);
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				String colorHint;
				String topHint;
				int checkColor;
				// Hints are bottom-aligned. With 5 rows and a column of 2 hints, rows 0 to 2 give
				// negative values and stay blank, while rows 3 and 4 map to hints 0 and 1.
				int colHint = (row - (mCells.length - HINT_TOP.get(col).size()));
				if (colHint >= 0) {
					colorHint = Constants.COLOR1.get(col).get(colHint);
					checkColor = Color.parseColor(colorHint);
					// Hint text is white on dark colors and black on the colors that isBrightColor
					// treats as bright, so it stays readable.
					if (!Constants.isBrightColor(checkColor)) {
						mCells[row][col] = new Cell(mGamePlay, new Rect(Bound),
								HINT_TOP.get(col).get(colHint), colorHint,
								Color.WHITE, false, false);
					} else {
						mCells[row][col] = new Cell(mGamePlay, new Rect(Bound),
								HINT_TOP.get(col).get(colHint), colorHint,
								Color.BLACK, false, false);
					}

				} else {
					topHint = "";
					colorHint = "#ffffff";
					mCells[row][col] = new Cell(mGamePlay, new Rect(Bound),
							topHint, colorHint,
							0, false, false);
				}

				// wider gap after every fifth column
				if((col+1)%5 == 0){
					Bound.offset(CELL_WIDTH + CELL_MARGIN_5, 0);
				}else{
					Bound.offset(CELL_WIDTH + CELL_MARGIN, 0);
				}
			}
			// Rows stack with no vertical margin, and the horizontal bounds are rewound to the
			// left margin.
			Bound.offset(0, CELL_HEIGHT);
			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	/**
	 * A null drawable clears the column. checkAllColumnCompleted treats only level 1 as a
	 * completed column.
	 */
	public void setLineValid(int col, Drawable drawable, int value) {
		mLineDrawable[col] = drawable;
		if (drawable != null)
			mLineDrawable[col].setLevel(value);
	}

	/**
	 * The method returns true only when every column has a drawable at level 1. The first null or
	 * other level stops the scan with false, and zero columns give true.
	 */
	public boolean checkAllColumnCompleted() {
		boolean ret = true;
		for (int i = 0; i < mLineDrawable.length; i++) {
			if (mLineDrawable[i] == null || mLineDrawable[i].getLevel() != 1) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	public void reset() {
		for (int i = 0; i < mLineDrawable.length; i++) {
			mLineDrawable[i] = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				// While the line is locked, every column except GamePlay.COLUMN_FOCUS_INDEX is
				// dimmed to alpha 40. Alpha is set on each draw because the cell keeps the last
				// value it was given.
				if (mGamePlay.isLineLock()) {
					if (col != GamePlay.COLUMN_FOCUS_INDEX) {
						mCells[row][col].setAlpha(40);
					} else {
						mCells[row][col].setAlpha(255);
					}
				} else {
					mCells[row][col].setAlpha(255);
				}
				mCells[row][col].draw(canvas);
			}
		}
		for (int col = 0; col < mLineDrawable.length; col++) {
			if (mLineDrawable[col] != null) {
				// Each drawable spans its column's width and runs from the view's top to the top
				// of row 0.
				Rect cellBound = mCells[0][col].getBound();
				Rect rectDrawable = new Rect(cellBound.left, 0, cellBound.right,
						cellBound.top);
				mLineDrawable[col].setBounds(rectDrawable);
				mLineDrawable[col].draw(canvas);
			}
		}
	}
}
