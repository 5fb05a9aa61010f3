/*
 * Tests the board's slide rules on real levels, with the static state of LevelBoard and Background
 * reset for each test. A test moves a cursor with key events from column 2, row 2 to a piece,
 * picks it with '5', then slides it with a direction key and checks the piece's column and row.
 * Background.grid is indexed by row, then column.
 */
package sk.minotra.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.input.GameEvent;

// the slide rules on levels of levels.txt; the tile size is 0 here, so slides end at once
public class LevelBoardTest {

	/**
	 * Each test loads the level's background first, then the board's level.
	 */
	private static void load(int level) {
		new LevelBoard();
		LevelBoard.resetState();
		Background.load(level);
		LevelBoard.loadLevel(level);
	}

	private static void key(int code) {
		GameEvent event = new GameEvent();
		event.keyCode = code;
		LevelBoard.onKeyPressed(event);
	}

	// moves the cursor from (2, 2) to the piece and picks it
	private static void pick(int column, int row) {
		// Steps the cursor one key at a time. For example, pick(4, 3) sends '6' twice and '8'
		// once, then '5'.
		for (int c = 2; c != column; c += column > c ? 1 : -1) {
			key(column > c ? '6' : '4');
		}
		for (int r = 2; r != row; r += row > r ? 1 : -1) {
			key(row > r ? '8' : '2');
		}
		key('5');
	}

	private static void assertAt(int column, int row, Piece piece) {
		assertEquals(column + "," + row, piece.getColumn() + "," + piece.getRow());
	}

	@Test
	public void aSlideStopsBeforeAPieceAndBeforeABlockedCell() {
		load(1);
		pick(4, 3);
		key('8');
		assertAt(4, 3, LevelBoard.areas[0]);
		key('4');
		assertAt(3, 3, LevelBoard.areas[0]);
		assertEquals(0, Background.grid[3][3]);
		assertEquals(-1, Background.grid[3][4]);
	}

	@Test
	public void aSlideWrapsAtTheEdgeOfTheBoard() {
		load(1);
		pick(4, 4);
		key('6');
		assertAt(2, 4, LevelBoard.areas[1]);
	}

	@Test
	public void anArrowTurnsTheSlide() {
		// level 14: animal 0 below an arrow to the right, animal 3 further along that row
		load(14);
		pick(2, 1);
		key('2');
		assertAt(2, 0, LevelBoard.areas[2]);
		// After the arrow turns the slide, update lets it run on along row 0, from column 2 to
		// column 5.
		LevelBoard.update(10);
		assertAt(5, 0, LevelBoard.areas[2]);
	}

	@Test
	public void animalsStandTogetherOnlyInTheHelpFormationOnTheBoard() {
		// level 1: animal 0 must stand left of animal 1
		load(1);
		Piece[] animals = LevelBoard.areas;
		Background.grid[3][4] = -1;
		Background.grid[4][4] = -1;
		place(animals[0], 0, 0, 0);
		place(animals[1], 1, 1, 0);
		assertTrue(animals[0].isTogether());
		assertTrue(animals[1].isTogether());
		place(animals[1], 1, 0, 1);
		assertFalse(animals[0].isTogether());
		place(animals[0], 0, 5, 3);
		place(animals[1], 1, 0, 3);
		assertFalse(animals[0].isTogether());
		place(animals[0], 0, 4, 3);
		place(animals[1], 1, 5, 3);
		// With animal 0 directly left of animal 1 on row 3, picking and pressing fire again is
		// expected to leave the level solved.
		pick(4, 3);
		key('5');
		assertTrue(LevelBoard.solved);
	}

	/**
	 * Keeps the grid and the piece's coordinates in step: it clears the old cell to -1 and writes
	 * the animal's index into the new one.
	 */
	private static void place(Piece animal, int index, int column, int row) {
		Background.grid[animal.getRow()][animal.getColumn()] = -1;
		animal.setColumn(column);
		animal.setRow(row);
		Background.grid[row][column] = index;
	}
}
