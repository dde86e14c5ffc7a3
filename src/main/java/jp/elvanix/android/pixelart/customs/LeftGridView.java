/*
 * Renders the row hints to the left of the puzzle as a grid of Cell objects, one row per puzzle
 * row. Each row's hints are packed against the right edge, and blank white cells fill the rest. A
 * one-cell-wide strip at the left edge holds a per-row status drawable set by setLineValid, and
 * checkAllRowCompleted treats a drawable at level 1 as a finished row. Hint texts and colors come
 * from Constants, and the host context must be GamePlay. During a line lock, onDraw dims every row
 * except GamePlay.ROW_FOCUS_INDEX.
 */
package jp.elvanix.android.pixelart.customs;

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

public class LeftGridView extends View {

    private int CELL_WIDTH;
    private int CELL_HEIGHT;
    private int CELL_MARGIN;
    private int CELL_MARGIN_5;

    private int CELL_MARGIN_LEFT;
    private int CELL_MARGIN_TOP;


    private Cell[][] mCells;

    /**
     * Built when the object is created, before the constructor body runs. Entry i holds row i's
     * hint texts, and Constants.COLOR1 holds their colors at the same indices.
     */
    private ArrayList<ArrayList<String>> HINT_LEFT = Constants.calculateLeftHint();

    private GamePlay mGamePlay;

    private Drawable[] mLineDrawable;

    public LeftGridView(Context context, int cellRow, int cellCol, int cellMarginTop) {
        super(context);

        mGamePlay = (GamePlay) context;
        this.CELL_MARGIN_TOP = cellMarginTop;

        initLeftGridView(cellRow, cellCol);
        initCells();
    }

    private void initLeftGridView(int cellRow, int cellCol) {
        Resources r = mGamePlay.getResources();

        if(GamePlay.cellSize > 0) {
            CELL_WIDTH = (int) (((int) r.getDimension(R.dimen.cell_size)) * 1.5);
            CELL_HEIGHT = (int) (((int) r.getDimension(R.dimen.cell_size)) * 1.5);
        } else {
            CELL_WIDTH = (int) (r.getDimension(R.dimen.cell_size));
            CELL_HEIGHT = (int) (r.getDimension(R.dimen.cell_size));
        }

        CELL_MARGIN = (int)r.getDimension(R.dimen.cell_margin);
        CELL_MARGIN_5 = (int)r.getDimension(R.dimen.cell_margin_5);

        // Cells start one cell width in, leaving x 0 to CELL_WIDTH free for the row status
        // drawables.
        this.CELL_MARGIN_LEFT = CELL_WIDTH;

        mCells = new Cell[cellRow][cellCol];
        mLineDrawable = new Drawable[cellRow];
    }

    private void initCells() {

        // One rectangle walks across the grid and each Cell receives a copy of it, so moving it
        // never shifts a cell already built.
        Rect Bound = new Rect(
                CELL_MARGIN_LEFT,
                CELL_MARGIN_TOP,
                (CELL_WIDTH + CELL_MARGIN_LEFT),
                (CELL_HEIGHT + CELL_MARGIN_TOP)
        );

        for(int i = 0; i < mCells.length; i++) {
            for(int j = 0; j < mCells[i].length; j++) {

                // Right-aligns the hints. With 5 columns and 2 hints, hintIdx is j - 3, so columns
                // 3 and 4 show hints 0 and 1 and columns 0 to 2 are blank. If a row has more hints
                // than columns, its leading hints map before column 0 and are not shown.
                int hintIdx = j - (mCells[i].length - HINT_LEFT.get(i).size());

                if(hintIdx >= 0) {
                    String cellColor = Constants.COLOR1.get(i).get(hintIdx);
                    int intCellColor = Color.parseColor(cellColor);
                    boolean isBright = Constants.isBrightColor(intCellColor);
                    // Dark hint colors get white text and bright ones get black, so the number
                    // stays readable.
                    if(!isBright) {
                        mCells[i][j] = new Cell(mGamePlay,
                                new Rect(Bound),
                                HINT_LEFT.get(i).get(hintIdx),
                                Constants.COLOR1.get(i).get(hintIdx),
                                Color.WHITE,
                                false,false
                        );
                    } else {
                        mCells[i][j] = new Cell(mGamePlay,
                                new Rect(Bound),
                                HINT_LEFT.get(i).get(hintIdx),
                                Constants.COLOR1.get(i).get(hintIdx),
                                Color.BLACK,
                                false,false
                        );
                    }
                } else {
                    mCells[i][j] = new Cell(mGamePlay,
                            new Rect(Bound),
                            "",
                            "#ffffff",
                            Color.TRANSPARENT,
                            false,false
                    );
                }
                // Columns have no gap between them; only rows are spaced.
                Bound.offset(CELL_WIDTH, 0);
            }

            // Every fifth row (indices 4, 9, ...) is followed by the wider CELL_MARGIN_5 gap,
            // marking groups of five.
            if((i+1) % 5 == 0) {
                Bound.offset(0, (CELL_HEIGHT + CELL_MARGIN_5));
            } else {
                Bound.offset(0, (CELL_HEIGHT + CELL_MARGIN));
            }

            Bound.left = (CELL_MARGIN_LEFT);
            Bound.right = (CELL_MARGIN_LEFT + CELL_WIDTH);
        }
    }

    /**
     * Passing null clears the row's status; the level is stored on the drawable itself.
     */
    public void setLineValid(int idx, Drawable drawable, int level) {
        mLineDrawable[idx] = drawable;

        if(mLineDrawable[idx] != null) {
            mLineDrawable[idx].setLevel(level);
        }
    }

    public boolean checkAllRowCompleted() {

        boolean allRowsCompleted = true;

        // Returns true only if every row has a drawable at level 1. A missing drawable fails the
        // check, and a view with no rows returns true.
        for(int i = 0; i < mLineDrawable.length; i++) {
            if(mLineDrawable[i] == null || mLineDrawable[i].getLevel() != 1) {
                allRowsCompleted = false;
                break;
            }
        }

        return allRowsCompleted;
    }

    /**
     * Clears the status drawables only and leaves the hint cells alone; there is no invalidate
     * here, so the change shows on the next redraw.
     */
    public void reset() {
        for(int i = 0; i < mLineDrawable.length; i++) {
            mLineDrawable[i] = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for(int i = 0; i < mCells.length; i++) {
            for (int j = 0; j < mCells[i].length; j++) {
                // Alpha is set again on every pass, so rows return to full opacity once the lock
                // ends.
                if (mGamePlay.isLineLock()) {
                    if (i != GamePlay.ROW_FOCUS_INDEX) {
                        mCells[i][j].setAlpha(40);
                    } else {
                        mCells[i][j].setAlpha(255);
                    }
                } else {
                    mCells[i][j].setAlpha(255);
                }
                mCells[i][j].draw(canvas);
            }
        }

        Rect cellBound = null;
        Rect r = null;

        for(int i = 0; i< mLineDrawable.length; i++) {
            if(mLineDrawable[i] != null)
            {
                cellBound = mCells[i][0].getBound();

                // Each status drawable fills the strip from x 0 to the row's first cell and
                // matches that row's height.
                r = new Rect(0, cellBound.top, cellBound.left, cellBound.bottom);
                mLineDrawable[i].setBounds(r);

                mLineDrawable[i].draw(canvas);
            }
        }
    }
}
