package jp.elvanix.android.pixelart;

import android.content.Context;

/** Puts packages and puzzles into the app's database through DBclass, as the store does. */
final class TestPuzzles {

	private TestPuzzles() {
	}

	/** A package as the catalogue gives it; productId "FREE" makes it free (purchased 2), others unbought (0). */
	static void addPackage(Context context, String pkgId, String productId, String releaseDate, int puzzleCount) {
		DBclass db = new DBclass(context).open();
		try {
			db.insertmaster(pkgId, "Package " + pkgId, "パッケージ" + pkgId, puzzleCount, "pkg" + pkgId + ".png",
					"About " + pkgId, "説明" + pkgId, 0, releaseDate, productId, "0", puzzleCount);
		} finally {
			db.close();
		}
	}

	/**
	 * A downloaded puzzle: {@code solution} is one line a grid row joined by "/", one digit a cell, and
	 * {@code colors} 6-digit hex colours joined by "/". Marks its package downloaded.
	 */
	static void addPuzzle(Context context, String puzId, String pkgId, String solution, String colors) {
		String[] lines = solution.split("/");
		DBclass db = new DBclass(context).open();
		try {
			db.insertPuzzle(puzId, pkgId, lines[0].length(), lines.length, "Puzzle " + puzId, "パズル" + puzId,
					"Author " + puzId, "作者" + puzId, solution, "Well done", "よくできました", 0, 0, 0, 0, 0, colors,
					"Description " + puzId, "説明" + puzId, "FF00DC");
		} finally {
			db.close();
		}
	}
}
