/*
 * Keeps puzzle packages and their puzzles in a local SQLite database and offers insert, update,
 * query, sort and reset operations on them. A DBclass is built with a Context, which creates the
 * private DbHelper. open() must then be called so that odb holds a writable database before the
 * table methods run, and close() releases it. Package rows carry a purchase state and a solved
 * counter, while puzzle rows carry the solution grid, hint widths derived from it and the saved
 * play progress. Saving a fully solved puzzle, or resetting one, recounts that package's solved
 * puzzles, so the two tables stay linked through package_id.
 */
package jp.elvanix.android.pixelart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Query methods hand back open Cursors that the caller must close; only isExistPackage,
 * isExistPuzzle and updateSolvedCount close the cursors they create themselves.
 */
public class DBclass {

	/**
	 * 
	 * Column names of the SQLite tables
	 */
	private final String KEY_PKG_ID = "package_id";
	private final String KEY_PKG_NAME_EN = "package_name_en";
	private final String KEY_PKG_NAME_JP = "package_name_jp";
	private final String KEY_PKG_SIZE = "package_size";
	private final String KEY_PKG_IMAGE = "package_image";
	private final String KEY_PKG_DES_EN = "package_description_en";
	private final String KEY_PKG_DES_JP = "package_description_jp";
	/**
	 * Written as given by insertmaster and updateRow, and later overwritten with a live count by
	 * updateSolvedCount and set to 0 by delete_Package_ByPkgID.
	 */
	private final String KEY_PUZ_SOLVED = "puzzles_solved";
	private final String KEY_PKG_RELEASE_DATE = "release_date";
	private final String KEY_PUZ_COUNT = "puzzle_count";
	/**
	 * Holds 0 for paid packages on insert, 1 once insertPuzzle adds a puzzle, and 2 for FREE
	 * packages, for UpdateOwnedItem and for delete_Package_ByPkgID.
	 */
	private final String KEY_PKG_PURCHASED = "purchased";
	private final String KEY_PKG_PRODUCT_ID = "product_id";
	private final String KEY_PKG_PRICE = "package_price";

	/**
	 * Puzzle table columns; KEY_PKG_ID is reused in puzzle rows as the link back to the owning
	 * package.
	 */
	private final String KEY_PUZ_ID = "puzzle_id";
	private final String KEY_DIM_ROW = "dimension_row";
	private final String KEY_DIM_COL = "dimension_col";
	private final String KEY_PUZ_NAME_EN = "puzzle_name_en";
	private final String KEY_PUZ_NAME_JP = "puzzle_name_jp";
	private final String KEY_AUTHOR_NAME_EN = "author_name_en";
	private final String KEY_AUTHOR_NAME_JP = "author_name_jp";
	private final String KEY_SOLUTION = "solution";
	private final String KEY_PUZ_IMG = "puzzle_img";
	private final String KEY_SUC_WORD_EN = "success_word_en";
	private final String KEY_SUC_WORD_JP = "success_word_jp";
	private final String KEY_PERCENTAGE = "percentage";
	private final String KEY_TOTAL_SECONDS = "total_seconds";
	private final String KEY_HOUR = "hour";
	private final String KEY_MINUTE = "minute";
	private final String KEY_SECOND = "second";
	/**
	 * This and KEY_TOP_GRID_HEIGHT are computed in insertPuzzle from the solution through
	 * getWidthOfGridView, not passed in by the caller.
	 */
	private final String KEY_LEFT_GRID_WIDTH = "left_grid_width";
	private final String KEY_TOP_GRID_HEIGHT = "top_grid_height";
	private final String KEY_COLOR_STRING = "color_string";
	private final String KEY_COLOR_COUNT = "color_count";
	private final String KEY_LAST_PLAYING = "last_playing";

	/**
	 * Stored as 1 or 0 by insertPuzzle depending on how large the puzzle grid and its hints are.
	 */
	private final String KEY_CELL_SIZE = "cell_size";
	private final String KEY_DESCR_EN = "description_en";
	private final String KEY_DESCR_JP = "description_jp";
	private final String KEY_RULER_COLOR = "ruler_color";

	/**
	 * 
	 * Database file name
	 */
	private final String DATABASE_NAME = "pixel_art_db";
	/**
	 * 
	 * Table holding the package information
	 */
	private final String DATABASE_TABLE_PKG = "package_table";

	private final String DATABASE_TABLE_PUZ = "puzzle_table";
	/**
	 * Has a single color_id column, which getPuzColor matches against a puzzle id.
	 */
	private final String DATABASE_TABLE_COLOR = "color_table";

	/**
	 * 
	 * Schema version passed to the open helper.
	 */
	private final int DATABASE_VERSION = 1;

	/**
	 * Query Creating Table - Query one = Packages Query Two = Puzzles Query Three = Colours
	 */
	private final String TABLE_PACKAGES_CREATE = "CREATE TABLE IF NOT EXISTS package_table("
			+ "package_id VARCHAR(100) PRIMARY KEY UNIQUE,"
			+ "package_name_en VARCHAR(100), "
			+ "package_name_jp l(100), "
			+ "package_size INTEGER, "
			+ "package_image VARCHAR(100), "
			+ "package_description_en VARCHAR(1000), "
			+ "package_description_jp VARCHAR(100), "
			+ "puzzles_solved INTEGER, "
			+ "release_date VARCHAR(100), "
			+ "purchased INTEGER, "
			+ "product_id VARCHAR(100), "
			+ "package_price VARCHAR(100),"
			+ " puzzle_count INTEGER)";

	/**
	 * puzzle_id is the primary key, so inserting a second puzzle with the same id fails and insert
	 * returns -1.
	 */
	private final String TABLE_PUZZLES_CREATE = "CREATE TABLE IF NOT EXISTS puzzle_table("
			+ "puzzle_id VARCHAR(100) PRIMARY KEY UNIQUE,"
			+ "package_id VARCHAR(100),"
			+ "dimension_row INTEGER , "
			+ "dimension_col INTEGER , "
			+ "puzzle_name_en VARCHAR(100),"
			+ "puzzle_name_jp VARCHAR(100),"
			+ "author_name_en VARCHAR(100),"
			+ "author_name_jp VARCHAR(100),"
			+ "solution VARCHAR(3000),"
			+ "puzzle_img VARCHAR(100) NULL,"
			+ "success_word_en VARCHAR(100),"
			+ "success_word_jp VARCHAR(100),"
			+ "percentage INTEGER , "
			+ "total_seconds INTEGER , "
			+ "hour INTEGER , "
			+ "minute INTEGER, "
			+ "second INTEGER, "
			+ "left_grid_width INTEGER, "
			+ "top_grid_height INTEGER,"
			+ "color_string VARCHAR(100), "
			+ "color_count INTEGER,"
			+ "last_playing VARCHAR(3000), "
			+ "description_en VARCHAR(500), "
			+ "description_jp VARCHAR(3000), "
			+ "cell_size INTEGER,"
			+ "ruler_color VARCHAR(7))";

	private final String TABLE_COLORS_CREATE = "CREATE TABLE IF NOT EXISTS color_table("
			+ "color_id VARCHAR(100))";

	private final Context ourContext;

	/**
	 * Null until open() runs, so any table method called earlier throws NullPointerException.
	 */
	private SQLiteDatabase odb;

	private DbHelper dbh;

	/**
	 * Only builds the helper; no database file is opened or created until open().
	 */
	public DBclass(Context c) {
		ourContext = c;
		dbh = new DbHelper(ourContext);
	}

	/**
	 * onCreate runs only when the database file does not yet exist; the IF NOT EXISTS clauses also
	 * make the create statements harmless if the tables are already there.
	 */
	private class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(TABLE_PACKAGES_CREATE);
			db.execSQL(TABLE_PUZZLES_CREATE);
			db.execSQL(TABLE_COLORS_CREATE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on first use, and throws an
	 * SQLiteException if the database cannot be opened. It returns this so callers can write new
	 * DBclass(ctx).open().
	 */
	public DBclass open() throws SQLException {
		odb = dbh.getWritableDatabase();
		return this;
	}

	public void close() {

		// Closing the helper closes the database that open() returned; odb still refers to it, so
		// open() must be called again before further use.
		dbh.close();
	}

	/**
	 * Adds one package row and returns its row id, or -1 if the insert fails, for example on a
	 * duplicate package_id.
	 */
	public long insertmaster(String pkg_id, String pkg_name_en,
			String pkg_name_jp, int pkg_size, String pkg_image,
			String pkg_des_en, String pkg_des_jp, int puz_solved,
			String pkg_release_date, String product_id, String price,
			int puzzle_count) throws SQLException {

		ContentValues IV = new ContentValues();

		IV.put(KEY_PKG_ID, pkg_id);
		IV.put(KEY_PKG_NAME_EN, pkg_name_en);
		IV.put(KEY_PKG_NAME_JP, pkg_name_jp);
		IV.put(KEY_PKG_SIZE, pkg_size);
		IV.put(KEY_PKG_IMAGE, pkg_image);
		IV.put(KEY_PKG_DES_EN, pkg_des_en);
		IV.put(KEY_PKG_DES_JP, pkg_des_jp);
		IV.put(KEY_PUZ_SOLVED, puz_solved);
		IV.put(KEY_PKG_RELEASE_DATE, pkg_release_date);

		// product_id must not be null; FREE in any letter case marks the package as owned (2), and
		// any other id leaves it unpurchased (0).
		if (product_id.equalsIgnoreCase("FREE")) {
			IV.put(KEY_PKG_PURCHASED, 2);
			IV.put(KEY_PKG_PRICE, price);

		} else {
			IV.put(KEY_PKG_PURCHASED, 0);
			IV.put(KEY_PKG_PRICE, price);
		}

		IV.put(KEY_PKG_PRODUCT_ID, product_id);
		IV.put(KEY_PUZ_COUNT, puzzle_count);

		return odb.insert(DATABASE_TABLE_PKG, null, IV);
	}

	/**
	 * Overwrites the listed package columns for the row whose package_id matches; package_id
	 * itself is rewritten with the same value.
	 */
	public void updateRow(String pkg_id, String pkg_name_en,
			String pkg_name_jp, int pkg_size, String pkg_image,
			String pkg_des_en, String pkg_des_jp, int puz_solved) {

		ContentValues values = new ContentValues();

		values.put(KEY_PKG_ID, pkg_id);
		values.put(KEY_PKG_NAME_EN, pkg_name_en);
		values.put(KEY_PKG_NAME_JP, pkg_name_jp);
		values.put(KEY_PKG_SIZE, pkg_size);
		values.put(KEY_PKG_IMAGE, pkg_image);
		values.put(KEY_PKG_DES_EN, pkg_des_en);
		values.put(KEY_PKG_DES_JP, pkg_des_jp);
		values.put(KEY_PUZ_SOLVED, puz_solved);

		try {
			// Any exception is swallowed, so the caller cannot tell whether a row was updated.
			odb.update(DATABASE_TABLE_PKG, values, KEY_PKG_ID + "=?",
					new String[] { String.valueOf(pkg_id) });

		} catch (Exception e) {
		}

	}

	/**
	 * Removes every package row and returns true only if at least one row was deleted.
	 */
	public boolean delete() {
		return odb.delete(DATABASE_TABLE_PKG, null, null) > 0;
	}

	public Cursor getAllTitles() {
		return odb.rawQuery("select * from " + DATABASE_TABLE_PKG, null);
	}

	public Cursor getPackageById(String pkg_id) {

		return odb.rawQuery("select * from " + DATABASE_TABLE_PKG
				+ " where package_id = ?", new String[] { String.valueOf(pkg_id) });
	}

	/**
	 * Runs the same query as getAllTitles; the count comes from Cursor.getCount on the caller's
	 * side.
	 */
	public Cursor getNewPackageCount() {
		return odb.rawQuery("select * from " + DATABASE_TABLE_PKG, null);
	}

	public Cursor getAllPackageId() {
		return odb.rawQuery("select " + " *" + " from " + DATABASE_TABLE_PKG,
				null);
	}

	// Puzzle table insertion
	public long insertPuzzle(String puzzle_id, String package_id,
			int dimension_row, int dimension_col, String puzzle_name_en,
			String puzzle_name_jp, String author_name_en,
			String puz_aut_name_jp, String solution, String success_word_en,
			String suc_word_jp, int percentage, int total_seconds, int hour,
			int minute, int second, String color_string, String descri_en,
			String descri_jp, String ruler_color) throws SQLException {

		// Slash separators are stripped first; the remaining string must hold at least
		// dimension_row * dimension_col characters or substring and charAt throw.
		String sol = solution.replace("/", "");

		// The solution is cut into dimension_col chunks of dimension_row characters, and strArrTop
		// takes the i-th character of every chunk. For example, with row 2, col 3 and "101100",
		// the chunks are "10", "11", "00" and strArrTop is "110", "010".
		String[] strArrLeft = getSolution(sol, dimension_row, dimension_col);
		String[] strArrTop = new String[dimension_row];

		for (int i = 0; i < dimension_row; i++) {
			String temp = "";

			for (int j = 0; j < dimension_col; j++) {
				temp = temp + sol.charAt(j * dimension_row + i);
			}
			strArrTop[i] = temp;
		}
		// Continuing that example, the longest hint count is 2 on both sides, so left_grid_width
		// and top_grid_height are both stored as 2.
		int leftColCount = getWidthOfGridView(strArrLeft);
		int topRowCount = getWidthOfGridView(strArrTop);

		ContentValues IV = new ContentValues();

		IV.put(KEY_PUZ_ID, puzzle_id);
		IV.put(KEY_PKG_ID, package_id);
		IV.put(KEY_DIM_ROW, dimension_row);
		IV.put(KEY_DIM_COL, dimension_col);
		IV.put(KEY_PUZ_NAME_EN, puzzle_name_en);
		IV.put(KEY_PUZ_NAME_JP, puzzle_name_jp);
		IV.put(KEY_AUTHOR_NAME_EN, author_name_en);
		IV.put(KEY_AUTHOR_NAME_JP, puz_aut_name_jp);
		IV.put(KEY_SOLUTION, sol);
		IV.put(KEY_SUC_WORD_EN, success_word_en);
		IV.put(KEY_SUC_WORD_JP, suc_word_jp);
		IV.put(KEY_PERCENTAGE, percentage);
		IV.put(KEY_TOTAL_SECONDS, total_seconds);
		IV.put(KEY_HOUR, hour);
		IV.put(KEY_MINUTE, minute);
		IV.put(KEY_SECOND, second);
		IV.put(KEY_LEFT_GRID_WIDTH, leftColCount);
		IV.put(KEY_TOP_GRID_HEIGHT, topRowCount);
		// last_playing starts empty and is filled later by saveGamePlay.
		IV.put(KEY_LAST_PLAYING, "");
		IV.put(KEY_DESCR_EN, descri_en);
		IV.put(KEY_DESCR_JP, descri_jp);
		// The ruler colour is stored with a leading '#' added to the value passed in.
		IV.put(KEY_RULER_COLOR, "#" + ruler_color);

		// Example: a hint width of 3 with 10 rows gives 13, below 15, so cell_size is 1; a hint
		// width of 5 with 10 rows gives 15, so it is 0.
		if (leftColCount + dimension_row < 15) {
			IV.put(KEY_CELL_SIZE, 1);
		} else {
			IV.put(KEY_CELL_SIZE, 0);
		}

		// The colour count is one more than the number of '/' separators, so "a/b/c" gives 3 and
		// is stored as "abc"; an empty string still counts as 1.
		int counter = 1;

		for (int j = 0; j < color_string.length(); j++) {
			if (color_string.charAt(j) == '/') {
				counter++;
			}
		}

		String s = color_string.replace("/", "");
		IV.put(KEY_COLOR_STRING, s);
		IV.put(KEY_COLOR_COUNT, counter);

		// Update Package ----

		ContentValues VV = new ContentValues();
		// Marks the owning package as purchased (1) before the puzzle insert, so the package
		// changes even if that insert then fails.
		VV.put(KEY_PKG_ID, package_id);
		VV.put(KEY_PKG_PURCHASED, "1");

		try {
			odb.update(DATABASE_TABLE_PKG, VV,
					KEY_PKG_ID + "=?", new String[] { String.valueOf(package_id) });
		} catch (Exception e) {
		}

		// Returns the new puzzle row id, or -1 if the insert fails.
		return odb.insert(DATABASE_TABLE_PUZ, null, IV);
	}

	/**
	 * Returns the largest hint count among the given lines; strArr must not be empty, because
	 * getLargestNumber reads element 0.
	 */
	private int getWidthOfGridView(String[] strArr) {
		int[] intArr = new int[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			String[] strArr2 = getStringArrayFromString(strArr[i]);
			intArr[i] = getCountOfHint(strArr2);
		}
		int max = getLargestNumber(intArr);
		return max;
	}

	/**
	 * Splits text into dimension_col consecutive substrings of dimension_row characters each, in
	 * order.
	 */
	private String[] getSolution(String text, int dimension_row,
			int dimension_col) {

		String[] strArr = new String[dimension_col];

		for (int i = 0; i < strArr.length; i++) {
			strArr[i] = text.substring(i * dimension_row, i * dimension_row + dimension_row);
		}
		return strArr;
	}

	/**
	 * Needs at least one element; an empty array makes intArr[0] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int getLargestNumber(int[] intArr) {
		int max = intArr[0];
		for (int i = 0; i < intArr.length; i++) {
			if (intArr[i] > max) {
				max = intArr[i];
			}
		}
		return max;
	}

	/**
	 * Returns one single-character string per character of value, in order, so "101" becomes "1",
	 * "0", "1".
	 */
	private String[] getStringArrayFromString(String value) {
		String[] strArr = new String[value.length()];
		for (int i = 0; i < value.length(); i++) {
			strArr[i] = value.substring(i, i + 1);
		}
		return strArr;
	}

	/**
	 * Starts at 1 and adds one for each cell that is not "0" and differs from the next cell.
	 * "1100" adds one at index 1 and gives 2, "0110" gives 2, and "1111" or "0000" gives 1.
	 */
	private int getCountOfHint(String[] strArr) {
		int i = 1;
		for (int j = 0; j < strArr.length - 1; j++) {
			if (!(strArr[j].equals("0")) && !(strArr[j].equals(strArr[j + 1]))) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Stores the solution exactly as passed, with no slash stripping and no recomputed grid
	 * widths, and returns the number of rows updated.
	 */
	public long updatePuzzleRow(String puzzle_id, String package_id,
			int dimension_row, int dimension_col, String puzzle_name_en,
			String puzzle_name_jp, String author_name_en,
			String puz_aut_name_jp, String solution, String puzzle_img,
			String success_word_en, String suc_word_jp, int percentage,
			int total_seconds, int hour, int minute, int second) {

		ContentValues values = new ContentValues();

		values.put(KEY_PUZ_ID, puzzle_id);
		values.put(KEY_PKG_ID, package_id);
		values.put(KEY_DIM_ROW, dimension_row);
		values.put(KEY_DIM_COL, dimension_col);
		values.put(KEY_PUZ_NAME_EN, puzzle_name_en);
		values.put(KEY_PUZ_NAME_JP, puzzle_name_jp);
		values.put(KEY_AUTHOR_NAME_EN, author_name_en);
		values.put(KEY_AUTHOR_NAME_JP, puz_aut_name_jp);
		values.put(KEY_SOLUTION, solution);

		values.put(KEY_PUZ_IMG, puzzle_img);

		values.put(KEY_SUC_WORD_EN, success_word_en);
		values.put(KEY_SUC_WORD_JP, suc_word_jp);
		values.put(KEY_PERCENTAGE, percentage);
		values.put(KEY_TOTAL_SECONDS, total_seconds);
		values.put(KEY_HOUR, hour);
		values.put(KEY_MINUTE, minute);
		values.put(KEY_SECOND, second);

		return odb.update(DATABASE_TABLE_PUZ, values, KEY_PUZ_ID + "=?",
				new String[] { String.valueOf(puzzle_id) });
	}

	/**
	 * Removes every puzzle row and returns true only if at least one was deleted.
	 */
	public boolean deletePuzzles() {
		return odb.delete(DATABASE_TABLE_PUZ, null, null) > 0;
	}

	public Cursor getAllPuzzlesTitles() {
		return odb.rawQuery("select * from " + DATABASE_TABLE_PUZ,
				null);
	} 

	public Cursor get_Puzzles_ByPkgID(String package_id) {

		return odb.rawQuery("select * from " + DATABASE_TABLE_PUZ
				+ " where package_id = ?", new String[] { String.valueOf(package_id) });
	}

	/**
	 * Runs the same query as getPuzzleById, returning all columns, solution included, of the
	 * puzzle with that id.
	 */
	public Cursor get_SolutionByPuzID(String puzzle_id) {

		return odb.rawQuery("select * from " + DATABASE_TABLE_PUZ
				+ " where puzzle_id = ?", new String[] { String.valueOf(puzzle_id) });
	}

	public Cursor getPuzColor(String puzzle_id) {
		return odb.rawQuery("select * from " + DATABASE_TABLE_COLOR
				+ " where color_id = ?", new String[] { String.valueOf(puzzle_id) });
	}

	public long getProductIdList() {

		return 0;

	}

	/**
	 * Matches on product_id, so every package sharing that SKU receives the new price; failures
	 * are swallowed.
	 */
	public void UpdatePackagePrice(String sku, String price) {
		ContentValues VV = new ContentValues();
		VV.put(KEY_PKG_PRICE, price);

		try {
			odb.update(DATABASE_TABLE_PKG, VV, KEY_PKG_PRODUCT_ID + "=?",
					new String[] { String.valueOf(sku) });
		} catch (Exception e) {
		}

	}

	/**
	 * Only rows still at 0 move to 2, so rows already at 1 or 2 stay unchanged and a repeated call
	 * returns 0.
	 */
	public long UpdateOwnedItem(String sku) {
		ContentValues VV = new ContentValues();
		VV.put(KEY_PKG_PURCHASED, 2);

		Long temp;

		try {
			temp = (long) odb.update(DATABASE_TABLE_PKG, VV, KEY_PKG_PRODUCT_ID
					+ "=?" + " AND " + KEY_PKG_PURCHASED + "='0'",
					new String[] { String.valueOf(sku) });

		} catch (Exception e) {
			temp = null;
		}

		// unboxing a failed update's null result throws
		return temp;
	}

	/**
	 * Saves progress for one puzzle and splits the total seconds into hour, minute and second
	 * columns.
	 */
	public void saveGamePlay(String puzzle_id, String LAST_PLAYING,
			int totalSec, int percentage, String package_id) {
		// Example: 3725 seconds gives 1 hour, 125 % 60 remainder handling gives 2 minutes, and 5
		// seconds.
		int hour = totalSec / 3600;
		int minute = (totalSec % 3600) / 60;
		int sec = (totalSec % 3600) % 60;

		ContentValues V = new ContentValues();

		V.put(KEY_LAST_PLAYING, LAST_PLAYING);
		V.put(KEY_TOTAL_SECONDS, totalSec);
		V.put(KEY_HOUR, hour);
		V.put(KEY_MINUTE, minute);
		V.put(KEY_SECOND, sec);
		V.put(KEY_PERCENTAGE, percentage);

		try {
			odb.update(DATABASE_TABLE_PUZ, V, KEY_PUZ_ID + "=?",
					new String[] { String.valueOf(puzzle_id) });
		} catch (Exception e) {
		}

		// The package recount runs only at exactly 100 percent; lower progress leaves
		// puzzles_solved unchanged.
		if (percentage == 100) {

			updateSolvedCount(package_id);

		}

	}

	/**
	 * Counts the package's puzzles at 100 percent and writes that count into the package's
	 * puzzles_solved, replacing any earlier value.
	 */
	private void updateSolvedCount(String package_id) {

		Cursor c = odb.rawQuery("select puzzle_id from " + DATABASE_TABLE_PUZ
				+ " WHERE " + KEY_PERCENTAGE + " = 100 and " + KEY_PKG_ID
				+ " = ?", new String[] { String.valueOf(package_id) });

		int count = c.getCount();
		c.close();
		ContentValues VV = new ContentValues();
		VV.put(KEY_PUZ_SOLVED, count);

		try {
			odb.update(DATABASE_TABLE_PKG, VV, KEY_PKG_ID + "=?",
					new String[] { String.valueOf(package_id) });
		} catch (Exception e) {
		}

	}

	public Cursor getPuzzleById(String puz_id) {

		return odb.rawQuery("select * from " + DATABASE_TABLE_PUZ
				+ " where puzzle_id = ?", new String[] { String.valueOf(puz_id) });
	}

	/**
	 * sortParam is placed verbatim after the column name, because bound arguments cannot carry
	 * keywords, so callers pass an ordering keyword such as ASC or DESC.
	 */
	public Cursor getSortByPercentage(String sortParam, String pkg_id) {

		System.out.println("*****Start DB PERCENTAGE*****" + sortParam
				+ "******");

		return odb.rawQuery("select *" + " from " + DATABASE_TABLE_PUZ
				+ " WHERE " + KEY_PKG_ID + " = ?" + " ORDER BY "
				+ KEY_PERCENTAGE + " " + sortParam,
				new String[] { String.valueOf(pkg_id) });
	}

	public Cursor getSortByPuzzSize(String sortParam, String pkg_id) {

		System.out.println("*****Start DB SIZE*****" + sortParam + "******");

		// Orders by grid area, so a 10x10 puzzle (100) comes after a 5x15 one (75) in ascending
		// order.
		return odb.rawQuery("select *" + " from " + DATABASE_TABLE_PUZ
				+ " WHERE " + KEY_PKG_ID + " = ?" + " ORDER BY " + KEY_DIM_COL + "*" + KEY_DIM_ROW
				+ " " + sortParam, new String[] { String.valueOf(pkg_id) });
	}

	/**
	 * release_date is a text column, so rows are ordered by string comparison of the stored
	 * values.
	 */
	public Cursor getSortByReleaseDate(String sortParam) {

		System.out.println("*****Start DB PERCENTAGE*****" + sortParam
				+ "******");

		return odb.rawQuery("select *" + " from " + DATABASE_TABLE_PKG
				+ " ORDER BY " + KEY_PKG_RELEASE_DATE + " " + sortParam, null);
	}

	/**
	 * Keeps the package row and only sets it to owned (2) with a solved count of 0; the package's
	 * puzzle rows are removed separately by delete_Puzzle_ByPkgID.
	 */
	public void delete_Package_ByPkgID(String package_id) {
		ContentValues VV = new ContentValues();
		VV.put(KEY_PKG_PURCHASED, 2);
		VV.put(KEY_PUZ_SOLVED, 0);
		try {
			odb.update(DATABASE_TABLE_PKG, VV, KEY_PKG_ID + "=?",
					new String[] { String.valueOf(package_id) });
		} catch (Exception e) {
		}

	}

	/**
	 * Deletes all puzzles of one package and returns true only if at least one was removed.
	 */
	public boolean delete_Puzzle_ByPkgID(String package_id) {

		return odb.delete(DATABASE_TABLE_PUZ, KEY_PKG_ID + "=?",
				new String[] { String.valueOf(package_id) }) > 0;

	}

	public Cursor getSortByPuzCount(String sortParam) {

		System.out.println("*****Start DB PERCENTAGE*****" + sortParam
				+ "******");

		// diff is the number of unsolved puzzles, so a package with 10 puzzles and 4 solved sorts
		// by 6.
		return odb.rawQuery("select *" + ",(" + KEY_PUZ_COUNT + "-"
				+ KEY_PUZ_SOLVED + ")" + " AS diff" + " from "
				+ DATABASE_TABLE_PKG + " ORDER BY diff " + sortParam, null);
	}

	/**
	 * Refreshes package details from the given values while leaving purchased and puzzles_solved
	 * untouched, so ownership and progress survive the update.
	 */
	public void updateServerRow(String pkg_id, String pkg_name_en,
			String pkg_name_jp, int pkg_size, String pkg_image,
			String pkg_des_en, String pkg_des_jp, String release_date,
			int puzzle_count, String product_android, String pkg_price) {

		ContentValues values = new ContentValues();
		values.put(KEY_PKG_NAME_EN, pkg_name_en);
		values.put(KEY_PKG_NAME_JP, pkg_name_jp);
		values.put(KEY_PKG_SIZE, pkg_size);
		values.put(KEY_PKG_IMAGE, pkg_image);
		values.put(KEY_PKG_DES_EN, pkg_des_en);
		values.put(KEY_PKG_DES_JP, pkg_des_jp);
		values.put(KEY_PKG_RELEASE_DATE, release_date);
		values.put(KEY_PUZ_COUNT, puzzle_count);
		values.put(KEY_PKG_PRODUCT_ID, product_android);
		values.put(KEY_PKG_PRICE, pkg_price);

		try {
			odb.update(DATABASE_TABLE_PKG, values, KEY_PKG_ID + "=?",
					new String[] { String.valueOf(pkg_id) });

		} catch (Exception e) {
		}

	}

	/**
	 * Returns true when at least one package row has this id; the cursor is closed before
	 * returning.
	 */
	public boolean isExistPackage(String pkg_id) {

		Cursor cur = getPackageById(pkg_id);
		int count = cur.getCount();
		cur.close();
		return (count > 0);
	}

	/**
	 * Both ids must match the same row, so a puzzle id stored under another package returns false.
	 */
	public boolean isExistPuzzle(String pkg_id, String puz_id) {

		Cursor cur = odb.rawQuery("select * from " + DATABASE_TABLE_PUZ
				+ " where puzzle_id = ?" + " AND " + KEY_PKG_ID + " = ?",
				new String[] { String.valueOf(puz_id), String.valueOf(pkg_id) });
		int count = cur.getCount();
		cur.close();
		return (count > 0);
	}

	/**
	 * Replaces content columns but keeps progress, last_playing, cell_size and grid widths, and
	 * returns the number of rows matched on both puzzle id and package id.
	 */
	public long updatePuzzleByPkgID(String puzzle_id, String package_id,
			int dimension_row, int dimension_col, String puzzle_name_en,
			String puzzle_name_jp, String author_name_en,
			String puz_aut_name_jp, String solution, String puz_color,
			String ruler_color, String success_word_en, String suc_word_jp,
			String desc_word_en, String desc_word_jp) {

		String sol = solution.replace("/", "");

		ContentValues values = new ContentValues();

		values.put(KEY_PUZ_ID, puzzle_id);
		values.put(KEY_PKG_ID, package_id);
		values.put(KEY_DIM_ROW, dimension_row);
		values.put(KEY_DIM_COL, dimension_col);
		values.put(KEY_PUZ_NAME_EN, puzzle_name_en);
		values.put(KEY_PUZ_NAME_JP, puzzle_name_jp);
		values.put(KEY_AUTHOR_NAME_EN, author_name_en);
		values.put(KEY_AUTHOR_NAME_JP, puz_aut_name_jp);
		values.put(KEY_SOLUTION, sol);
		values.put(KEY_COLOR_STRING, puz_color.replace("/", ""));
		values.put(KEY_RULER_COLOR, "#" + ruler_color);

		values.put(KEY_SUC_WORD_EN, success_word_en);
		values.put(KEY_SUC_WORD_JP, suc_word_jp);
		values.put(KEY_DESCR_EN, desc_word_en);
		values.put(KEY_DESCR_JP, desc_word_jp);

		return odb.update(DATABASE_TABLE_PUZ, values, KEY_PUZ_ID + "=?"
				+ " AND " + KEY_PKG_ID + " = ?",
				new String[] { String.valueOf(puzzle_id), String.valueOf(package_id) });
	}

	/**
	 * Clears saved progress and time for one puzzle, back to the state insertPuzzle gives it.
	 */
	public void resetPuzzle(String puzzle_id, String package_id) {
		ContentValues V = new ContentValues();

		V.put(KEY_LAST_PLAYING, "");
		V.put(KEY_TOTAL_SECONDS, 0);
		V.put(KEY_PERCENTAGE, 0);
		V.put(KEY_TOTAL_SECONDS, 0);
		V.put(KEY_HOUR, 0);
		V.put(KEY_MINUTE, 0);
		V.put(KEY_SECOND, 0);

		try {
			odb.update(DATABASE_TABLE_PUZ, V, KEY_PUZ_ID + "=?",
					new String[] { String.valueOf(puzzle_id) });
		} catch (Exception e) {
		}

		// Recounting after the reset lowers puzzles_solved when the puzzle had been at 100
		// percent.
		updateSolvedCount(package_id);

	}

	/**
	 * Casting puzzle_id to INTEGER sorts ids numerically, so "10" comes after "9" instead of after
	 * "1".
	 */
	public Cursor getDefaultSort(String sortParam, String pkg_id) {
		return odb.rawQuery("select *" + " from " + DATABASE_TABLE_PUZ
				+ " WHERE " + KEY_PKG_ID + " = ?"
				+ " ORDER BY CAST(puzzle_id AS INTEGER) " + sortParam,
				new String[] { String.valueOf(pkg_id) });
	}

}
