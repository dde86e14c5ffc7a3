/*
 * Draws the focus overlay on top of the puzzle grid: two vertical and two horizontal lines
 * bounding the focused cell, an optional coordinate label beside it, and a thick outline around
 * the cell. The host context must be GamePlay, since the constructor casts it. Sizes, fonts and
 * the ruler color are read from GamePlay's static settings once, at construction. Callers set the
 * label with setCoordinateText and then move the focus with setCoordinate, which redraws; changing
 * the label alone does not. Under a line lock the outline follows GamePlay's current cell rather
 * than the cursor position.
 */
package jp.elvanix.android.pixelart.customs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import jp.elvanix.android.pixelart.GamePlay;
import jp.elvanix.android.pixelart.Home;
import jp.elvanix.android.pixelart.R;

public class FocusCellView extends View {
    Rect bounds;
    /**
     * Read once when the view is created, so later changes to GamePlay.puz_ruler_color do not
     * reach an existing view.
     */
    private String ruler_color = GamePlay.puz_ruler_color;
    private double bufferBgX = 0;
    private double bufferBgY = 0;

    private Paint mLeftLinePaint = new Paint();
    private Paint mRightLinePaint = new Paint();
    private Paint mTopLinePaint = new Paint();
    private Paint mBottomLinePaint = new Paint();
    private Paint mPaintCoordinate = new Paint();
    private Paint mPaintCoordinateBg = new Paint();

    private Paint mPaintCellMouse = new Paint();

    /**
     * Top-left corner of the focused cell; starting at -100 keeps the overlay off the visible area
     * until setCoordinate is first called.
     */
    private float mX = -100, mY = -100;
    /**
     * Right and bottom ends for the focus lines.
     */
    private float mMaxX,mMaxY;
    private String mTextCoordinate = "";

    private int CELL_WIDTH;
    private int CELL_HEIGHT;
    private int LINE_SIZE;

    private GamePlay mGamePlay;

    public FocusCellView(Context context, int maxX, int maxY) {
        super(context);

        mGamePlay = (GamePlay) context;

        Resources r = context.getResources();

        if(GamePlay.cellSize > 0) {
            // Enlarged cells are 1.5 times the dimension after truncating it to int, so a 20 px
            // dimension gives 30.
            CELL_WIDTH = (int) (((int) r.getDimension(R.dimen.cell_size)) * 1.5);
            CELL_HEIGHT = (int) (((int) r.getDimension(R.dimen.cell_size)) * 1.5);
        } else {
            CELL_WIDTH = (int) (r.getDimension(R.dimen.cell_size));
            CELL_HEIGHT = (int) (r.getDimension(R.dimen.cell_size));
        }

        LINE_SIZE = (int) r.getDimension(R.dimen.line_focus_size);

        // bufferBgY moves the label down as the font grows. Any fontSize other than 1 or 2 takes
        // the largest case. Example: CELL_HEIGHT 30 with fontSize 2 gives 0.6 px.
        if(Home.isTablet) {
            if(GamePlay.fontSize == 1) {
                bufferBgX = CELL_WIDTH * 0.3;
                bufferBgY = CELL_HEIGHT * 0.01;
            } else if(GamePlay.fontSize == 2) {
                bufferBgX = CELL_WIDTH * 2;
                bufferBgY = CELL_HEIGHT * 0.02;
            } else {
                bufferBgX = CELL_WIDTH * 3;
                bufferBgY = CELL_HEIGHT * 0.05;
            }
        } else {
            if(GamePlay.fontSize == 1) {
                bufferBgX = CELL_WIDTH * 1.1;
                bufferBgY = CELL_HEIGHT * 0.01;
            } else if(GamePlay.fontSize == 2) {
                bufferBgX = CELL_WIDTH * 2.75;
                bufferBgY = CELL_HEIGHT * 0.02;
            } else {
                bufferBgX = CELL_WIDTH * 4.5;
                bufferBgY = CELL_HEIGHT * 0.05;
            }
        }
        this.mMaxX = maxX;
        this.mMaxY = maxY;

        mLeftLinePaint.setStrokeWidth(LINE_SIZE);
        mRightLinePaint.setStrokeWidth(LINE_SIZE);
        mTopLinePaint.setStrokeWidth(LINE_SIZE);
        mBottomLinePaint.setStrokeWidth(LINE_SIZE);

        // A null or empty ruler color falls back to the fixed default; a non-empty value must
        // parse, or Color.parseColor throws.
        if(!(ruler_color == null || "".equals(ruler_color))) {
            mLeftLinePaint.setColor(Color.parseColor(ruler_color));
            mRightLinePaint.setColor(Color.parseColor(ruler_color));
            mTopLinePaint.setColor(Color.parseColor(ruler_color));
            mBottomLinePaint.setColor(Color.parseColor(ruler_color));
        } else {
            mLeftLinePaint.setColor(Color.parseColor("#FF00DC"));
            mRightLinePaint.setColor(Color.parseColor("#FF00DC"));
            mTopLinePaint.setColor(Color.parseColor("#FF00DC"));
            mBottomLinePaint.setColor(Color.parseColor("#FF00DC"));
        }

        int coor_text_size;

        // fontSize 1, 2 or any other value scales the label to 0.75, 1 or 1.25 times the
        // dimension, so 16 px gives 12, 16 or 20.
        if(GamePlay.fontSize == 1) {
            coor_text_size = (int)((int) r.getDimension(R.dimen.coordinate_text_size) * 0.75);
        } else if(GamePlay.fontSize == 2) {
            coor_text_size = (int) r.getDimension(R.dimen.coordinate_text_size);
        } else {
            coor_text_size = (int)((int) r.getDimension(R.dimen.coordinate_text_size) * 1.25);
        }

        mPaintCoordinate.setTextSize(coor_text_size);
        mPaintCoordinate.setColor(Color.BLACK);
        mPaintCoordinate.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        mPaintCoordinateBg.setColor(Color.WHITE);
        // Semi-transparent white backing keeps the label readable over colored cells.
        mPaintCoordinateBg.setAlpha(120);
        mPaintCoordinateBg.setStyle(Paint.Style.FILL);

        if(!(ruler_color == null || "".equals(ruler_color))) {
            mPaintCellMouse.setColor(Color.parseColor(ruler_color));
        } else {
            mPaintCellMouse.setColor(Color.parseColor("#FF00DC"));
        }
        // Two pixels wider than the focus lines so the cell outline stands out from them.
        mPaintCellMouse.setStrokeWidth(LINE_SIZE + 2);
        mPaintCellMouse.setStyle(Paint.Style.STROKE);
    }

    public void setCoordinate(float x, float y){
        mX = x;
        mY = y;
        // Schedules onDraw; set the label text before this call so it appears in the same frame.
        invalidate();
    }

    public void setCoordinateText(String text){
        this.mTextCoordinate = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw focus line
        canvas.drawLine(mX, CELL_HEIGHT , mX, (mMaxY - CELL_HEIGHT), mLeftLinePaint);
        // The vertical lines stop one cell height short of the top and bottom, and the horizontal
        // lines start one cell width from the left, so a one-cell band along those edges stays
        // uncrossed.
        canvas.drawLine(mX + CELL_WIDTH, CELL_HEIGHT , mX + CELL_WIDTH, (mMaxY - CELL_HEIGHT), mRightLinePaint);
        canvas.drawLine(CELL_WIDTH, mY, mMaxX, mY, mTopLinePaint);
        canvas.drawLine(CELL_WIDTH, mY + CELL_HEIGHT, mMaxX, mY + CELL_HEIGHT, mBottomLinePaint);

        // The label baseline sits 1.75 cell heights below mY plus 4 px and bufferBgY; for example
        // mY 100 and CELL_HEIGHT 30 give 156.5 plus bufferBgY.
        if(GamePlay.showCellCount || GamePlay.showXY) {
            //draw text coordinate
            Paint.FontMetrics fm = new Paint.FontMetrics();
            mPaintCoordinate.getFontMetrics(fm);
            //drawbg
            canvas.drawRect(mX - 4 - mPaintCoordinate.measureText(mTextCoordinate),
                    (float)(mY + (1.75 * CELL_HEIGHT) + 4 + bufferBgY) - mPaintCoordinate.getTextSize(),
                    mX - 2,
                    (float)(mY + (1.75 * CELL_HEIGHT) + 6 + bufferBgY), mPaintCoordinateBg);

            // Right alignment ends the text at mX - 4, inside the backing rectangle. That
            // rectangle ends at mX - 2 and starts the measured text width plus 4 px left of mX.
            mPaintCoordinate.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mTextCoordinate, mX - 4, (float)(mY + (1.75 * CELL_HEIGHT) + 4 + bufferBgY), mPaintCoordinate);
        }

        // Under a line lock the outline uses the bounds of GamePlay's current cell, which must
        // have a rectangle, instead of the cursor square.
        if(mGamePlay.isLineLock()) {
            Cell cell = mGamePlay.getCellCurrent();
            Rect r = cell.getBound();

            //draw center cell
            canvas.drawRect(r.left, r.top, r.right, r.bottom, mPaintCellMouse);
        } else {
            //draw center cell
            canvas.drawRect(mX,mY,mX + CELL_WIDTH,mY + CELL_HEIGHT,mPaintCellMouse);
        }

    }

}
