package sk.minotra.level;

import java.util.Vector;

import sk.minotra.game.AnimationPool;
import sk.minotra.game.GameResources;
import sk.minotra.game.TextUtil;

/**
 * The board: blocked cells, which animal stands where, and where it is drawn.
 * Levels are read from /levels.txt: for each level a line with its time in seconds,
 * then one line a row: '.' water, '#' blocked, '0'-'9' the animal of that help piece,
 * '^' 'v' '>' '<' arrows, '*' a straw bale. Lines starting with ';' are comments.
 */
public final class Background {
	public static int posX;
	public static int posY;
	public static int factorX = 0;
	public static int factorY = 0;
	public static int offsetY = 0;
	// index in LevelBoard.areas of the animal on each cell, or -1
	public static int[][] grid = null;
	private static boolean[][] blocked = null;

	public static boolean isBlocked(int row, int column) {
		return blocked[row][column];
	}

	private static Vector readLines() {
		Vector all = TextUtil.readLines("/levels.txt");
		Vector lines = new Vector();
		for (int i = 0; i < all.size(); i++) {
			String s = ((String) all.elementAt(i)).trim();
			if (s.length() > 0 && s.charAt(0) != ';') {
				lines.addElement(s);
			}
		}
		return lines;
	}

	// puts level n on the board and into LevelBoard.areas and pieces; returns its time in ms
	public static long load(int level) {
		Vector lines = readLines();
		int first = (level - 1) * (Settings.rows + 1);
		Vector objects = new Vector();
		int arrows = 0;
		blocked = new boolean[Settings.rows][Settings.columns];
		grid = new int[Settings.rows][Settings.columns];
		for (int r = 0; r < Settings.rows; r++) {
			String row = (String) lines.elementAt(first + 1 + r);
			for (int c = 0; c < Settings.columns; c++) {
				char ch = row.charAt(c);
				grid[r][c] = -1;
				if (ch == '#') {
					blocked[r][c] = true;
				} else if (ch >= '0' && ch <= '9') {
					Piece animal = new Piece(0, c, r, ch - '0');
					LevelBoard.pieces[ch - '0'] = new Piece(0, 0, 0, ch - '0');
					animal.setHelp(LevelBoard.pieces[ch - '0']);
					grid[r][c] = objects.size();
					objects.addElement(animal);
				} else if ("^v><".indexOf(ch) >= 0) {
					objects.addElement(new Piece("^v><".indexOf(ch) + 1, c, r, 0));
					arrows++;
				} else if (ch == '*') {
					objects.addElement(new Piece(6, c, r, 0));
				}
			}
		}
		LevelBoard.areas = new Piece[objects.size()];
		objects.copyInto(LevelBoard.areas);
		AnimationPool.count = arrows;
		posX = (GameResources.screenW - Settings.columns * GameResources.tileWidth) >> 1;
		posY = GameResources.tileHeight;
		return Long.parseLong((String) lines.elementAt(first)) * 1000;
	}
}
