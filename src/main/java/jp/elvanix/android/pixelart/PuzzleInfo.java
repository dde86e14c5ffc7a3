/*
 * Shows one puzzle's name, description, grid size and author, read from the local database using
 * the puzzle id passed in the launch intent. onCreate keeps the four incoming extras in fields so
 * onBackPressed can reopen GamePlay with the same puzzle and package. Text is chosen as Japanese
 * or English from the locale's display language.
 */
package jp.elvanix.android.pixelart;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import java.util.Locale;

public class PuzzleInfo extends Activity{
	
	private String puzzle_id, package_id, package_name_en, package_name_jp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_info);		
		
		Intent i = getIntent();
		puzzle_id = i.getStringExtra("puzzle_id"); // Get key value of Puzzle ID
		package_id = i.getStringExtra("package_id"); // Get key value of Package ID
		package_name_en = i.getStringExtra("package_name_en"); // Get key value of Package name
		package_name_jp = i.getStringExtra("package_name_jp"); // Get key value of Package name
		
		DBclass db = new DBclass(this);	
		
		String Row = null;
		String Column = null;
		String puzzle_name_jp = null;
		String puzzle_name_en = null;
		String puzzle_desc_jp = null;
		String puzzle_desc_en = null;
		String author_jp = null;
		String author_en = null;
		
		try {
			db = new DBclass(this);
			db.open();
			// Each row's values overwrite the previous ones, so the last row wins; with no rows,
			// or if the query throws, the fields stay null and the dimension and author lines
			// contain the word null.
			Cursor c = db.get_SolutionByPuzID(puzzle_id);

			while(c.moveToNext())
			{
				// Columns by position: 2 rows, 3 columns, 4 and 5 names, 6 and 7 authors, 22 and
				// 23 descriptions.
				Row = c.getString(2);
				Column = c.getString(3);
				puzzle_name_en = c.getString(4);
				puzzle_name_jp = c.getString(5);
				puzzle_desc_en = c.getString(22);
				puzzle_desc_jp = c.getString(23);
				author_en = c.getString(6);
				author_jp = c.getString(7);			
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.close();	
		}			
		
		TextView puzzle_name = (TextView) findViewById(R.id.puzzle_name);
		TextView puzzle_desc = (TextView) findViewById(R.id.puzzle_desc);
		TextView dimension = (TextView) findViewById(R.id.dimension);
		TextView author = (TextView) findViewById(R.id.author);
		
		String language = Locale.getDefault().getDisplayLanguage();
		if (language.equals("日本語")) {
			puzzle_name.setText(puzzle_name_jp);
			puzzle_desc.setText(puzzle_desc_jp);
			// Shown as columns x rows: Column "15" and Row "10" give " (15x10)".
			dimension.setText(getString(R.string.dimension) + " (" + Column + "x" + Row + ")");
			// The Japanese author is appended with no separating space; the English one gets a
			// space.
			author.setText(getString(R.string.author) + author_jp);	
		} else {
			puzzle_name.setText(puzzle_name_en);
			puzzle_desc.setText(puzzle_desc_en);
			dimension.setText(getString(R.string.dimension) + " (" + Column + "x" + Row + ")");
			author.setText(getString(R.string.author) + " " + author_en);
		}			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.puzzle_info, menu);
		return true;
	}
	
	/**
     * Overrides onBackPressed event 
     * Return to GamePlay activity
     * */
	public void onBackPressed() {
		// Starts a new GamePlay with the same four extras instead of returning to an earlier one,
		// then finishes this screen.
		Intent i = new Intent(getApplicationContext(),GamePlay.class);
		i.putExtra("puzzle_id",puzzle_id);
		i.putExtra("package_id", package_id);
		i.putExtra("package_name_en", package_name_en);
		i.putExtra("package_name_jp", package_name_jp);
		startActivity(i);
		finish();
	}

}
