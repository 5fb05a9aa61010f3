/*
 * Plays one level through the static mode: 1 shows the help formation until any key or tap, 2 runs
 * the board, and 3 shows the stars earned while the bonus flies from the clock. After mode 3,
 * finishLevel saves the profile and leave hands control to a LoadingScreen. Its state sits in
 * static fields shared with LevelBoard, GameResources, Sound and MyApplication. In mode 2, soft
 * keys and the two on-screen buttons go to the pause logic in softKey, and other input reaches the
 * board only while not paused. startLevel serves both for the first start and for every restart.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

import app.input.GameEvent;
import app.input.KeyInput;
import engine.graphics.GameImage;
import sk.minotra.level.Background;
import sk.minotra.level.LevelBoard;
import sk.minotra.level.Piece;
import sk.minotra.level.Settings;

/**
 * Playing a level: its help formation (mode 1), play (2), then the stars earned (3).
 */
public final class GameScreen implements EventListener, PointerListener {
	/**
	 * 0 after leaving, 1 help formation, 2 play, 3 stars; updateScreen, the input methods and
	 * render all branch on it.
	 */
	public static int mode = 0;
	/**
	 * Only updateScreen reads this flag, in mode 2: if the level is not complete, the same level
	 * is loaded again, and startLevel clears the flag.
	 */
	public static boolean restartRequested = false;
	// the bonus text flies from the time to the stars
	public static boolean bonusVisible = false;
	/**
	 * The middle star is centred and the outer ones sit two star widths to either side, leaving
	 * one star width of gap; for example, a 240 px screen and 30 px star give 45, 105 and 165.
	 */
	public static int iPosXStar1;
	public static int iPosXStar2;
	public static int iPosXStar3;
	/**
	 * All three stars share this centred row.
	 */
	public static int iPosYStar1;
	// cells scanned by the slides of the picked piece
	private static boolean[][] scanned = new boolean[Settings.rows][Settings.columns];
	/**
	 * Set from the time left when the level is complete; render draws this many stars, and
	 * finishLevel stores the value only if it beats the saved one.
	 */
	private static int stars = 0;

	/**
	 * Resources are loaded before layoutHud and before the star image's width is read, and
	 * LevelBoard is created before startLevel uses its static methods.
	 */
	public GameScreen() {
		GameResources.loadGameResources();
		GameResources.loadHudResources();
		GameResources.layoutHud();
		new LevelBoard();
		int starW = GameResources.ScreenGame_starOn.getWidth();
		iPosXStar2 = (GameResources.screenW - starW) >> 1;
		iPosXStar1 = iPosXStar2 - 2 * starW;
		iPosXStar3 = iPosXStar2 + 2 * starW;
		iPosYStar1 = (GameResources.screenH - GameResources.ScreenGame_starOn.getHeight()) >> 1;
		startLevel();
	}

	private static void startLevel() {
		LevelBoard.resetState();
		// The time value that Background.load returns for the level becomes the remaining time.
		GameResources.setRemainingTime(Background.load(Sound.currentLevel));
		LevelBoard.loadLevel(Sound.currentLevel);
		GameResources.lRounds = 0;
		GameResources.updateRoundText();
		// A fresh array drops the highlighted cells of the previous attempt.
		scanned = new boolean[Settings.rows][Settings.columns];
		restartRequested = false;
		MyApplication.paused = false;
		mode = 1;
	}

	/**
	 * The array is indexed [row][column], so callers pass the column first; render draws these
	 * cells with frame 2.
	 */
	public static void highlightCell(int column, int row) {
		scanned[row][column] = true;
	}

	public void updateScreen(long elapsed) {
		if (mode == 2 && !MyApplication.paused) {
			LevelBoard.update(elapsed);
			// With no piece picked, every update clears the highlights.
			if (LevelBoard.selectedIndex == -1) {
				scanned = new boolean[Settings.rows][Settings.columns];
			}
			// Completion is checked before restartRequested, so a level finished in the same
			// update is not reloaded.
			if (LevelBoard.complete) {
				stars = GameResources.getTimeLevel();
				GameResources.applyTimeLevel(stars);
				// The bonus starts its flight at the clock's position.
				GameResources.lAllTimeCounter = 0;
				GameResources.setPosition(GameResources.timeX, GameResources.timeY);
				bonusVisible = true;
				mode = 3;
			} else if (restartRequested) {
				startLevel();
			}
		} else if (mode == 3 && GameResources.updateTimer(elapsed) == -1) {
			finishLevel();
		}
	}

	// keeps the stars, unlocks the next level, saves the profile and returns to the level menu
	private static void finishLevel() {
		bonusVisible = false;
		int level = Sound.currentLevel;
		// levelStars is indexed from 0 while levels start at 1, and only a better result is
		// stored.
		if (stars > Sound.levelStars[level - 1]) {
			Sound.levelStars[level - 1] = stars;
		}
		// For example, finishing level 1 with 3 stars sets levelStars[0] to 3, turns levelStars[1]
		// from -1 into 0 and makes level 2 current; after the last level, neither currentLevel nor
		// the level-menu request changes.
		if (level < Sound.levelStars.length) {
			if (Sound.levelStars[level] == -1) {
				Sound.levelStars[level] = 0;
			}
			Sound.currentLevel = level + 1;
			ScreenMenu.levelSelectRequested = true;
		}
		Sound.firstRun = false;
		Sound.save();
		leave();
	}

	/**
	 * LoadingScreen builds the new ScreenMenu on its next update, so the menu is made after this
	 * screen is dropped.
	 */
	private static void leave() {
		GameResources.releaseCommonGameResources();
		MyApplication.paused = false;
		mode = 0;
		MyApplication.gameScreen = null;
		MyApplication.loadingScreen = new LoadingScreen();
		MyApplication.currentScreen = MyApplication.loadingScreen;
	}

	// a soft key or game button pauses the play; paused, the left one resumes, the right one leaves
	private static void softKey(boolean left) {
		// Whichever soft key or button is used, the first press only pauses.
		if (!MyApplication.paused) {
			MyApplication.paused = true;
		} else if (left) {
			MyApplication.paused = false;
		} else {
			ScreenMenu.levelSelectRequested = true;
			leave();
		}
	}

	public void keyPressed(GameEvent event) {
		// The key that ends the help formation is not passed to the board.
		if (mode == 1) {
			mode = 2;
		} else if (mode == 2) {
			// Soft keys are handled while paused, and other keys only while playing.
			if (event.keyCode == KeyInput.softKeyLeft || event.keyCode == KeyInput.softKeyRight) {
				softKey(event.keyCode == KeyInput.softKeyLeft);
			} else if (!MyApplication.paused) {
				LevelBoard.onKeyPressed(event);
			}
		}
	}

	public void keyReleased(GameEvent event) {
		if (mode == 2) {
			// Unlike presses, releases reach the board in mode 2 whether paused or not.
			LevelBoard.onKeyReleased(event);
		}
	}

	public void pointerPressed(int x, int y) {
		if (mode == 1) {
			mode = 2;
		} else if (mode == 2) {
			// The left button is tested first, so softKey gets false only for the right one.
			boolean left = GameResources.isLeftButtonPressed(x, y, 0);
			if (left || GameResources.isRightButtonPressed(x, y)) {
				softKey(left);
			} else if (!MyApplication.paused) {
				// A tap picks the piece under it, and pointerReleased drags it to the release
				// point.
				LevelBoard.selectAt(x, y);
			}
		}
	}

	public void pointerReleased(int x, int y) {
		if (mode == 2 && !MyApplication.paused) {
			LevelBoard.dragTo(x, y);
		}
	}

	public void pointerDragged(int y) {
	}

	public void onPause() {
		// Only play is paused here; onResume leaves the pause on, so the left soft key or button
		// must resume it.
		if (mode == 2) {
			MyApplication.paused = true;
		}
	}

	public void onResume() {
	}

	public void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameResources.screenW, GameResources.screenH);
		// The help formation screen shows only the formation, its ropes and the left button.
		if (mode == 1) {
			LevelBoard.draw(g);
			drawRopes(g);
			GameResources.drawLeftButton(g, 6);
			return;
		}
		for (int r = 0; r < Settings.rows; r++) {
			for (int c = 0; c < Settings.columns; c++) {
				// A blocked cell is drawn with frame 1 even if it was scanned.
				GameResources.drawSpriteFrame(g, GameResources.tileImages, Background.isBlocked(r, c) ? 1 : scanned[r][c] ? 2 : 0,
						Background.posX + c * GameResources.tileWidth, Background.posY + r * GameResources.tileHeight);
			}
		}
		LevelBoard.drawAreas(g);
		if (mode == 3) {
			GameImage bg = GameResources.ScreenGame_bg;
			bg.draw(g, (GameResources.screenW - bg.getWidth()) >> 1, (GameResources.screenH - bg.getHeight()) >> 1);
			for (int i = 0; i < stars; i++) {
				GameResources.ScreenGame_starOn.draw(g, i == 0 ? iPosXStar1 : i == 1 ? iPosXStar2 : iPosXStar3, iPosYStar1);
			}
		}
		GameResources.drawHud(g);
		// The pause overlay is drawn last, over the HUD and the board.
		if (MyApplication.paused) {
			GameResources.drawDarkBackground(g);
			String title = TextUtil.getText(5);
			TextUtil.drawText(g, (GameResources.screenW - TextUtil.getTextWidth(title)) >> 1, GameResources.screenH >> 1, title);
			GameResources.drawLeftButton(g, 6);
			GameResources.drawRightButton(g, 10);
		}
	}

	// the ropes between neighbours of the help formation
	private static void drawRopes(Graphics g) {
		// The formation is centred using LevelBoard's own size, not Settings.
		int x0 = (GameResources.screenW - GameResources.tileWidth * LevelBoard.columns) >> 1;
		int y0 = (GameResources.screenH - GameResources.tileHeight * LevelBoard.rows) >> 1;
		// One slot for each of the eight neighbouring cells.
		boolean[] ropes = new boolean[8];
		Piece[] pieces = LevelBoard.pieces;
		// The pieces array is filled from the front, and the first null ends it.
		for (int i = 0; i < pieces.length && pieces[i] != null; i++) {
			for (int d = 0; d < 8; d++) {
				ropes[d] = false;
			}
			for (int j = 0; j < pieces.length && pieces[j] != null; j++) {
				// Shifting dx and dy by 1 maps neighbours to 0..2, and k = dy * 3 + dx numbers the
				// 3x3 block; k == 4 is the piece's own cell, and slots above it move down by one,
				// so a piece to the right (dx 2, dy 1, k 5) fills slot 4.
				int dx = pieces[j].getColumn() - pieces[i].getColumn() + 1;
				int dy = pieces[j].getRow() - pieces[i].getRow() + 1;
				int k = dy * 3 + dx;
				if (dx >= 0 && dx <= 2 && dy >= 0 && dy <= 2 && k != 4) {
					ropes[k < 4 ? k : k - 1] = true;
				}
			}
			GameResources.drawRopes(g, x0 + pieces[i].getColumn() * GameResources.tileWidth, y0 + pieces[i].getRow() * GameResources.tileHeight, ropes);
		}
	}
}
