/*
 * Represents one square of a grid: it holds a bounding rectangle, a fill color, a mark drawn as a
 * dot or slash, an optional outline and centered text, and paints them in that order onto a
 * canvas. The constructor sets up the paints from a color string, where "a" means a white cell
 * carrying a gray mark. After that, setColor steps a cell through empty, filled and marked states,
 * while setColorDirect sets both colors at once. Whether a cell is marked is read back from the
 * mark paint's color, so the paint fields also serve as the cell's state.
 */
package jp.elvanix.android.pixelart.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import jp.elvanix.android.pixelart.GamePlay;
import jp.elvanix.android.pixelart.R;

public class Cell {

    /**
     * Radius of the mark dot; the constructor shrinks it to 1 when inGameFlg is set.
     */
    private int dotsize = 5;
    /**
     * Outline inset from the left and top edges; the next field is the inset from the right and
     * bottom. In-game cells use 2 for both.
     */
    private int landT = 5;
    private int randB = 4;

    /**
     * Half the text width and the baseline drop from the cell center, computed once in the
     * constructor, so a later setTextCell keeps the centering of the first text.
     */
    private int dx, dy;

    protected Rect mBound = null;
    protected Paint mPaint = new Paint();
    protected Paint mPaintText = new Paint();
    protected Paint mPaintMark = new Paint();
    protected Paint mPaintOutline = new Paint();

    protected String mTextCell;


    public Cell(Context context, Rect Bound,
                String textcell, String color, int textcolor,
                boolean cursorFlg, boolean inGameFlg) {
        this.mBound = Bound;
        this.mTextCell = textcell;

        if(inGameFlg) {
            dotsize = 1;
            landT = 2;
            randB = 2;
        }

        this.mPaintOutline.setStyle(Paint.Style.STROKE);

        if("a".equals(color)) {
            this.mPaint.setColor(Color.WHITE);
            this.mPaintMark.setColor(Color.GRAY);
            this.mPaintOutline.setColor(Color.TRANSPARENT);
        } else {
            // Any value other than "a" must be a string Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            this.mPaint.setColor(Color.parseColor(color));
            this.mPaint.setStyle(Paint.Style.FILL);

            this.mPaintMark.setColor(Color.TRANSPARENT);
            this.mPaintMark.setStyle(Paint.Style.FILL);

            // A cursor cell of #FFFFFE gets a dark outline; setColor and setColorDirect test for
            // -2, which is 0xFFFFFFFE, the int this string parses to.
            if("#FFFFFE".equalsIgnoreCase(color) && cursorFlg) {
                this.mPaintOutline.setColor(Color.DKGRAY);
            } else {
                this.mPaintOutline.setColor(Color.TRANSPARENT);
            }

        }

        int hintsize = (int) context.getResources().getDimension(R.dimen.cell_text_size);

        mPaintText.setTextSize(hintsize);
        mPaintText.setColor(textcolor);
        mPaintText.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));

        // calculate dx, dy
        dx = (int) mPaintText.measureText(mTextCell) / 2;
        // For example ascent -18, descent 5 and text size 20 give 23 / 2 = 11 minus 4 = 7, so the
        // baseline sits 7 px below the center.
        dy = (int) (- mPaintText.ascent() + mPaintText.descent()) / 2 - hintsize / 5;

    }

    protected void draw(Canvas canvas) {
        canvas.drawRect(mBound.left, mBound.top, mBound.right, mBound.bottom, mPaint);

        // The mark paint is transparent unless the cell is marked, so this shows only on marked
        // cells; the static GamePlay.dotSlash chooses a centered dot or a slash from top-right to
        // bottom-left.
        if("dot".equals(GamePlay.dotSlash)) {
                canvas.drawCircle(mBound.centerX() + 0.5f, mBound.centerY() + 0.5f, dotsize,mPaintMark);
        } else {
                canvas.drawLine(mBound.right, mBound.top, mBound.left, mBound.bottom, mPaintMark);
        }

        // Outline and then text are drawn last so they stay above the fill and mark.
        canvas.drawRect(mBound.left + landT, mBound.top + landT, mBound.right - randB, mBound.bottom - randB, mPaintOutline);
        canvas.drawText(mTextCell, mBound.centerX() - dx, mBound.centerY() + dy, mPaintText);
    }

    //check if contain point x , y
    public boolean contains(int x, int y) {
        return mBound.contains(x, y);
    }

    public Rect getBound() {
        return mBound;
    }

    /**
     * Sets mBound to null, leaving the cell without a rectangle for draw, contains and getBound.
     */
    public void setBound() {
        mBound = null;
    }

    /**
     * Changes only fill and text alpha; the mark and outline paints keep theirs.
     */
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mPaintText.setAlpha(alpha);
    }

    /**
     * Repeated calls with one color cycle the cell: white unmarked becomes that color, that color
     * becomes white marked, and white marked becomes white unmarked. For example setColor(red)
     * three times from empty gives red, then marked, then empty. A different color on a filled
     * cell replaces it and clears any mark.
     */
    public void setColor(int color) {
        if(mPaint.getColor() == Color.WHITE) {
            if(mPaintMark.getColor() == Color.GRAY) {
                mPaint.setColor(Color.WHITE);
                this.mPaintOutline.setColor(Color.TRANSPARENT);
            } else {
                mPaint.setColor(color);

                if(-2 == color) {
                    this.mPaintOutline.setColor(Color.DKGRAY);
                } else {
                    this.mPaintOutline.setColor(Color.TRANSPARENT);
                }

            }

            // Both white branches pass through here, so a mark is removed whenever the cell
            // started white.
            mPaintMark.setColor(Color.TRANSPARENT);
        }
        else if(mPaint.getColor() == color)
        {
            mPaint.setColor(Color.WHITE);
            mPaintMark.setColor(Color.GRAY);
            this.mPaintOutline.setColor(Color.TRANSPARENT);
        }
        else
        {
            mPaint.setColor(color);
            mPaintMark.setColor(Color.TRANSPARENT);

            if(-2 == color) {
                this.mPaintOutline.setColor(Color.DKGRAY);
            } else {
                this.mPaintOutline.setColor(Color.TRANSPARENT);
            }

        }
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public boolean isMarkCell() {
        return mPaintMark.getColor() == Color.GRAY;
    }

    public int getColorMark() {
        return mPaintMark.getColor();
    }

    /**
     * Sets fill and mark exactly as given without the toggle rules; a mark color of Color.GRAY
     * makes isMarkCell return true.
     */
    public void setColorDirect(int color, int markColor) {
        mPaint.setColor(color);

        if(-2 == color) {
            this.mPaintOutline.setColor(Color.DKGRAY);
        } else {
            this.mPaintOutline.setColor(Color.TRANSPARENT);
        }

        mPaintMark.setColor(markColor);
    }

    public void setTextCell(String text) {
        this.mTextCell = text;
    }
}
