/*
 * Builds clue runs for rows and columns from GamePlay.solStrArr. Each string is one row, and each
 * character is '0' for an empty cell or a 1-based index into GamePlay.QUIZ1_COLOR. Every run of
 * equal non-zero characters adds its length as a string, and the run's color code is appended to a
 * parallel list in the static COLOR1. Both calculate methods replace COLOR1, so it holds only the
 * colors from the latest call. isBrightColor chooses the hint text contrast.
 */
package jp.elvanix.android.pixelart.utils;

import android.graphics.Color;

import java.util.ArrayList;

import jp.elvanix.android.pixelart.GamePlay;

public class Constants {
	/**
	 * COLOR1.get(i).get(j) is the color of hint j in line i of the hint list most recently
	 * returned.
	 */
	public static ArrayList<ArrayList<String>> COLOR1 = null;
	public static final String[] CONTROL_MENU = GamePlay.CONTROL_MENU;
	
	public static ArrayList<ArrayList<String>> calculateLeftHint() {
		String[] QUIZ1 = GamePlay.solStrArr;
		String[] QUIZ1_COLOR = GamePlay.QUIZ1_COLOR; 
		ArrayList<ArrayList<String>> leftHint = new ArrayList<ArrayList<String>>();
		COLOR1 = new ArrayList<ArrayList<String>>();
		for (int row = 0; row < QUIZ1.length; row++) {
			// '0' is an empty cell. '1'-'9' index QUIZ1_COLOR from 1.
			char tmp = '0';
			int count = 0;
			String s = QUIZ1[row];
			char ch;
			ArrayList<String> rowHint = new ArrayList<String>();
			ArrayList<String> colorHint = new ArrayList<String>();
			// For example, the row "1102220" gives hints ["2","3"] with colors QUIZ1_COLOR[0] and
			// QUIZ1_COLOR[1]: each '0' flushes the run before it. A row of only '0' characters
			// gives an empty list.
			for (int i = 0; i < s.length(); i++) {
				ch = s.charAt(i);
				if (ch == '0') {
					if (tmp != '0') {
						rowHint.add(count + "");
						colorHint.add(QUIZ1_COLOR[Integer.parseInt(tmp+"")-1]);
						tmp = '0';
						count = 0;
					}
				} else {
					// A switch between two different non-zero characters flushes the previous run,
					// so "1122" gives ["2","2"] with two colors.
					if (tmp == ch) {
						count++;
					} else {
						if (count > 0){
							rowHint.add(count + "");
							colorHint.add(QUIZ1_COLOR[Integer.parseInt(tmp+"")-1]);
						}
						tmp = ch;
						count = 1;
					}

					// The last character must flush the open run, because no trailing '0' follows
					// to close it.
					if (i == s.length() - 1) {
						rowHint.add(count + "");
						colorHint.add(QUIZ1_COLOR[Integer.parseInt(tmp+"")-1]);
						break;
					}
				}
			}
			leftHint.add(rowHint);
			COLOR1.add(colorHint);
		}

		return leftHint;

	}
	

	public static ArrayList<ArrayList<String>> calculateTopHint() {
		String[] QUIZ1 = GamePlay.solStrArr;
		String[] QUIZ1_COLOR = GamePlay.QUIZ1_COLOR;
		ArrayList<ArrayList<String>> topHint = new ArrayList<ArrayList<String>>();
		COLOR1 = new ArrayList<ArrayList<String>>();
		// The column count comes from the first row's length, so there must be at least one row
		// and every row must be at least that long.
		for (int column = 0; column < QUIZ1[0].length(); column++) {
			char tmp = '0';
			int count = 0;
			char ch;
			ArrayList<String> colHint = new ArrayList<String>();
			ArrayList<String> colorHint = new ArrayList<String>();
			for (int row = 0; row < QUIZ1.length; row++) {
				ch = QUIZ1[row].charAt(column);
				if (ch == '0') {
					if (tmp != '0') {
						colHint.add(count + "");
						colorHint.add(QUIZ1_COLOR[Integer.parseInt(tmp+"")-1]);
						tmp = '0';
						count = 0;
					}
				} else {
					if (tmp == ch) {
						count++;
					} else {
						if (count > 0){
							colHint.add(count + "");
							colorHint.add(QUIZ1_COLOR[Integer.parseInt(tmp+"")-1]);
						}
						tmp = ch;
						count = 1;
					}

					if (row == QUIZ1.length - 1) {
						colHint.add(count + "");
						colorHint.add(QUIZ1_COLOR[Integer.parseInt(tmp+"")-1]);
						break;
					}
				}
			}
			topHint.add(colHint);
			COLOR1.add(colorHint);
		}

		return topHint;
	}

	/**
	 * Transparent counts as bright. Otherwise brightness is sqrt(.241R² + .691G² + .068B²) with a
	 * threshold of 200. Pure green scores 211 and is bright, while pure red scores 125 and is not.
	 */
	public static boolean isBrightColor(int color) {
		boolean value = false;
		if (Color.TRANSPARENT == color) {
			return true;
		}
		 // Calc brightness
		int[] rgb = { Color.red(color), Color.green(color), Color.blue(color) };
		int brightness = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1] * rgb[1]
				* .691 + rgb[2] * rgb[2] * .068);

		if (brightness >= 200) {
		  // This color is bright
			value = true;
		}
		return value;
	}
}
