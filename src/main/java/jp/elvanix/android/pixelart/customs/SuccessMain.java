/*
 * Draws the finished picture as a grid of text-free Cells with no spacing, built from the string
 * in the static LAST_PLAYING field. That field must be set before the view is constructed, because
 * initCells reads it; an empty value gives an all-white grid. The host context must be
 * GameSuccess, which also supplies the cell size, the row and column counts and the palette
 * QUIZ1_COLOR. After building the cells, the constructor records the grid's outer corners in the
 * min and max fields.
 */
package jp.elvanix.android.pixelart.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.elvanix.android.pixelart.GameSuccess;

public class SuccessMain extends View {

    public static String LAST_PLAYING;
    public static String Sol_String;
    public static String[] plysolStrArr;
    public static boolean mColored = false;

    private GestureDetector gesture;
    private HorizontalScrollView hMainScroll;
    private ScrollView vMainScroll;

    private int CELL_WIDTH;
    private int CELL_HEIGHT;
    private int CELL_MARGIN;
    private int CELL_MARGIN_5;
    private float mFocusX;
    private float mFocusY;
    private float mMinX;
    private float mMinY;
    private float mMaxX;
    private float mMaxY;

    private int CELL_MARGIN_LEFT;
    private int CELL_MARGIN_TOP;

    public Cell[][] mCells;

    private String[] QUIZ1_COLOR = GameSuccess.QUIZ1_COLOR;

    private GameSuccess mGameSuccess;

    public SuccessMain(Context context, int cellRow, int cellCol, int cellMarginLeft, int cellMarginTop) {
        super(context);

        mGameSuccess = (GameSuccess) context;

        this.CELL_MARGIN_TOP = cellMarginTop;
        this.CELL_MARGIN_LEFT = cellMarginLeft;

        initMainGridView(cellRow, cellCol);
        initCells();
        setLimitCoordinate();
    }

    private void initMainGridView(int cellRow, int cellCol) {

        CELL_WIDTH = GameSuccess.calculated_cellsize;
        CELL_HEIGHT = CELL_WIDTH;

        CELL_MARGIN = 0;
        CELL_MARGIN_5 = 0;

        mCells = new Cell[cellRow][cellCol];
    }

    private void initCells() {

        // plysolStrArr is shared static state, replaced each time a view is built from a non-empty
        // LAST_PLAYING.
        if(!"".equals(LAST_PLAYING)) {
            plysolStrArr = GameSuccess.getPlayedStringArr(
                    LAST_PLAYING, GameSuccess.ROW_NUMBER, GameSuccess.COL_NUMBER);
        }

        String strColorCd = "";
        String strtmp = "";
        String strTextHint = "";

        Rect Bound = new Rect(
                CELL_MARGIN_LEFT,
                CELL_MARGIN_TOP,
                (CELL_WIDTH + CELL_MARGIN_LEFT),
                (CELL_HEIGHT + CELL_MARGIN_TOP)
        );

        for(int i = 0; i < mCells.length; i++) {
            for (int j = 0; j < mCells[i].length; j++) {
                if(!"".equals(LAST_PLAYING)) {
                    // Column j's string supplies row i's character, so each string in plysolStrArr
                    // describes one column.
                    strtmp = plysolStrArr[j].substring(i,i+1);

                    // Each cell uses one character: "a" becomes a marked white cell, "0" a plain
                    // white cell, and a digit n the palette color QUIZ1_COLOR[n - 1], so "3" picks
                    // index 2. Any other character makes Integer.parseInt throw
                    // NumberFormatException.
                    if("a".equals(strtmp) || (Integer.parseInt(strtmp) == 0)) {
                        if("a".equals(strtmp)) {
                            strColorCd = "a";
                        } else {
                            strColorCd = "#ffffff";
                        }
                    } else {
                        strColorCd = QUIZ1_COLOR[Integer.parseInt(strtmp) - 1];
                    }

                } else {
                    strColorCd = "#ffffff";
                }

                mCells[i][j] = new Cell(mGameSuccess,
                        new Rect(Bound),
                        strTextHint,
                        strColorCd,
                        Color.TRANSPARENT,
                        false,false
                );

                // Both margins are zero in this view, so either branch advances exactly one cell
                // width.
                if((j+1)%5 == 0) {
                    Bound.offset((CELL_WIDTH + CELL_MARGIN_5), 0);
                } else {
                    Bound.offset((CELL_WIDTH + CELL_MARGIN), 0);
                }
            }

            if((i+1)%5 == 0) {
                Bound.offset(0, (CELL_HEIGHT + CELL_MARGIN_5));
            } else {
                Bound.offset(0, (CELL_HEIGHT + CELL_MARGIN));
            }
            // Return to the left margin for the next row.
            Bound.left = (CELL_MARGIN_LEFT);
            Bound.right = (CELL_MARGIN_LEFT + CELL_WIDTH);
        }
    }

    /**
     * Needs at least one row and one column; it reads the first cell's top-left corner and the
     * last cell's bottom-right corner.
     */
    public void setLimitCoordinate() {
        //-- Left,Top
        Rect r = mCells[0][0].getBound();
        mMinX = r.left;
        mMinY = r.top;

        //-- Right,Bottom
        Rect rBottomRight = mCells[mCells.length - 1][mCells[mCells.length-1].length - 1].getBound();
        mMaxX = rBottomRight.right;
        mMaxY = rBottomRight.bottom;
    }

    public void reset() {
        // Only asks the runtime to collect garbage; the cells and static fields stay as they are.
        System.gc();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (Cell[] row : mCells) {
            for (Cell cell : row) {
                cell.draw(canvas);
            }
        }

    }

}
