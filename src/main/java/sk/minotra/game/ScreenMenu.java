/*
 * Runs the game's menu front end as a small mode machine: loading, main menu, about, instructions,
 * level selection and exit confirmation. Key, pointer and menu callbacks store the target in
 * nextMode and call Input.requestModeChange, and advance copies nextMode into mode and rebuilds
 * the Menu items for it. updateScreen does the timed work of each mode: loading resources,
 * inertial scrolling of the instructions and the long press on a level. render and renderMenuItem
 * draw whichever mode is current. Most layout and scroll values are static fields, written once by
 * advance or prepareSetLevel and read later by the render and input methods, and choosing a
 * playable level ends in startGame, which installs a new GameScreen.
 */
package sk.minotra.game;

import app.core.GameCanvas;
import app.debug.DebugLog;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import app.input.GameEvent;
import app.input.KeyInput;

/**
 * Acts as key, pointer and menu-action listener and as the per-frame handler for the menu screen;
 * the Menu singleton calls back into renderMenuItem and activateMenuItem.
 */
public final class ScreenMenu implements EventListener, PointerListener, ActionListener, Lifecycle {
	
	/**
	 * Values of mode; startGame sets mode to 0, which matches none of them, so every mode switch
	 * falls to its default branch afterwards.
	 */
	private static final int MODE_LOADING = 1;
	private static final int MODE_MAIN_MENU = 2;
	private static final int MODE_ABOUT = 3;
	private static final int MODE_INSTRUCTIONS = 4;
	private static final int MODE_CREDITS = 5;
	private static final int MODE_CONTINUE = 6;
	private static final int MODE_SET_LEVEL = 7;
	private static final int MODE_EXIT = 9;

	// index of first item in the main menu
	private static final int CONTINUE_ITEM_ID = 0;
	/**
	 * Main menu item indexes assigned by prepareMainMenu (0 to 3); activateMainMenuItem compares
	 * the activated index against them.
	 */
	private int continueItem;

	// indexes of the other main menu items
	private int instructionsItem;
	private int soundItem;
	private int aboutItem;

	/**
	 * Static, so it is shared by every instance; the constructor resets it to MODE_LOADING.
	 */
	private static int mode;
	private Menu menu = null;
	private MyApplication app = null;

	// used for instructions paint
	private static int textOffsetY;
	/**
	 * lineHeight is the font height plus TextUtil.lineGap, and textHeight is lineHeight times the
	 * number of wrapped instruction lines; both are set when the instructions mode is built.
	 */
	private static int lineHeight = 0;
	private static int textHeight = 0;

	/**
	 * Positions of the two instruction scroll arrows, which sit side by side on one baseline at
	 * the bottom of the panel.
	 */
	private static int scrollUpY;
	private static int scrollLeftX;
	private static int scrollDownY;
	private static int midX;

	/**
	 * True only until the first load, so later loads (returning from a game) repaint the screen
	 * before resources are loaded again.
	 */
	private static boolean firstLoad = true;

	/**
	 * Target mode; it must be set before Input.requestModeChange, because advance reads it, and
	 * the MODE_CONTINUE key handler copies it straight into mode.
	 */
	private int nextMode;

	private KeyInput keyState; // keys state support
	/**
	 * pointerPressed fills in this single event with a soft-key code and passes it to keyPressed,
	 * so taps on the on-screen soft buttons go through the same code as real keys.
	 */
	private GameEvent keyEvent; // helper object to force key event handling

	// instructions text scrolling
	private static int contentHeight;
	/**
	 * Height of the visible instruction area, TilesRows minus 4 tile rows; when contentHeight is
	 * smaller the text fits and scrolling and arrows are skipped.
	 */
	private static int viewHeight;
	/**
	 * 0 shows the top of the text; negative values move the text up, down to -(contentHeight -
	 * viewHeight) at the bottom.
	 */
	private static int scrollPos = 0;  // text scroll position
	private static int lastPointerY = 0; 
	/**
	 * Signed pixels per update: positive moves the text down toward the top, negative moves it up.
	 * updateScreen pulls it toward 0 by scrollDecel each update.
	 */
	private static int scrollVelocity = 0;  // velocity of scrolling [pixels per state 'slice'] for touch screen
	private static int scrollDecel = 2;  // scroll deceleration after drag stopped

	/**
	 * When set, the next loading pass opens level selection instead of the main menu, then clears
	 * the flag.
	 */
	public static boolean levelSelectRequested = false;

	/**
	 * Range in pixels of the back-and-forth motion of the active item's icon; cursorBlinkOn tells
	 * whether it is currently moving back.
	 */
	private int cursorBlinkMax = 4; // how long should the cursor stay on screen
	private boolean cursorBlinkOn = false; // is blink callback enabled
	
	// SET LEVEL mode
	// time when it was pressed
	private static long pressTime = 0;
	/**
	 * pressTime is 0 when no level tap is armed and holds the tap time otherwise; longPressElapsed
	 * adds up updateScreen steps while a tap is armed, and at 300 it starts the level.
	 */
	private static long longPressElapsed = 0;
	
	// reserve place for levels in 3x10 grid  
	private static int[][][] levelPositions = null;
	/**
	 * Grid size set by prepareSetLevel: 3 columns by 10 rows hold all 30 levels, and three rows
	 * are visible at a time. levelPositions[row][column] holds the cell's {x, y}.
	 */
	private static int levelColumns;
	private static int levelRows;

	/**
	 * Offset from a cell's top to its level number, derived from the cell and font heights in
	 * prepareSetLevel.
	 */
	private static int numberOffsetY;

	/**
	 * Star x offsets within a cell and their shared y offset, filled by prepareSetLevel.
	 */
	private static int star1X;
	private static int starY;
	private static int star2X;
	private static int star3X;
	
	/**
	 * Offset that centres the lock image in a cell.
	 */
	private static int lockX;
	private static int lockY;

	// active level to play
	public static int activeLevel;
	
	// height of the visible level panel and shift of the level grid
	private static int panelHeight;
	/**
	 * levelShift is 0 or a negative multiple of levelRowShift and is added to every cell's y when
	 * drawing, so one page of rows is brought into the panel.
	 */
	private static int levelShift;
	private static int levelRowShift;
	
	/**
	 * Arrow image x, centred on screen, and the y of the up and down page arrows in level
	 * selection.
	 */
	private static int arrowLeft;
	private static int upArrowY; 
	private static int downArrowY;


	/**
	 * Only caches the application, key state and a reusable event; resources and the Menu are set
	 * up by the first updateScreen in MODE_LOADING, so menu stays null until then.
	 */
	public ScreenMenu() {
		DebugLog.enter(0, "ScreenMenu", "ScreenMenu()");
		app = MyApplication.getInstance();
		mode = MODE_LOADING;
		// cache reference to key states
		keyState = GameCanvas.getInstance().getScreen().getKeyInput();
		keyEvent = new GameEvent();

		DebugLog.leave(0, "ScreenMenu", "ScreenMenu()");
	}

	// CHANGE MODE --------------------------------------------------------------
	public final void advance() {
		// mode holds the new value before the items are built, because renderMenuItem chooses how
		// to draw an item from mode.
		mode = nextMode;

		// handle change properly
		switch (nextMode) {
		case MODE_MAIN_MENU:
			prepareMainMenu();
			break;
		case MODE_ABOUT:
			menu.clear();

			// layoutTable runs before menuImageX and menuImageY are read for the single
			// BACK-position item.
			GameResources.layoutTable();
			
			int itemWidth = GameResources.menuImage.getWidth();
			int itemHeight = GameResources.menuImage.getHeight();
			// About has a single item; renderMenuItem draws the panel, the button, the info image
			// and the version text around it.
			menu.addItem(new MenuItem(TextUtil.getText(6), GameResources.menuImageX, GameResources.menuImageY, itemWidth, itemHeight));
			Input.begin(this);
			break;
		case MODE_INSTRUCTIONS:
			DebugLog.enter(100, "ScreenGame", "prepareInstructions()");
			// BACK
			menu.clear();

			itemWidth = GameResources.menuImage.getWidth();
			itemHeight = GameResources.menuImage.getHeight();
			GameResources.layoutTable();
			menu.addItem(new MenuItem(
					TextUtil.getText(3),
					GameResources.menuImageX, GameResources.menuImageY, itemWidth, itemHeight));

			// Entering instructions always starts at the top of the text, in both key and pointer
			// mode.
			textOffsetY = 0;
			scrollPos = 0;
			int panelWidth = GameResources.panelTiles.getWidth() * GameResources.TilesColumns;
			int bottom = GameResources.panelTiles.getHeight() * GameResources.TilesRows;
			// Four tile rows are left out of the view height for the button and arrow area. For
			// example, 10 rows of 24-pixel tiles give 144 pixels of text.
			viewHeight = GameResources.panelTiles.getHeight() * (GameResources.TilesRows - 4);
			
			// arrows to scroll instruction, both placed side by side at the bottom of the panel
			scrollUpY = scrollDownY = GameResources.Tiles_YOffset + bottom - (GameResources.scrollArrows.getHeight() >> 1);
			// The up arrow sits one arrow width left of midX and the down arrow starts at midX, so
			// the pair meets at the centre; screenW 240 and arrow width 20 give x = 100 and x =
			// 120.
			midX = GameResources.screenW >> 1;
			scrollLeftX = midX - GameResources.scrollArrows.getWidth();

			// create instruction text
			String sFullInstructions = TextUtil.getInstructionText(1) + "\n\n"
					+ TextUtil.getInstructionText(2) + "\n\n"
					+ TextUtil.getInstructionText(3);
			// Lines are wrapped to the panel width minus one tile, which keeps a margin inside the
			// panel.
			GameResources.setTextLines(sFullInstructions, panelWidth - GameResources.panelTiles.getWidth());
			lineHeight = TextUtil.getFontHeight() + TextUtil.lineGap;
			// contentHeight equals textHeight; the pointer path compares it with viewHeight and
			// the key path compares textHeight with the same expression.
			textHeight = lineHeight * GameResources.texts.size();
			contentHeight = textHeight;
			Input.begin(this);
			DebugLog.leave(100, "ScreenGame", "prepareInstructions()");
			break;
		case MODE_SET_LEVEL:
			prepareSetLevel();
			// prepareSetLevel adds exactly one item, which draws the whole level grid, so it is
			// made the selected one.
			menu.selectedIndex = 0;
			break;
		case MODE_EXIT:
			menu.clear();

			String exitText = TextUtil.getText(4);
			int textW = TextUtil.getTextWidth(exitText);
			int textH = TextUtil.getFontHeight();
			// Subtraction binds tighter than >>, so this is (bottomButtonY - textH) / 2; with
			// bottomButtonY 300 and textH 20 the text is at y 140. The x is centred the same way.
			int itemY = GameResources.bottomButtonY - textH >> 1;
			int itemX = GameResources.screenW - textW >> 1;
			menu.addItem(new MenuItem(exitText, itemX, itemY, textW, textH));

			Input.begin(this);
			break;
		default:
			break;
		}
	} // advance() -----

	public final void begin() {
	}

	public final void end() {
	}

	public final void loadResources() {
		app.repaintScreen();
	}

	// UPDATE SCREEN -----------------------------------------------------------
	public final void updateScreen(long steps) {
		switch (mode) {

		case MODE_LOADING:
			// The if below assigns: MyApplication.clearScreen becomes true on every load after the
			// first and triggers a repaint. It is set back to false once the menu is ready.
			DebugLog.enter(0, "ScreenMenu", "updateModeLoadingRes()");
			// force to clear screen if we're loading game again
			if (MyApplication.clearScreen = !firstLoad) {
				GameCanvas.getInstance().repaintScreen();
			}
			firstLoad = false;

			// Resources must be loaded and laid out before Menu.getInstance and prepareMainMenu,
			// which read image sizes and menu positions.
			GameResources.loadInitialResources();

			// get all values for the main menu
			GameResources.loadMenuResources();

			GameResources.layoutTable();

			// set menu here
			menu = Menu.getInstance();
			// Registering this object lets the Menu call renderMenuItem and activateMenuItem.
			menu.setPointerListener(this);
			menu.setActionListener(this);
			
			// go to main menu mode after resources load
			prepareMainMenu();

			// start play music checking
			if (Sound.soundOn) {
				// Music is stopped before play, so it restarts from the start on each load.
				MyApplication.music.stop();
				MyApplication.music.play(0, -1);
			}

			MyApplication.clearScreen = false;
			app.repaintScreen();

			// need to select level
			if (levelSelectRequested) {
				// The main menu was already built above; prepareSetLevel clears it and builds the
				// level item instead.
				prepareSetLevel();
				levelSelectRequested = false;
				mode = ScreenMenu.MODE_SET_LEVEL;
				break;
			}
			else if (ScreenMenu.activeLevel == 30) {
				// select the first level without three stars
				for (int i = 0; i < Sound.levelStars.length; i++) {
					// Picks the first level with fewer than three stars. If every level has three
					// stars, currentLevel stays as it was, and prepareSetLevel copies currentLevel
					// into activeLevel.
					if (Sound.levelStars[i] < 3) {
						Sound.currentLevel = i + 1;
						break;
					}
				}

				prepareSetLevel();
				mode = MODE_SET_LEVEL;
			} else {
				// go to the menu
				mode = MODE_MAIN_MENU;
			}

			DebugLog.leave(0, "ScreenMenu", "updateModeLoadingRes()");
			break;
		
		case MODE_INSTRUCTIONS:
			// Key devices scroll while a key is held, on every update; pointer devices use the
			// velocity left behind by pointerDragged.
			if (!GameResources.hasPointer) {
				// up keys
				if (keyState.isHeld(Canvas.KEY_NUM2) || keyState.isHeld(Canvas.UP) || keyState.isHeld(116) || keyState.isHeld(101)) {
					textOffsetY -= TextUtil.getFontHeight() >> 1;
					if (textOffsetY < 0)
						textOffsetY = 0;
				}
				// down keys
				else if (keyState.isHeld(Canvas.KEY_NUM8) || keyState.isHeld(Canvas.DOWN) || keyState.isHeld(120) || keyState.isHeld(98)) {
					// we can scroll so far to display all the lines
					int maxTextOffsetY = textHeight - GameResources.panelTiles.getHeight() * (GameResources.TilesRows - 4);
					// The greatest offset shows the last line at the bottom of the view;
					// textHeight 400 and view 300 give 100. Zero or less means the text fits and
					// the keys do nothing.
					if (maxTextOffsetY > 0) {
						textOffsetY += lineHeight >> 1;
						if (textOffsetY > maxTextOffsetY)
							textOffsetY = maxTextOffsetY;
					}
				}
			} else {
				// Negative means the text fits, and the velocity is then ignored.
				int hiddenHeight = contentHeight - viewHeight;
				if (hiddenHeight >= 0) {
					// support for touch screen
					if (scrollVelocity > 0) { // positive scroll speed (scrolling down)
						// Example: velocity 7 moves the text 7 pixels, then 5, 3 and 1, and then
						// stops, because 1 - 2 is clamped to 0. Going past the top (scrollPos > 0)
						// clamps and stops it at once.
						scrollPos += scrollVelocity;

						// decelerate - decrease scrolling speed up to 0
						scrollVelocity -= scrollDecel;
						if (scrollVelocity < 0)
							scrollVelocity = 0;
						if (scrollPos > 0) {
							scrollPos = 0;
							scrollVelocity = 0;
						}
					}
					else if (scrollVelocity < 0) { // negative scroll speed (scrolling up)
						// The same deceleration in the other direction, clamped at the bottom
						// limit -(contentHeight - viewHeight).
						scrollPos += scrollVelocity;

						// decelerate - decrease scrolling speed up to 0
						scrollVelocity += scrollDecel;
						if (scrollVelocity > 0)
							scrollVelocity = 0;

						if (scrollPos < -(contentHeight - viewHeight)) {
							scrollPos = -(contentHeight - viewHeight);
							scrollVelocity = 0;
						}
					}
				}
			}
			
			// Repaints on every update, so held-key and inertial scrolling are drawn at once.
			app.repaintScreen();
			break;
		
		case MODE_SET_LEVEL:
			// Only a tap on a cell arms pressTime. After 300 accumulated steps an unlocked level
			// starts even though the pointer is still down, and a locked one just restarts the
			// count.
			if (pressTime != 0) {
				longPressElapsed += steps;
				if (longPressElapsed >= 300) {
					longPressElapsed = 0;
					// is it already played level?
					if (Sound.levelStars[ScreenMenu.activeLevel - 1] != -1) {
						// call game
						Sound.currentLevel = ScreenMenu.activeLevel;
						ScreenMenu.startGame();
					}
				}
			}
			break;
		default:
			break;
		}
		
		// Runs in every mode, including after startGame; a running transition (Input.state not 0)
		// or a Menu that reports a change both cause an input update and a repaint.
		if (Input.state != 0 || menu.update()) {
			Input.update();
			app.repaintScreen();
		}
	} // updateScreen() --------

	private void prepareMainMenu() {
		menu.clear();
		
		// align menu items vertically
		int gap = 15; // space between items
		// All four items share the size of menuImage and are centred horizontally.
		int itemWidth = GameResources.menuImage.getWidth();
		int itemHeight = GameResources.menuImage.getHeight();

		// get center X position
		int centerX = GameResources.screenW - itemWidth >> 1;
		// smaller gap on narrow screens
		int resizeGap = gap;
		// Narrow screens get tighter spacing: up to 128 pixels wide use 1, up to 176 use 10, wider
		// screens use 15.
		if (GameResources.screenW <= 128) {
			resizeGap = 1;
		} else if (GameResources.screenW <= 176) {
			resizeGap = 10;
		}
		// upperStartY is the Y position of the first of 4 vertically centered menu items
		int upperStartY = (GameResources.bottomButtonY - 4 * (itemHeight + resizeGap)) / 2;
	
		// Example: bottomButtonY 280, itemHeight 40 and gap 15 give a first y of (280 - 220) / 2 =
		// 30 and items at 30, 85, 140 and 195.
		menu.addItem(new MenuItem(TextUtil.getText(2), centerX, upperStartY, itemWidth, itemHeight));

		upperStartY += itemHeight + resizeGap;
		// The index fields follow the order of addItem: 0 continue, 1 instructions, 2 about, 3
		// sound.
		continueItem = CONTINUE_ITEM_ID;
		menu.addItem(new MenuItem(TextUtil.getText(3), centerX, upperStartY, itemWidth, itemHeight));

		upperStartY += itemHeight + resizeGap;
		instructionsItem = 1;
		menu.addItem(new MenuItem(TextUtil.getText(6), centerX, upperStartY, itemWidth, itemHeight));

		upperStartY += itemHeight + resizeGap;
		aboutItem = 2;
		if (!Sound.soundOn) {
			// The sound label is text 28 plus text 29 when off or text 30 when on;
			// activateMainMenuItem rewrites it with the same ids when toggled.
			menu.addItem(new MenuItem(TextUtil.getText(28) + TextUtil.getText(29), centerX, upperStartY, itemWidth, itemHeight));
		} else {
			menu.addItem(new MenuItem(TextUtil.getText(28) + TextUtil.getText(30), centerX, upperStartY, itemWidth, itemHeight));
		}
		soundItem = 3;
	
		Input.begin(this);
	}
	
	// ------------------------------------------------------------------------
	
	private static void printSelectedSetMenuXY() {
		DebugLog.enter(100, "ScreenMenu", "printSelectedSetMenuXY()");
		// Writes the computed level cell positions to standard output, one grid row per line as
		// [x,y] pairs.
		for (int j = 0; j < levelRows; j++) {
			for (int i = 0; i < levelColumns; i++) {
				System.out.print("[");
				System.out.print(levelPositions[j][i][0]);
				System.out.print(",");
				System.out.print(levelPositions[j][i][1]);			
				System.out.print("]  ");				
			}
			System.out.print("\n");
		}		

		System.out.print("\n");
		DebugLog.leave(100, "ScreenMenu", "printSelectedSetMenuXY()");
	}
	
	
	private void prepareSetLevel() {

		menu.clear();
		// Input mode 16 is used only for level selection.
		menu.setInputMode(16);
		
		// Each level cell is a 3 by 3 block of panel tiles.
		int width = GameResources.panelTiles.getWidth() * 3;
		int height = GameResources.panelTiles.getHeight() * 3;
		
		// These screen-derived counts are overwritten just below by a fixed 3 by 3 visible grid.
		levelColumns = GameResources.screenW / width - 1;
		levelRows = GameResources.bottomButtonY / height - 1;
		
		// We have space between images and also space before the first and space after last picture
		// x = pixel width for spaces and y = number of pictures
		// x + y*w = W --> x = W - y*w
		levelColumns = 3;
		levelRows = 3;
		
		// free space between levels in a table
		int freeSpaceX = (GameResources.screenW - ((width*levelColumns))) / (levelColumns + 3);
		// Six gaps per axis: two before the first cell, one between each pair and two after the
		// last. With screenW 240 and cell width 48, (240 - 144) / 6 = 16, and the columns start at
		// 32, 96 and 160.
		int freeSpaceY = (GameResources.bottomButtonY - ((height*levelRows))) / (levelRows + 3);
		
		int spaceX = freeSpaceX ;
		int spaceY = freeSpaceY ;
		// The first cell starts two gaps in from the screen edge.
		int offsetX = freeSpaceX + freeSpaceX;
		int offsetY = freeSpaceY + freeSpaceY;
		
		// we're counting X and Y position of all levels in the grid of 3x10
		int levelsTotal = 10;
		
		// The array holds all 10 rows; rows 3 and up lie below the panel until levelShift moves
		// them into view.
		levelRows = levelsTotal;
		
		levelPositions = new int[levelsTotal][levelColumns][2];
		for (int j = 0; j < levelRows; j++) {
			// Example: bottomButtonY 280 and cell height 48 give spaceY 22 and rows at 44, 114,
			// 184, 254 and so on.
			int levelY = offsetY + j * (height + spaceY);
			for (int i = 0; i < levelColumns; i++) {
			
				int levelX = offsetX + i * (width + spaceX);
				
				levelPositions[j][i][0] = levelX;
				levelPositions[j][i][1] = levelY;
			}
			// This writes the same value offsetY already had, so every row keeps the same top
			// margin.
			offsetY = spaceY << 1;
		}

		int textH = TextUtil.getFontHeight();

		// calculate by margins top and bottom
		int leftoverH = (height - textH - GameResources.ScreenLevels_starOn.getHeight()) / 5;
		// The cell's free height is split into fifths: two above the number, one between number
		// and stars, two below. Height 48, text 14 and star 14 give 4, so the number is at 8 and
		// the stars at 26.
		numberOffsetY = leftoverH << 1;

		// center text and stars in between top and bottom margin 
		starY = (leftoverH * 3) + textH;
		
		// divide free space to left and right margin and two middle margins
		int starMidPos = (width - (3*GameResources.ScreenLevels_starOn.getWidth())) / 6;
		
		// m = (width - 3 * starWidth) / 6 places the stars at 3m, 4m + w and 5m + 2w; width 48 and
		// star width 12 give m = 2 and x offsets 6, 20 and 34.
		star1X = starMidPos * 3;
		star2X = (starMidPos << 2) + GameResources.ScreenLevels_starOn.getWidth();
		star3X = starMidPos * 5 + (GameResources.ScreenLevels_starOn.getWidth() << 1);
		
		// place lock in center of the level cell
		lockY = (height - GameResources.ScreenLevels_lock.getHeight()) >> 1;
		// Centres the lock image in the cell.
		lockX = (width - GameResources.ScreenLevels_lock.getWidth()) >> 1;
		
		// set active level
		activeLevel = Sound.currentLevel;

		// shift up, shift down arrows
		panelHeight = (3 * height) + (spaceY << 1);
		// panelHeight covers three rows plus their two gaps; adding one more gap gives the page
		// step. In the example, 144 + 44 + 22 = 210, which moves row 3 (y 254) up to row 0's y of
		// 44.
		levelRowShift = panelHeight + spaceY;

		int maxLevelId = 9;
		// The arrow image is centred horizontally; the up arrow is centred in the top margin of
		// two gaps, and the down arrow sits the same distance below the third visible row.
		arrowLeft = (GameResources.screenW - GameResources.ScreenLevels_images.getWidth()) >> 1;
		upArrowY = ((spaceY << 1) - GameResources.ScreenLevels_images.getHeight()) >> 1;
		downArrowY = levelPositions[2][0][1] + height + upArrowY;

		// updated level shift
		levelShift = 0;
		// Opens on the page that holds activeLevel: levels 1 to 9 need no shift, 10 to 18 one
		// page, 19 to 27 two and 28 to 30 three.
		if (ScreenMenu.activeLevel > maxLevelId)
			levelShift -= levelRowShift;
		if (ScreenMenu.activeLevel > (maxLevelId + maxLevelId))
			levelShift -= levelRowShift;
		if (ScreenMenu.activeLevel > (maxLevelId + maxLevelId + maxLevelId))
			levelShift -= levelRowShift;
		
		DebugLog.debug(100, "ScreenMenu", "iLevelShift:" + levelShift
				+ " iLevelActive:" + ScreenMenu.activeLevel);
		
		printSelectedSetMenuXY();
		if (GameResources.hasPointer) {
			// Clears any armed tap left from earlier, so a long press cannot carry over.
			pressTime = 0;
		}
		int textPosY = levelPositions[2][0][1] + numberOffsetY;
		int textPosX = levelPositions[2][0][0];
		
		// A single item placed at the third row's number position stands for the whole grid;
		// renderMenuItem draws every level when it is active, and its y sets the slide-in
		// distance.
		menu.addItem(new MenuItem("1", textPosX, textPosY, width, height));
		
		Input.begin(this);
	}

	// RENDER --------------------------------------------------------------
	public final void render(Graphics g) {
		// Each mode draws the background first and then the menu items, which call renderMenuItem,
		// and then the soft buttons; the loading, continue and credits modes draw nothing here.
		switch (mode) {
		case MODE_MAIN_MENU:
			renderBackground(g);
			
			// render menu with all items
			menu.render(g);
			
			GameResources.drawRightButton(g, 2);
			break;
		case MODE_ABOUT:
			renderBackground(g);
			menu.render(g);
			GameResources.drawRightButton(g, 10);
			break;
		case MODE_INSTRUCTIONS:
			renderBackground(g);
			menu.render(g);
			GameResources.drawRightButton(g, 10);
			break;
		case MODE_SET_LEVEL:
			renderBackground(g);
			menu.render(g);
			
			// up and down arrows
			if (levelShift != 0) {
				// The up arrow is the down-arrow frame flipped, shown only when the grid is
				// shifted; the flip is turned off again so later draws of the image are upright.
				GameResources.ScreenLevels_images.setFlipY(true);
				GameResources.drawSpriteFrame(g, GameResources.ScreenLevels_images, 0, arrowLeft, upArrowY);
				GameResources.ScreenLevels_images.setFlipY(false);
			}
			// Levels 28 to 30 form the last page, so no down arrow is drawn there.
			if (ScreenMenu.activeLevel <= 27)
				GameResources.drawSpriteFrame(g, GameResources.ScreenLevels_images, 0, arrowLeft, downArrowY);
			
			GameResources.drawRightButton(g, 10);
			// Pointer devices start a level by tapping it, so the left soft button is only drawn
			// for key devices.
			if (!GameResources.hasPointer)
				GameResources.drawLeftButton(g, 6);
			break;

		case MODE_EXIT:
			renderBackground(g);
			menu.render(g);
			
			GameResources.drawLeftButton(g, 8);
			GameResources.drawRightButton(g, 9);
			break;
		default:
			break;
		}
	}
	
	private static void renderBackground(Graphics g) {
		// Fills the whole screen with one solid colour before the menu background image is drawn
		// over it.
		g.setColor(373480);
		g.fillRect(0, 0, GameResources.screenW, GameResources.screenH);
		GameResources.drawMenuBackground(g);
	}

	private static void renderLevels(Graphics g, int offsetY) {
		
		// clip to the level panel
		g.setClip(levelPositions[0][0][0],
				levelPositions[0][0][1], GameResources.screenW, panelHeight);

		// The caller's offset (non-zero during a transition) and the page shift move all 30 cells,
		// and the clip keeps only the visible page.
		offsetY += levelShift;

		for (int j = 0; j < levelRows; j++) {
			for (int i = 0; i < levelColumns; i++) {
				// Level ids are 1-based and row-major: row 2, column 1 is level 8.
				int levelId = (j * levelColumns) + i + 1;
				// currently selected level is lighter
				if (ScreenMenu.activeLevel == levelId && !GameResources.hasPointer)
					GameResources.drawSpriteGrid(g, GameResources.activePanelTiles,
							levelPositions[j][i][0],
							levelPositions[j][i][1] + offsetY,
							3, 3);
				else
					GameResources.drawSpriteGrid(g, GameResources.panelTiles,
							levelPositions[j][i][0],
							levelPositions[j][i][1] + offsetY,
							3, 3);

				// is this level unlocked? can we display level name?
				if (Sound.levelStars[levelId - 1] != -1) {
					// set level number
					String iLevelId = Integer.toString(levelId);
					// The number is centred in the 3-tile cell width; only unlocked levels (star
					// value not -1) show a number.
					int sTextX = levelPositions[j][i][0]
							+ ((GameResources.panelTiles.getWidth() * 3) - TextUtil
									.getTextWidth(iLevelId) >> 1);
					TextUtil.drawText(g, sTextX, levelPositions[j][i][1]
							+ numberOffsetY + offsetY, iLevelId);
				}

				// display stars or lock
				switch (Sound.levelStars[levelId - 1]) {
				// -1 draws the lock. Values 3, 2 and 1 fall through on purpose, so 3 draws all
				// three stars, 2 the middle and left ones and 1 only the left one; 0 draws
				// nothing.
				case -1:
					GameResources.ScreenLevels_lock.draw(g, levelPositions[j][i][0]+lockX,
							levelPositions[j][i][1] + lockY + offsetY);
					break;
				case 3:
					GameResources.ScreenLevels_starOn.draw(g, levelPositions[j][i][0]+star3X,
							levelPositions[j][i][1] + starY + offsetY);
				case 2:
					GameResources.ScreenLevels_starOn.draw(g, levelPositions[j][i][0]+star2X,
							levelPositions[j][i][1] + starY + offsetY);
				case 1:
					GameResources.ScreenLevels_starOn.draw(g, levelPositions[j][i][0]+star1X,
							levelPositions[j][i][1] + starY + offsetY);
					break;
				default:
					break;
				}
			}
		}
		g.setClip(0, 0, GameResources.screenW, GameResources.screenH);
	}

	public final void renderMenuItem(Graphics g, MenuItem item, boolean isActive) {

		// if we want to render custom selected set setup menu
		if (mode == MODE_SET_LEVEL) {
			DebugLog.debug(100, "ScreenMenu", "renderSelectSetMenuItem");
			// Only the active item draws the grid. While a transition runs it is drawn only when
			// animateTransitions is on, offset from -item.getY() toward 0 as the interpolated
			// value grows to item.getY().
			if (isActive) {
				if (Input.state != 0) {
					// draw animation on the selected level
					if (GameResources.animateTransitions)
						renderLevels(g,
								-item.getY()
										+ MathUtil.interpolate(Input.time,
												Input.duration, item.getY()));
				} else {
					DebugLog.debug(100, "ScreenMenu", "paint levels");
					renderLevels(g, 0);
				}
			}
		}
		else if (mode == MODE_INSTRUCTIONS || mode == MODE_ABOUT || mode == MODE_CREDITS) {
			// xStart, yStart - defines a point, where we should 'start' rendering from
			int yDiff = 0, xDiff = 0;
			// for y scrolling of the window
			int divider = 5;
			// During a transition these panels slide by their full height plus 5 pixels.
			int yDelta = GameResources.TilesRows * GameResources.panelTiles.getHeight() + divider;

			if (GameResources.animateTransitions) {
				if (Input.state != 0)
					yDiff = -yDelta + MathUtil.interpolate(Input.time, Input.duration, yDelta);
			}
			
			// The big panel is drawn only for the item with id 0, so a mode with one such item
			// draws it once.
			if (item.id == CONTINUE_ITEM_ID)
				GameResources.drawSpriteGrid(g, GameResources.panelTiles, xDiff
						+ GameResources.Tiles_XOffset, yDiff + GameResources.Tiles_YOffset,
						GameResources.TilesColumns, GameResources.TilesRows);
			
			// Because of precedence, tx and ty are (size - text size) / 2 and centre the label in
			// the item.
			int tx = item.width - TextUtil
					.getTextWidth(item.text) >> 1;
			int ty = item.height - TextUtil.getFontHeight() >> 1;
			GameResources.drawSpriteGrid(g, GameResources.activePanelTiles, GameResources.menuImageX, yDiff
					+ GameResources.menuImageY, GameResources.buttonColumns, GameResources.buttonRows);
			if (item.id == CONTINUE_ITEM_ID) {
				TextUtil.drawText(g, xDiff + item.x
						+ tx, yDiff + item.getY() + ty,
						item.text);
			}
			
			if (mode == MODE_INSTRUCTIONS) {
				
				int arrowH = GameResources.scrollArrows.getHeight() >> 1;
				int arrowHeight = GameResources.activePanelTiles.getHeight() * GameResources.buttonRows;
				int y = GameResources.TilesRows * GameResources.panelTiles.getHeight();
				// The text clip ends above the button and the arrow band, and it moves with the
				// transition offset.
				int viewPortY = y - arrowHeight - arrowH + yDiff;
				// clip window
				g.setClip(0, GameResources.listY, GameResources.screenW, viewPortY);
				
				// draw instruction
				int stringY;
				// Pointer mode adds scrollPos (0 or negative) and key mode subtracts textOffsetY
				// (0 or positive), so both move the text up as you scroll down.
				if (GameResources.hasPointer)
					stringY = (GameResources.listY + yDiff + scrollPos);
				else
					stringY = (GameResources.listY + yDiff - textOffsetY);
	
				int stringLX, stringLWidth;
				String stringL;
				for (int i = 0; i < GameResources.texts.size(); i++) {
	
					stringL = (String) GameResources.texts.elementAt(i);
					stringLWidth = TextUtil.getTextWidth(stringL);
					stringLX = (GameResources.screenW - stringLWidth) >> 1;
	
					// Each line is centred on its own, and GameResources.listX is left holding the
					// x of the last line drawn.
					GameResources.listX = stringLX;
					// Lines are skipped unless they fall strictly between the panel top and the
					// arrow band, on top of the clip.
					if (stringY > GameResources.Tiles_YOffset && stringY < y - arrowHeight - arrowH + yDiff)
						TextUtil.drawText(g, GameResources.listX, stringY, stringL);
						
					stringY += lineHeight;
				}
				
				// release clip
				g.setClip(0, 0, GameResources.screenW, GameResources.screenH);
				
				// continue arrows
				if (contentHeight - viewHeight < 0)
					return;
				
				// An arrow shows only when scrolling that way is still possible. When both show
				// they sit side by side at scrollLeftX and midX, and a lone arrow is centred.
				if (GameResources.hasPointer) {
					if (scrollPos != 0) {
						if (scrollPos != -(contentHeight-viewHeight)) {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows,
									0, scrollLeftX, scrollUpY + yDiff);
						} else {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows,
									0, (GameResources.screenW - GameResources.scrollArrows.getWidth()) >> 1,
									scrollUpY + yDiff);
						}
					}
					if (scrollPos != -(contentHeight-viewHeight)) {
						if (scrollPos != 0) {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows,
									1, midX, scrollDownY + yDiff);
						} else {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows, 1,
									(GameResources.screenW - GameResources.scrollArrows.getWidth()) >> 1,
									scrollDownY + yDiff);
						}
					}
				} else {
					if (textOffsetY != 0) {
						if (textOffsetY != textHeight - GameResources.panelTiles.getHeight() * (GameResources.TilesRows - 4)) {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows,
									0, scrollLeftX, scrollUpY + yDiff);
						} else {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows,
									0, (GameResources.screenW - GameResources.scrollArrows.getWidth()) >> 1,
									scrollUpY + yDiff);
						}
					}
					if (textOffsetY != textHeight - GameResources.panelTiles.getHeight() * (GameResources.TilesRows - 4)) {
						if (textOffsetY != 0) {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows,
									1, midX, scrollDownY + yDiff);
						} else {
							GameResources.drawSpriteFrame(g, GameResources.scrollArrows, 1,
									(GameResources.screenW - GameResources.scrollArrows.getWidth()) >> 1,
									scrollDownY + yDiff);
						}
					}
				}

			} else if (mode == MODE_ABOUT) {
				
				// The info image is centred above the bottom button row.
				GameResources.infoImage.draw(g,
						(GameResources.screenW - GameResources.infoImage.getWidth()) >> 1,
						((GameResources.bottomButtonY - GameResources.infoImage.getHeight()) >> 1)
								+ yDiff);
				
				// The version line ends two font heights above the panel's bottom edge.
				String versionS = "FARM RESCUE V 1.0.7";
				TextUtil.drawText(g, (GameResources.screenW - TextUtil
						.getTextWidth(versionS)) >> 1, GameResources.Tiles_YOffset
						+ (GameResources.TilesRows * GameResources.panelTiles.getHeight())
						- (TextUtil.getFontHeight() << 1) + yDiff, versionS);
			}
		}
		else {
			// offsetY is reset on every draw so an item keeps no slide offset after its transition
			// ends.
			item.offsetY = 0;
			
			if (GameResources.animateTransitions) {
				if (Input.state != 0)
					item.offsetY = -item.getY() + MathUtil.interpolate(Input.time, Input.duration, item.getY());
			}

			int blinkPos = 0;

			// move the icon of the current item back and forth
			if (isActive) {
				if (cursorBlinkOn) {
					// The icon offset rises from 0 toward cursorBlinkMax over a 10-unit span of
					// menu.blinkTimer and then comes back; each end flips cursorBlinkOn and
					// restarts the timer.
					blinkPos = cursorBlinkMax - MathUtil.interpolate(menu.blinkTimer, 10, cursorBlinkMax);
				} else
					blinkPos = MathUtil.interpolate(menu.blinkTimer, 10, cursorBlinkMax);
				
				if (blinkPos == cursorBlinkMax && !cursorBlinkOn) {
					cursorBlinkOn = true;
					menu.blinkTimer = 0;
				} else if (blinkPos == 0 && cursorBlinkOn) {
					cursorBlinkOn = false;
					menu.blinkTimer = 0;
				}
			}

			int tx = (item.width - TextUtil.getTextWidth(item.text)) / 2;
			int ty = item.height - TextUtil.getFontHeight() >> 1;
			// On pointer devices the icon stays still.
			if (GameResources.hasPointer) {
				blinkPos = 0;
			}
			if (mode == MODE_EXIT) {
				TextUtil.drawText(g, item.x + tx, item.getY() + ty,
						item.text);
			} else {
				
				// The highlighted tiles mark the key cursor, so pointer devices always get plain
				// tiles.
				if (!isActive || GameResources.hasPointer)
					GameResources.drawSpriteGrid(g, GameResources.panelTiles,
							item.x, item.getY(),
							GameResources.buttonColumns, GameResources.buttonRows);
				else {
					GameResources.drawSpriteGrid(g, GameResources.activePanelTiles,
							item.x, item.getY(),
							GameResources.buttonColumns, GameResources.buttonRows);
				}
				
				// Icon frame by item id: 0, 1 and 5 for the first three items, and 8 or 7 for
				// sound off or on.
				switch (item.id) {
				case 0:
					GameResources.drawSpriteFrame(g, GameResources.menuImages, 0,
							item.x + blinkPos + GameResources.iconOffsetX, item.getY()
							+ GameResources.iconOffsetY);
					break;
				case 1:
					GameResources.drawSpriteFrame(g, GameResources.menuImages, 1,
							item.x + blinkPos + GameResources.iconOffsetX, item.getY()
							+ GameResources.iconOffsetY);
					break;
				case 2:
					GameResources.drawSpriteFrame(g, GameResources.menuImages, 5,
							item.x + blinkPos + GameResources.iconOffsetX, item.getY()
							+ GameResources.iconOffsetY);
					break;
				case 3:
					if (!Sound.soundOn) {
						GameResources.drawSpriteFrame(g, GameResources.menuImages, 8,
								item.x + blinkPos + GameResources.iconOffsetX, item.getY()
								+ GameResources.iconOffsetY);
					} else {
						GameResources.drawSpriteFrame(g, GameResources.menuImages, 7,
								item.x + blinkPos + GameResources.iconOffsetX, item.getY()
								+ GameResources.iconOffsetY);
					}
					break;
					
				default:
					break;
				}

				// Menu labels are left-aligned at labelOffsetX after the icon, not centred like
				// the exit text.
				TextUtil.drawText(g,
						item.x + GameResources.labelOffsetX, item.getY()
						+ ty, item.text);
			}
		}

	}

	public final void keyPressed(GameEvent key) {
		DebugLog.info(100, "ScreenMenu", "iMode:" + mode);
		
		// Keys are ignored while a transition runs, so a second mode change cannot start in the
		// middle of one.
		if (Input.state != 0)
			return;

		switch (mode) {
		case MODE_MAIN_MENU:
			// Right soft key opens exit confirmation; every other key goes to the Menu for
			// selection.
			if (key.keyCode == KeyInput.softKeyRight) {
				nextMode = MODE_EXIT;
				Input.requestModeChange(this);
			} else {
				DebugLog.info(100, "ScreenMenu", "keyPressedMainMenu");
				menu.keyPressed(key);
			}
			break;
		case MODE_ABOUT: {
			if (key.keyCode == KeyInput.softKeyRight) {
				nextMode = MODE_MAIN_MENU;
				Input.requestModeChange(this);
			}
			break;
		}
		case MODE_INSTRUCTIONS:
			if (key.keyCode == KeyInput.softKeyRight) {
				nextMode = MODE_MAIN_MENU;
				Input.requestModeChange(this);
			}
			// up keys
			else if (keyState.isHeld(Canvas.KEY_NUM2)
					|| keyState.isHeld(Canvas.UP)
					|| key.gameAction == Canvas.UP
					|| key.keyCode == Canvas.KEY_NUM2
					|| keyState.isHeld(116)
					|| keyState.isHeld(101)) {
				// Pointer mode moves scrollPos toward 0 and clamps it there; key mode lowers
				// textOffsetY, clamped at 0.
				if (GameResources.hasPointer) {
					scrollPos += TextUtil.getFontHeight() >> 1;
					if (scrollPos > 0)
						scrollPos = 0;
				} else {
					textOffsetY -= lineHeight >> 1;
					if (textOffsetY < 0)
						textOffsetY = 0;
				}
			}
			// down keys
			else if (key.keyCode == Canvas.KEY_NUM8
					|| key.gameAction == Canvas.DOWN
					|| key.keyCode == 120
					|| key.keyCode == 98) {
				// we can scroll so far to display all the lines
				int maxTextOffsetY = textHeight - GameResources.panelTiles.getHeight() * (GameResources.TilesRows - 4);
				// No scrolling when all the text fits; otherwise each press moves half a line and
				// is clamped at the bottom.
				if (maxTextOffsetY > 0) {
					if (GameResources.hasPointer) {
						scrollPos -= TextUtil.getFontHeight() >> 1;
						if (scrollPos < -(contentHeight - viewHeight))
							scrollPos = -(contentHeight - viewHeight);
					} else {
						textOffsetY += lineHeight >> 1;
						DebugLog.debug(100, "ScreenMenu", "textOffsetY:" + textOffsetY);
						if (textOffsetY > maxTextOffsetY)
							textOffsetY = maxTextOffsetY;
					}
				}
			}
			break;

		case MODE_CREDITS:
			if (key.keyCode == KeyInput.softKeyRight) {
				nextMode = MODE_SET_LEVEL;
				Input.requestModeChange(this);
			}
			break;
		
		case MODE_SET_LEVEL:
			DebugLog.enter(100, "ScreenMenu", "keyPressedSetLevel pKey.iValue:" + key.keyCode + " pKey.iGameAction:" + key.gameAction);
			
			// fire keys
			if (key.keyCode == KeyInput.softKeyLeft
					|| key.gameAction == Canvas.FIRE
					|| key.keyCode == Canvas.KEY_NUM5
					|| key.keyCode == 100
					|| key.keyCode == 68
					|| key.keyCode == 103) {
				// Fire keys start a level only on key devices and only if it is unlocked; pointer
				// devices start one through a tap.
				if (!GameResources.hasPointer) {
					DebugLog.info(100, "ScreenMenu", "iLevelActive:" + activeLevel);
					// start game with valid iLevelActive
					if (Sound.levelStars[ScreenMenu.activeLevel - 1] == -1) {
						DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel Profile.iLevelStars[iLevelActive-1] == Resources.NO_STAR");
						break;
					}
					// currentLevel has to hold the chosen level before startGame replaces this
					// screen.
					Sound.currentLevel = activeLevel;
					ScreenMenu.startGame();
				}
			} else if (key.keyCode == KeyInput.softKeyRight) {
				nextMode = MODE_MAIN_MENU;
				// Saves the cursor position so the next visit to level selection opens on it.
				Sound.currentLevel = activeLevel;
				Input.requestModeChange(this);
				DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel pKey.iValue == Keys.KEY_FNRIGH");
				break;
			// left keys
			} else if (key.gameAction == Canvas.LEFT
					|| key.keyCode == Canvas.KEY_NUM4
					|| key.keyCode == 115
					|| key.keyCode == 83) {
				// Stepping back across a page boundary (10 to 9, 19 to 18, 28 to 27) moves the
				// grid back one page and starts animation 4.
				if (activeLevel == 1) {
					DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel iLevelActive == 1");
					break;
				}
				DebugLog.info(100, "ScreenMenu", "press left");
 
				activeLevel -= 1;
				// After the decrement, 9, 18 and 27 are the last levels of pages 0 to 2.
				if (activeLevel == 9 || activeLevel == 18 || activeLevel == 27) {
					levelShift += levelRowShift;
					Input.animate(this, 4);
				}
				
				DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel");
			// right keys
			} else if (key.gameAction == Canvas.RIGHT
					|| key.keyCode == Canvas.KEY_NUM6
					|| key.keyCode == 102
					|| key.keyCode == 70) {
				if (activeLevel == 30) {
					DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel iLevelActive == 30");
					break;
				}
				DebugLog.info(100, "ScreenMenu", "press right");
				activeLevel += 1;
				// Stepping onto the first level of a new page only starts animation 3; levelShift
				// itself is not changed in this method.
				if (activeLevel == 10 || activeLevel == 19 || activeLevel == 28) {
					Input.animate(this, 3);
				}
				DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel");
			// up keys
			} else if (key.keyCode == Canvas.KEY_NUM2 || key.gameAction == Canvas.UP || key.keyCode == 101 || key.keyCode == 116) {
				// Up moves one row (3 levels) and stops at row 0, so levels 1 to 3 cannot go up.
				if ((activeLevel - 3) < 1) {
					DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel iLevelActive - 3 < 1");
					break;
				}
				DebugLog.info(100, "ScreenMenu", "press up");
				activeLevel -= 3;
				// These are the last-row levels of pages 0 to 2, reached only by leaving the first
				// row of the next page, for example 10 to 7.
				if (activeLevel == 7 || activeLevel == 8 || activeLevel == 9 || activeLevel
						== 16 || activeLevel == 17 || activeLevel == 18 || activeLevel == 25
						|| activeLevel == 26 || activeLevel == 27) {
					shiftLevelRowsUp();
				}
				DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel");
			// down keys
			} else if (key.keyCode == Canvas.KEY_NUM8 || key.gameAction == Canvas.DOWN || key.keyCode == 120 || key.keyCode == 98) {
				// Down stops past level 30, so 28 to 30 cannot move down while 27 can reach 30.
				if ((activeLevel + 3) > 30) {
					DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel iLevelActive + 3 > Resources.ALL_LEVELS");
					break;
				}
				DebugLog.info(100, "ScreenMenu", "press down");

				activeLevel += 3;
				// These are the first-row levels of pages 1 to 3, reached only by leaving the
				// previous page.
				if (activeLevel == 10 || activeLevel == 11 || activeLevel == 12 || activeLevel
						== 19 || activeLevel == 20 || activeLevel == 21 || activeLevel == 28
						|| activeLevel == 29 || activeLevel == 30) {
					Input.animate(this, 3);
				}
				DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel");
			} else {
				DebugLog.leave(100, "ScreenMenu", "keyPressedSetLevel");
			}
			break;
			
		case MODE_CONTINUE:
			DebugLog.info(100, "ScreenMenu", "Keypressed: MODE_CONTINUE");
			// Fire keys leave this mode by writing mode straight from nextMode, without calling
			// advance, and resume music if MyApplication.resumeMusic is set.
			if (key.keyCode == KeyInput.softKeyLeft || key.gameAction == Canvas.FIRE || key.keyCode == 103) {
				DebugLog.info(100, "ScreenMenu", "change mode to:" + nextMode);
				mode = nextMode;
				// start play music checking
				if (MyApplication.resumeMusic) {
					DebugLog.debug(100, "ScreenMenu", "PlayMusic");
					Sound.soundOn = true;
					MyApplication.music.setEnabled(true);
					MyApplication.music.play(0, -1);
				}
			}
			break;
		
		case MODE_EXIT:
			if (key.keyCode == KeyInput.softKeyLeft) {
				// Profile data is saved before quitting; both branches return, so no repaint
				// follows.
				Sound.save();
				GameCanvas.getInstance().quit();
				return;
			} else if (key.keyCode == KeyInput.softKeyRight) {
				nextMode = MODE_MAIN_MENU;
				Input.requestModeChange(this);
				return;
			}
			break;
			
		default:
			break;

		} // switch
		DebugLog.debug(100, "ScreenMenu", "pMyApplication.repaintScreen()");
		app.repaintScreen();
	}

	public final void keyReleased(GameEvent key) {
	}

	/**
	 * Moves the grid down one page by making levelShift one step more negative; it is not called
	 * within this class.
	 */
	public final void shiftLevelRowsDown() {
		levelShift -= levelRowShift;	
	}
	
	/**
	 * Moves the grid up one page and starts animation 4, the same pairing the left-key handler
	 * uses.
	 */
	private void shiftLevelRowsUp() {
		levelShift += levelRowShift;
		Input.animate(this, 4);
	}
	
	
	// called from menu - activate menu item (submenus etc.)
	public final void activateMenuItem(int iIndexToActivate) {
		// Called by the Menu when an item is chosen; level selection starts the game directly from
		// here.
		DebugLog.enter(100, "ScreenMenu", "activateMenuItem(" + iIndexToActivate + ")");
		switch (mode) {
		case MODE_MAIN_MENU:
			activateMainMenuItem(iIndexToActivate);
			break;
		case MODE_ABOUT:
			activateAboutMenuItem(iIndexToActivate);
			break;
		case MODE_SET_LEVEL:
			// This path does not check for a lock or set currentLevel; it starts with whatever
			// currentLevel already holds.
			startGame();
			break;
		default:
			break;
		}
		DebugLog.leave(100, "ScreenMenu", "activateMenuItem()");
	}
	
	// ------------------------------------------------------------------------
	private void activateMainMenuItem(int iIndexToActivate) {
		DebugLog.enter(100, "ScreenMenu", "activateMainMenuItem(" + iIndexToActivate + ")");

		// On the first run, continue skips level selection and starts level 1.
		if (iIndexToActivate == CONTINUE_ITEM_ID) {
			if (Sound.firstRun) {
				// start the first level directly
				activeLevel = 1;
				startGame();
			} else {
				// first enters a level screen
				nextMode = MODE_SET_LEVEL;
				Input.requestModeChange(this);
			}
		} else if (iIndexToActivate == aboutItem) {
			nextMode = MODE_ABOUT;
			Input.requestModeChange(this);
		} else if (iIndexToActivate == instructionsItem) {
			// The list layout is prepared before the mode change, so the instructions mode is
			// built with it.
			GameResources.layoutList();
			nextMode = MODE_INSTRUCTIONS;
			Input.requestModeChange(this);
		} else if (iIndexToActivate == soundItem) {
			// Music is stopped only if playing. The item label is changed in place so it shows the
			// new state without rebuilding the menu.
			if (Sound.soundOn) {
				Sound.soundOn = false;
				if (MyApplication.music.isPlaying()) {
					MyApplication.music.setEnabled(false);
					MyApplication.music.stop();
				}
				// The menu item index equals the activated index, since prepareMainMenu adds items
				// in index order.
				MenuItem item = (MenuItem) menu.items.elementAt(iIndexToActivate);
				item.text = TextUtil.getText(28) + TextUtil.getText(29);
			} else {
				Sound.soundOn = true;
				MyApplication.music.setEnabled(true);
				MyApplication.music.play(0, -1);
				MenuItem item = (MenuItem) menu.items.elementAt(iIndexToActivate);
				item.text = TextUtil.getText(28) + TextUtil.getText(30);
			}
		} else {
			DebugLog.leave(100, "ScreenMenu", "activateMainMenuItem()");
		}

	}

	// ------------------------------------------------------------------------

	private void activateAboutMenuItem(int iIndexToActivate) {
		// The About item does nothing but repaint.
		DebugLog.enter(100, "ScreenMenu", "activateAboutMenuItem(" + iIndexToActivate + ")");

		app.repaintScreen();
		DebugLog.leave(100, "ScreenMenu", "activateAboutMenuItem()");
	}

	/**
	 * Frees menu resources and the level grid and installs a new GameScreen as current. mode 0
	 * then makes later calls to this object's mode handlers do nothing. levelPositions is null
	 * afterwards, so prepareSetLevel must run again before the grid is drawn.
	 */
	private static void startGame() {
		DebugLog.enter(100, "ScreenMenu", "startGame()");
		GameResources.releaseMenuResources();

		levelPositions = null;
		MyApplication.gameScreen = new GameScreen();
		MyApplication.currentScreen = MyApplication.gameScreen;
		MyApplication.menuScreen = null;
		System.gc();
		mode = 0;

		DebugLog.leave(100, "ScreenMenu", "startGame()");
	}
	
	// handle pointer input
	public final void pointerPressed(int x, int y) {
		// Soft button areas become soft-key events through keyPressed; other taps are handled per
		// mode.
		switch (mode) {
		case MODE_MAIN_MENU:
		case MODE_EXIT:
			// The left soft button area is hit-tested with 80 here and 30 in level selection.
			if (GameResources.isLeftButtonPressed(x, y, 80)) {
				keyEvent.keyCode = KeyInput.softKeyLeft;
				keyPressed(keyEvent);
				return;
			} else if (GameResources.isRightButtonPressed(x, y)) {
				keyEvent.keyCode = KeyInput.softKeyRight;
				keyPressed(keyEvent);
				return;
			} else {
				menu.pointerPressed(x, y);
			}
			break;
		case MODE_ABOUT:
		case MODE_CREDITS:
			if (GameResources.isRightButtonPressed(x, y)) {
				keyEvent.keyCode = KeyInput.softKeyRight;
				keyPressed(keyEvent);
				return;
			}
			break;
		case MODE_INSTRUCTIONS:
			// Stores the start of a drag, so the first pointerDragged measures from here.
			lastPointerY = y;
			if (GameResources.isRightButtonPressed(x, y)) {
				keyEvent.keyCode = KeyInput.softKeyRight;
				keyPressed(keyEvent);
			}
			break;
		case MODE_SET_LEVEL:
			// Each press disarms any earlier tap; only a hit on a level cell arms it again below.
			pressTime = 0;
			if (GameResources.isLeftButtonPressed(x, y, 30)) {
				
				keyEvent.keyCode = KeyInput.softKeyLeft;
				keyPressed(keyEvent);
				
			} else if (GameResources.isRightButtonPressed(x, y)) {
				keyEvent.keyCode = KeyInput.softKeyRight;
				keyPressed(keyEvent);
			} else {
				
				// check UP arrow
				DebugLog.enter(100, "ScreenMenu", "pressedUpSetLevel()");
				boolean bPressed = false; 
				// Hit test for the up arrow, edges included.
				if (y >= upArrowY
						&& y <= (upArrowY + GameResources.ScreenLevels_arrowH)) {
					if (x >= arrowLeft
							&& x <= (arrowLeft + GameResources.ScreenLevels_arrowW)) {
						DebugLog.leave(100, "ScreenMenu", "pressedUpSetLevel = true");
						bPressed = true;
					} else {
						DebugLog.leave(100, "ScreenMenu", "pressedUpSetLevel = false");
						bPressed = false;
					}
				} else {
					DebugLog.leave(100, "ScreenMenu", "pressedUpSetLevel = false");
					bPressed = false;
				}
				
				if (bPressed) {
					// Jumps back a full page (9 levels) and shows the previous page; on page 0 the
					// tap does nothing.
					if (activeLevel > 9) {
						activeLevel -= 9;
						// move by 3 rows up
						shiftLevelRowsUp();
					}
				} else {
					// check DOWN arrow
					DebugLog.enter(100, "ScreenMenu", "pressedDownSetLevel()");
					bPressed = false; 
					if (y >= downArrowY
							&& y <= (downArrowY + GameResources.ScreenLevels_arrowH)) {
						if (x >= arrowLeft
								&& x <= (arrowLeft + GameResources.ScreenLevels_arrowW)) {
							DebugLog.leave(100, "ScreenMenu", "pressedDownSetLevel = true");
							bPressed = true;
						} else {
							DebugLog.leave(100, "ScreenMenu", "pressedDownSetLevel = false");
							bPressed = false;
						}
					} else {
						DebugLog.leave(100, "ScreenMenu", "pressedDownSetLevel = false");
						bPressed = false;
					}

					if (bPressed) {
						// Jumps forward a page, capped at 28 because the last page holds only 28
						// to 30; 20 goes to 28 and 10 to 19.
						if (activeLevel < 28) {
							activeLevel += 9;
							if (activeLevel > 27) { // last level is 30
								activeLevel = 28;
							}
							// move by 3 rows down
							Input.animate(this, 3);
						}
					} else {
						
						DebugLog.enter(100, "ScreenMenu", "pressedLevel()");
						int cellW = GameResources.panelTiles.getWidth() * 3;
						int cellH = GameResources.panelTiles.getHeight() * 3;
								
						boolean bFoundLevel = false;
						// the panel shows three rows of the page
						int iRows = 3;
						// get current page
						int iPage = (ScreenMenu.activeLevel - 1) / 9;
						// for last page there is only one row
						if (iPage == 3)
							iRows = 1;
						
						// Only the three visible rows are tested, at their unshifted screen
						// positions; page 3 has one row. Example: activeLevel 12 is page 1, and a
						// tap on row 1, column 2 selects 9 + 3 + 3 = 15.
						for (int j = 0; j < iRows; j++) {
							for (int i = 0; i < levelColumns; i++) {
								if ((y >= levelPositions[j][i][1]
										&& y <= levelPositions[j][i][1] + cellH)
										&& (x >= levelPositions[j][i][0]
												&& x <= levelPositions[j][i][0] + cellW)) {
									DebugLog.info(100, "ScreenMenu", "i:" + j + " j:" + i);
									activeLevel = (iPage * 9) + (j * levelColumns) + (i + 1); 
									DebugLog.info(100, "ScreenMenu", "iLevelActive:" + activeLevel);
									DebugLog.leave(100, "ScreenMenu", "pressedLevel() true");
									bFoundLevel = true;
									break;
								}
							}
							if (bFoundLevel)
								break;
						}
						if (bFoundLevel) {
							// A non-zero time arms the tap, so either pointerReleased or the
							// long-press count in updateScreen can start the level.
							pressTime = System.currentTimeMillis();
						} else DebugLog.leave(100, "ScreenMenu", "pressedLevel() - false"); 
					}
				}
			}
			break;
		default:
			break;
		}
		
		app.repaintScreen();
	}
	
	
	public final void pointerReleased(int x, int y) {
		if (mode == MODE_INSTRUCTIONS) {
			DebugLog.info(100, "ScreenMenu", "pointer released, set table move");
			
			// Clamps any overscroll left by dragging and stops the inertia.
			if (scrollPos < -(contentHeight - viewHeight)) {
				scrollPos = -(contentHeight - viewHeight);
				scrollVelocity = 0;
			}
			if (scrollPos > 0) {
				scrollPos = 0;
				scrollVelocity = 0;
			}
		}
		else if (mode == MODE_SET_LEVEL) {
			// A release starts the level only if the press hit a cell and the level is unlocked.
			if (pressTime == 0) {
				return;
			}
			
			if (Sound.levelStars[ScreenMenu.activeLevel - 1] == -1) {
				return;
			}
			
			Sound.currentLevel = ScreenMenu.activeLevel;
			ScreenMenu.startGame();
		}	
	}
	
	/**
	 * Both branches set the velocity to pointerY - lastPointerY: a move from 200 to 188 gives -12
	 * and moves the text up 12 pixels now. That velocity then keeps scrolling, slowing down, in
	 * updateScreen.
	 */
	public final void pointerDragged(int pointerY) {
		if (mode == MODE_INSTRUCTIONS) {
		
			// if what to read fits the screen - no move needed
			if (contentHeight - viewHeight < 0)
				return;
			
			if (pointerY < lastPointerY) {
				scrollVelocity = - (lastPointerY - pointerY);
			} else {
				scrollVelocity = (pointerY - lastPointerY);
			}

			// No clamp here; pointerReleased and updateScreen bring scrollPos back into range.
			scrollPos += scrollVelocity;
			
			lastPointerY = pointerY;
		}
	}
	
	/**
	 * Nothing is paused here; onResume only restarts the music.
	 */
	public final void onPause() {
		
	}
	
	public final void onResume() {

		// If MyApplication.resumeMusic is set, resuming turns sound on and restarts the music, as
		// the MODE_CONTINUE key handler does.
		DebugLog.debug(100, "ScreenMenu", "onResume");
		// start play music checking
		if (MyApplication.resumeMusic) {
			DebugLog.debug(100, "ScreenMenu", "PlayMusic");
			Sound.soundOn = true;
			MyApplication.music.setEnabled(true);
			MyApplication.music.play(0, -1);
		}					
	}

}
