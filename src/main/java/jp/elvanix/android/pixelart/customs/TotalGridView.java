/*
 * Draws a small preview of the whole puzzle. Each grid position gets one Cell, colored from the
 * saved play state when there is one. Cells are separated by 1px gaps, with one extra pixel after
 * every fifth row and column. onDraw paints in a fixed order: white borders first, then the ruler
 * fill that marks the focused row and column, then the cells on top. The view reads static state
 * from GamePlay and MainGridView and publishes the decoded play strings in the static
 * plysolStrArr. setCell and setCellDirect recolor single cells.
 */
package jp.elvanix.android.pixelart.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import jp.elvanix.android.pixelart.GamePlay;

@SuppressLint("ViewConstructor")
public class TotalGridView extends View {
	private int CELL_WIDTH;
	private int CELL_HEIGHT;
	private int CELL_MARGIN_TOP;
	private int CELL_MARGIN_LEFT;
	private int CELL_MARGIN;
	private Cell[][] mCells;

	private Paint mPaintMouse=new Paint();
	private Paint mPaintBorder=new Paint();
	private GamePlay mGamePlay;
	/**
	 * initCells fills this with one play string per column whenever MainGridView.LAST_PLAYING is
	 * non-empty. Because the field is static, the value persists and is shared across instances.
	 */
	public static String[] plysolStrArr;


	/**
	 * The color is read when the instance is created. A null or empty value falls back to the
	 * default color in initTotalGridView.
	 */
	private String ruler_color = GamePlay.puz_ruler_color;

	/**
	 * cellWidth sets both the width and the height, so cells are square, and all margins are fixed
	 * at 1px.
	 */
	public TotalGridView(Context context, int gridSizeX, int gridSizeY, int cellWidth) {
		super(context);
		this.mGamePlay = (GamePlay) context;
		CELL_WIDTH = cellWidth;
		CELL_HEIGHT = cellWidth;
		CELL_MARGIN_TOP = 1;
		CELL_MARGIN_LEFT = 1;
		CELL_MARGIN = 1;
		initTotalGridView(gridSizeX, gridSizeY);
		initCells();
	}

	private void initTotalGridView(int x, int y) {
		// initCells walks the first index as rows and onDraw bounds it by GamePlay.ROW_NUMBER, so
		// x must equal the row count and y the column count.
		mCells = new Cell[x][y];
		if(ruler_color==null|| "".equals(ruler_color)){
			mPaintMouse.setColor(Color.parseColor("#FF00DC"));//default ruler color
		}else{
			mPaintMouse.setColor(Color.parseColor(ruler_color));
		}
		mPaintMouse.setStyle(Paint.Style.FILL);
		mPaintBorder.setColor(Color.WHITE);
	}

	public void setCell(int x, int y, int colorIndex) {
		mCells[x][y].setColor(colorIndex);
	}
	public void setCellDirect(int x, int y, int colorIndex,int colorMark) {
		mCells[x][y].setColorDirect(colorIndex,colorMark);
	}

	private void initCells() {
		String strtmp;

		String strColorCd;
		if(!"".equals(MainGridView.LAST_PLAYING)){
			plysolStrArr = GamePlay.getPlayedStringArr(MainGridView.LAST_PLAYING,GamePlay.ROW_NUMBER,GamePlay.COL_NUMBER);
		}
		Rect Bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_MARGIN_LEFT
				+ CELL_WIDTH, CELL_MARGIN_TOP + CELL_HEIGHT);
		for (int row = 0; row < mCells.length; row++) {
			for (int col = 0; col < mCells[row].length; col++) {
				if(!"".equals(MainGridView.LAST_PLAYING)){
					// Each column string holds one character per row. The character 'a' is kept as
					// the literal code "a", '0' becomes white, and '1' to '9' index QUIZ1_COLOR
					// from 1, so "3" selects QUIZ1_COLOR[2]. Any other character makes parseInt
					// throw NumberFormatException.
					strtmp = plysolStrArr[col].substring(row,row+1);
					if(!"a".equals(strtmp)&&(Integer.parseInt(strtmp)!=0)){
						strColorCd = GamePlay.QUIZ1_COLOR[Integer.parseInt(strtmp)-1];
					}else if("a".equals(strtmp)){
						strColorCd = "a";
					}else{
						strColorCd = "#ffffff";
					}
				}else{
					strColorCd = "#ffffff";
				}


				mCells[row][col] = new Cell(mGamePlay, new Rect(Bound), "",
						strColorCd,
						0, true, true);

				// one extra pixel of gap after every fifth column
				if((col+1)%5 == 0){
					Bound.offset(CELL_WIDTH + CELL_MARGIN+1, 0);
				}else{
					Bound.offset(CELL_WIDTH + CELL_MARGIN, 0);
				}
			}
			// one extra pixel of gap after every fifth row
			if((row+1)%5 == 0){
				Bound.offset(0, CELL_HEIGHT + CELL_MARGIN+1);
			}else{
				Bound.offset(0, CELL_HEIGHT + CELL_MARGIN);
			}

			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each white rectangle extends one pixel into the neighboring gaps. Sides that face the
		// extra pixel after a fifth row or column are not extended, so that pixel stays unpainted
		// as a divider.
		for (int row = 0; row < GamePlay.ROW_NUMBER; row++) {
			for (int col = 0; col < GamePlay.COL_NUMBER; col++) {
				if((row+1)%5 == 0){
					if((col+1)%5 == 0){	
						Rect bound = mCells[row][col].getBound();					
						canvas.drawRect(bound.left-1,bound.top,bound.right, bound.bottom,mPaintBorder);
						
					}else{
						Rect bound = mCells[row][col].getBound();					
						canvas.drawRect(bound.left-1,bound.top,bound.right+1, bound.bottom,mPaintBorder);
						
					}
				}else{
					if((col+1)%5 == 0){
						Rect bound = mCells[row][col].getBound();					
						canvas.drawRect(bound.left,bound.top-1,bound.right, bound.bottom+1,mPaintBorder);
						
					}else{
						Rect bound = mCells[row][col].getBound();					
						canvas.drawRect(bound.left-1,bound.top-1,bound.right+1, bound.bottom+1,mPaintBorder);
						
					}
				}

			}
		}
		// The ruler covers the focused column and row together with the gaps beside them, and it
		// paints over the white borders.
		for (int row = 0; row < mCells.length; row++) {
			Rect bound = mCells[row][GamePlay.COLUMN_FOCUS_INDEX].getBound();					
			canvas.drawRect(bound.left-1,bound.top,bound.right+1, bound.bottom,mPaintMouse);
		}
		for (int col = 0; col < mCells[GamePlay.ROW_FOCUS_INDEX].length; col++) {
			Rect bound = mCells[GamePlay.ROW_FOCUS_INDEX][col].getBound();							
			canvas.drawRect(bound.left,bound.top-1,bound.right, bound.bottom+1,mPaintMouse);			
		}	
		// Cells are drawn last, on top of the border and ruler fills.
		for (Cell[] cellRows : mCells) {
			for (Cell cell : cellRows) {
				cell.draw(canvas);
			}
		}	
	}
}
