/*
 * Holds the game's images, sprite sheets and screen-layout coordinates as static state shared by
 * every screen, along with the level's countdown timer and round counter. Load methods create
 * resources for each phase (splash, menu, HUD, game), and release methods drop the references so
 * the garbage collector can reclaim them. The layout methods then derive pixel positions from the
 * loaded frame sizes and the screen size, so they must run after the matching loads and after
 * loadInitialResources. Draw helpers reposition a shared SpriteSheet and paint it, building grids,
 * ropes and the HUD from its frames. The timer counts down in milliseconds, keeps timeText and
 * roundsString formatted for drawing, and slides a bonus label toward three star positions while
 * the accumulated tick count stays under 1500.
 */
package sk.minotra.game;

import java.util.Vector;
import app.core.GameCanvas;
import app.debug.DebugLog;
import engine.graphics.GameImage;
import javax.microedition.lcdui.Graphics;
import engine.sprite.SpriteSheet;
import sk.minotra.level.LevelBoard;
import sk.minotra.level.Settings;

public final class GameResources {

    public static boolean hasPointer = false;
    public static boolean animateTransitions = true;
    public static GameImage infoImage = null;
    private static GameImage menuBg = null;
    public static SpriteSheet tileImages = null;
    public static int tileWidth;
    public static int tileHeight;
    public static SpriteSheet ringImages = null;
    public static SpriteSheet strawImages = null;
    public static SpriteSheet selectorSprite = null;
    public static SpriteSheet[] animals = null;
    private static int animalW;
    public static SpriteSheet verticalArrowImages = null;
    public static SpriteSheet horizontalArrowImages = null;
    private static SpriteSheet ropesImages = null;
    private static int ropeW = 0;
    private static int ropeH = 0;
    public static SpriteSheet pauseButtonsImages = null;
    public static GameImage ScreenGame_bg = null;
    public static GameImage ScreenGame_starOn = null;
    public static GameImage ScreenGame_starOff = null;
    private static SpriteSheet achvBg = null;
    private static String roundsString = "000";
    public static String timeText = "00:00";
    public static int lRounds = 0;
    /**
     * Remaining level time in milliseconds. tickTimer and updateTimer drain it and both clamp it
     * at 0; every method that changes it reformats timeText afterwards.
     */
    private static long milis = 0;
    public static SpriteSheet menuImages = null;
    private static int menuItemW = 0;
    private static int menuItemH = 0;
    private static int menuImageW;
    private static int menuImageH;
    public static SpriteSheet activePanelTiles = null;
    public static SpriteSheet panelTiles = null;
    public static GameImage menuImage = null;
    public static int buttonRows;
    public static int buttonColumns;
    public static GameImage ScreenLevels_starOn = null;
    public static GameImage ScreenLevels_starOff = null;
    public static GameImage ScreenLevels_lock = null;
    public static SpriteSheet ScreenLevels_images = null;
    public static int ScreenLevels_arrowW;
    public static int ScreenLevels_arrowH;
    public static SpriteSheet ScreenGame_frog = null;
    public static int ScreenGame_frogW;
    public static int ScreenGame_frogH;
    public static SpriteSheet ScreenGame_waves = null;
    public static int ScreenGame_wavesW;
    public static SpriteSheet ScreenGame_stars = null;
    public static SpriteSheet ScreenGame_water = null;
    private static SpriteSheet buttonsImages = null;
    private static SpriteSheet gameButtons = null;
    public static GameImage logo = null;
    public static GameImage ROT = null;
    public static SpriteSheet scrollArrows = null;
    private static GameImage back_dark = null;
    public static int screenW;
    public static int screenH;
    public static int bottomButtonY;
    public static int Tiles_XOffset;
    public static int Tiles_YOffset;
    public static int TilesRows;
    public static int TilesColumns;
    public static int iconOffsetX;
    public static int iconOffsetY;
    public static int labelOffsetX;
    public static int listX;
    public static int listY;
    public static int menuImageX;
    public static int menuImageY;
    private static int timePanelX;
    private static int animalX;
    private static int timePanelY;
    private static int roundPanelX;
    private static int roundPanelY;
    private static int roundTextX;
    private static int roundTextY;
    private static int roundX;
    private static int roundY;
    private static int clockX;
    private static int clockY;
    private static int gameButtonRightX;
    private static int gameButtonRightY;
    private static int gameButtonLeftX;
    private static int gameButtonLeftY;
    private static int rightButtonX;
    private static int rightButtonY;
    private static int leftButtonX;
    private static int hudPanelColumns;
    public static int timeX;
    public static int timeY;
    /**
     * Sum of every tick passed to updateTimer; its size picks which star the bonus label travels
     * toward.
     */
    public static long lAllTimeCounter = 0;
    /**
     * Divisor chosen by applyTimeLevel; it stays 0 until that method picks one of the three level
     * values.
     */
    private static long lDivisor = 0;
    /**
     * Ticks accumulated since updateTimer last drained time; reset to 0 after each drain and by
     * applyTimeLevel.
     */
    private static long lCounter = 0;
    public static long iDecValue = 0;
    private static long lDecrement = 0;
    /**
     * Tick thresholds for the star legs in updateTimer, also reused by applyTimeLevel as time
     * divisors for levels 1 to 3.
     */
    public static int lDivisor1 = 500;
    public static int lDivisor2 = 1000;
    private static int lDivisor3 = 1500;
    public static int lDivisor4 = 100;
    /**
     * The last value of milis that drawHud saw, and the wall-clock moment it changed, which
     * together drive the blinking of the low-time text.
     */
    private static long lastMilis;
    private static long lastChangedTime;
    private static int sp = 0;
    /**
     * Shift amount passed to moveTowards; with 6 each step moves 64 pixels along the longer axis.
     */
    static int move_speed = 6;
    static Vector texts = new Vector();
    public static Vector menu_strings = new Vector();
    /**
     * Current pixel position of the bonus label that drawHud draws; setPosition places it and
     * moveTowards advances it.
     */
    private static int ddaPosX;
    private static int ddaPosY;

    /**
     * Reads the size of the displayable currently shown, so one must already be current; every
     * layout method depends on screenW and screenH.
     */
    public static void loadInitialResources() {
        DebugLog.enter(100, "Resources", "loadInitialResources()");
        screenW = GameCanvas.getInstance().getDisplay().getCurrent().getWidth();
        screenH = GameCanvas.getInstance().getDisplay().getCurrent().getHeight();
        DebugLog.leave(100, "Resources", "loadInitialResources()");
    }

    public static void loadSplashResources() {
        DebugLog.enter(100, "Resources", "loadSplashResources()");
        logo = new GameImage("/s.png");
        ROT = new GameImage("/rot.png");
        DebugLog.leave(100, "Resources", "loadSplashResources()");
    }

    /**
     * Only logo is dropped here; ROT stays referenced.
     */
    public static void releaseSplashResources() {
        DebugLog.enter(100, "Resources", "releaseSplashResources()");
        logo = null;
        System.gc();
        DebugLog.leave(100, "Resources", "releaseSplashResources()");
    }

    /**
     * menuBg doubles as a loaded flag: once it is set, later calls return at once until
     * releaseMenuResources clears it.
     */
    public static void loadMenuResources() {
        DebugLog.enter(100, "Resources", "loadMenuResources()");
        if (menuBg != null) {
            DebugLog.leave(100, "Resources", "loadMenuResources()");
            return;
        }
        menuBg = new GameImage("/menu_bg.png");
        infoImage = new GameImage("/I.png");
        buttonsImages = new SpriteSheet(new GameImage("/icons.png"), 11, 1);
        // Loads the panel tiles, ring sheet and menu icons, then builds menuImage; this also sets
        // tileWidth from the ring frame.
        loadPauseMenuResources();
        scrollArrows = new SpriteSheet(new GameImage("/arows.png"), 2, 1);
        ScreenLevels_starOn = new GameImage("/starxx.png");
        ScreenLevels_starOff = new GameImage("/level_star.png");
        ScreenLevels_lock = new GameImage("/level_lock.png");
        ScreenLevels_images = new SpriteSheet(new GameImage("/level_arow.png"), 1, 1);
        // Cached frame size of the level-select arrow, for use in layout without dereferencing the
        // sheet again.
        ScreenLevels_arrowH = ScreenLevels_images.getFrameHeight();
        ScreenLevels_arrowW = ScreenLevels_images.getFrameWidth();
        DebugLog.leave(100, "Resources", "loadMenuResources()");
    }

    /**
     * menuImage, panelTiles and the other pause-menu sheets stay loaded, so prepareMenuImage will
     * not rebuild the image on the next load.
     */
    public static void releaseMenuResources() {
        DebugLog.enter(100, "Resources", "releaseMenuResources()");
        menuBg = null;
        infoImage = null;
        buttonsImages = null;
        scrollArrows = null;
        ScreenLevels_starOn = null;
        ScreenLevels_starOff = null;
        ScreenLevels_lock = null;
        ScreenLevels_images = null;
        DebugLog.leave(100, "Resources", "releaseMenuResources()");
    }

    /**
     * buttonsImages and gameButtons are created only when absent, but achvBg is recreated on every
     * call. layoutHud and drawHud need all three sheets.
     */
    public static void loadHudResources() {
        if (buttonsImages == null) {
            buttonsImages = new SpriteSheet(new GameImage("/icons.png"), 11, 1);
        }
        if (gameButtons == null) {
            gameButtons = new SpriteSheet(new GameImage("/game_icons.png"), 2, 1);
        }
        achvBg = new SpriteSheet(new GameImage("/achv_bck.png"), 3, 3);
    }

    /**
     * The order matters: tileWidth and the menu item size must be set before prepareMenuImage
     * divides by them.
     */
    private static void loadPauseMenuResources() {
        DebugLog.enter(100, "Resources", "loadPauseMenuResources()");
        panelTiles = new SpriteSheet(new GameImage("/botons_bg1.png"), 3, 3);
        activePanelTiles = new SpriteSheet(new GameImage("/botons_bg2.png"), 3, 3);
        menuItemW = panelTiles.getFrameWidth();
        menuItemH = panelTiles.getFrameHeight();
        menuImages = new SpriteSheet(new GameImage("/menu_icons.png"), 9, 1);
        scrollArrows = new SpriteSheet(new GameImage("/arows.png"), 2, 1);
        ringImages = new SpriteSheet(new GameImage("/ring.png"), 1, 1);
        // Overwrites any tileWidth taken from tiles.png, so after loadGameResources tileWidth
        // equals the ring frame width.
        tileWidth = ringImages.getFrameWidth();
        prepareMenuImage();
        DebugLog.leave(100, "Resources", "loadPauseMenuResources()");
    }

    public static void loadGameResources() {
        tileImages = new SpriteSheet(new GameImage("/tiles.png"), 11, 5);
        tileWidth = tileImages.getFrameWidth();
        tileHeight = tileImages.getFrameHeight();
        ringImages = new SpriteSheet(new GameImage("/ring.png"), 1, 1);
        strawImages = new SpriteSheet(new GameImage("/straw.png"), 1, 1);
        selectorSprite = new SpriteSheet(new GameImage("/selector.png"), 2, 1);
        // Seven slots are allocated but only indices 0 to 5 are filled, and drawHud indexes this
        // array by the animal of the selected area.
        animals = new SpriteSheet[7];
        animals[0] = new SpriteSheet(new GameImage("/dog.png"), 5, 1);
        animals[1] = new SpriteSheet(new GameImage("/cat.png"), 5, 1);
        animals[2] = new SpriteSheet(new GameImage("/sheep.png"), 5, 1);
        animals[4] = new SpriteSheet(new GameImage("/cow.png"), 5, 1);
        animals[3] = new SpriteSheet(new GameImage("/rabbit.png"), 5, 1);
        animals[5] = new SpriteSheet(new GameImage("/pig.png"), 5, 1);
        // All animal sheets are assumed to share the dog's frame width, which layoutHud uses to
        // centre the animal.
        animalW = animals[0].getFrameWidth();
        verticalArrowImages = new SpriteSheet(new GameImage("/arow1.png"), 5, 1);
        horizontalArrowImages = new SpriteSheet(new GameImage("/arow2.png"), 5, 1);
        ropesImages = new SpriteSheet(new GameImage("/rope.png"), 3, 1);
        ropeW = ropesImages.getFrameWidth();
        ropeH = ropesImages.getFrameHeight();
        pauseButtonsImages = new SpriteSheet(new GameImage("/botons_bg2.png"), 3, 3);
        back_dark = new GameImage("/back_dark_transparent.png");
        ScreenGame_bg = new GameImage("/star_bg.png");
        ScreenGame_starOn = new GameImage("/starxx.png");
        ScreenGame_frog = new SpriteSheet(new GameImage("/frog.png"), 6, 1);
        ScreenGame_frogW = ScreenGame_frog.getFrameWidth();
        ScreenGame_frogH = ScreenGame_frog.getFrameHeight();
        ScreenGame_waves = new SpriteSheet(new GameImage("/frog_wave.png"), 9, 1);
        ScreenGame_wavesW = ScreenGame_waves.getFrameWidth();
        ScreenGame_stars = new SpriteSheet(new GameImage("/stars.png"), 7, 1);
        ScreenGame_water = new SpriteSheet(new GameImage("/water.png"), 7, 1);
        loadPauseMenuResources();
    }

    /**
     * Builds the pause-menu panel image once; while menuImage is non-null, later calls return at
     * once. It falls back to loading the panel and icon sheets itself when they are absent.
     */
    public static void prepareMenuImage() {
        DebugLog.enter(100, "Resources", "prepareAndCreateMenuImage()");
        if (menuImage != null) {
            DebugLog.leave(100, "Resources", "prepareAndCreateMenuImage() image created");
            return;
        }
        if (panelTiles == null) {
            panelTiles = new SpriteSheet(new GameImage("/botons_bg1.png"), 3, 3);
            menuItemW = panelTiles.getFrameWidth();
            menuItemH = panelTiles.getFrameHeight();
        }
        if (menuImages == null) {
            menuImages = new SpriteSheet(new GameImage("/menu_icons.png"), 9, 1);
        }
        // Example: with Settings.columns = 6, tileWidth = 30 and menuItemW = 20, the width is 180,
        // giving 180 / 20 - 2 = 7 button columns and an image 140 pixels wide and two item heights
        // tall.
        int menuWidth = Settings.columns * tileWidth;
        buttonColumns = (menuWidth / menuItemW) - 2;
        buttonRows = 2;
        menuImageW = buttonColumns * menuItemW;
        menuImageH = buttonRows * menuItemH;
        menuImage = new GameImage(menuImageW, menuImageH);
        Graphics lGfx = menuImage.getGraphics();
        drawSpriteGrid(lGfx, panelTiles, 0, 0, buttonColumns, buttonRows);
        // The icon is indented by an eighth of its frame width, and the label starts a quarter
        // icon width after the icon. For a 32-pixel icon that gives iconOffsetX = 4 and
        // labelOffsetX = 4 + 32 + 8 = 44.
        iconOffsetX = menuImages.getFrameWidth() >> 3;
        iconOffsetY = -15;
        if (screenW <= 176) {
            iconOffsetY = -10;
        }
        labelOffsetX = iconOffsetX + menuImages.getFrameWidth() + (menuImages.getFrameWidth() >> 2);
        DebugLog.leave(100, "Resources", "prepareAndCreateMenuImage()");
    }

    /**
     * Dereferences animals without a null check, so it may only follow loadGameResources. Slot 6
     * was never filled, so it needs no clearing.
     */
    public static void releaseCommonGameResources() {
        DebugLog.enter(100, "Resources", "releaseCommonGameResources()");
        tileImages = null;
        ringImages = null;
        strawImages = null;
        selectorSprite = null;
        animals[0] = null;
        animals[1] = null;
        animals[2] = null;
        animals[4] = null;
        animals[3] = null;
        animals[5] = null;
        animals = null;
        verticalArrowImages = null;
        horizontalArrowImages = null;
        ropesImages = null;
        pauseButtonsImages = null;
        back_dark = null;
        ScreenGame_bg = null;
        ScreenGame_starOn = null;
        ScreenGame_frog = null;
        ScreenGame_waves = null;
        ScreenGame_stars = null;
        ScreenGame_water = null;
        System.gc();
        DebugLog.leave(100, "Resources", "releaseCommonGameResources()");
    }

    /**
     * Hit test for the bottom-left corner. offsetX enlarges the button frame in both directions,
     * and there is no lower bound on x or upper bound on y. Example: with a 40x40 frame, offsetX
     * 10 and screenH 320, a press hits when y >= 270 and x <= 50.
     */
    public static boolean isLeftButtonPressed(int mouseX, int mouseY, int offsetX) {
        System.out.println("pressedLeftButton?");
        int maxX, buttonH;
        maxX = buttonsImages.getFrameWidth() + offsetX;
        buttonH = buttonsImages.getFrameHeight() + offsetX;
        if (mouseY < screenH - buttonH) {
            return false;
        }
        if (mouseX > maxX) {
            return false;
        }
        System.out.println("YES");
        return true;
    }

    /**
     * Reads Tiles_YOffset, which layoutTable sets, so that method runs first. Adding (listHeight -
     * n * h) / 2 always adds exactly one font height. For a 12-pixel font the list starts one
     * panel-tile height plus 5 + 12 pixels below Tiles_YOffset.
     */
    public static void layoutList() {
        int elementHeight = TextUtil.getFontHeight();
        int elementsNumber = menu_strings.size();
        int listHeight = elementHeight * (elementsNumber + 2);
        listY = Tiles_YOffset + panelTiles.getFrameHeight() + 5;
        listX = 0;
        listY = listY + (listHeight - elementsNumber * elementHeight) / 2;
    }

    /**
     * Uses rightButtonY from layoutButtons and menuImage from prepareMenuImage, so both must run
     * first.
     */
    public static void layoutTable() {
        DebugLog.enter(100, "Resources", "prepareTable()");
        int w = panelTiles.getFrameWidth(), h = panelTiles.getFrameHeight();
        // Example: with rightButtonY 280 and 20-pixel tiles there are 14 rows; screens shorter
        // than 320 get one extra row.
        TilesRows = rightButtonY / h;
        if (screenH < 320) {
            TilesRows = TilesRows + 1;
        }
        TilesColumns = (screenW / w) - 1;
        if (screenW <= 128) {
            TilesColumns = TilesColumns + 1;
        }
        // Centres the grid: on a 240-pixel screen with 20-pixel tiles there are 11 columns, and
        // the offset is (240 - 220) / 2 = 10.
        Tiles_XOffset = (screenW - ((TilesColumns) * w)) >> 1;
        // Centres the rows vertically in the space above the bottom buttons.
        Tiles_YOffset = (screenH - buttonsImages.getFrameHeight() - TilesRows * h) >> 1;
        menuImageX = (screenW - menuImage.getWidth()) >> 1;
        menuImageY = Tiles_YOffset - 5;
        // The menu image sits 5 pixels above the grid but is never drawn more than 2 pixels above
        // the top edge.
        if (menuImageY < -2) {
            menuImageY = -2;
        }
        DebugLog.leave(100, "Resources", "prepareTable()");
    }

    /**
     * ropes needs at least 8 entries, one per anchor around a tile at (x, y). Entries 0, 2, 5 and
     * 7 are the corners, 1 and 6 the top and bottom edge centres, and 3 and 4 the left and right
     * edge centres. Each rope is centred on its anchor.
     */
    public static void drawRopes(Graphics lGfx, int x, int y, boolean[] ropes) {
        if (ropes[0]) {
            // Flip flags persist on the shared sheet and drawSpriteFrame does not reset them, so
            // each branch sets both before painting.
            ropesImages.setFlipX(false);
            ropesImages.setFlipY(false);
            // Corner pieces are nudged 2 pixels towards the tile's inside.
            drawSpriteFrame(lGfx, ropesImages, 0, x - (ropeW >> 1) + 2, y - (ropeH >> 1) + 2);
        }
        if (ropes[1]) {
            ropesImages.setFlipX(false);
            ropesImages.setFlipY(false);
            // Subtraction binds tighter than the shift, so this is (tileWidth - ropeW) / 2, which
            // centres the piece horizontally on the top edge.
            drawSpriteFrame(lGfx, ropesImages, 1, x + (tileWidth - ropeW >> 1), y - (ropeH >> 1));
        }
        if (ropes[2]) {
            // The mirrored corner frame serves as the top-right corner.
            ropesImages.setFlipX(true);
            ropesImages.setFlipY(false);
            drawSpriteFrame(lGfx, ropesImages, 0, x + tileWidth - (ropeW >> 1) - 2, y - (ropeH >> 1) + 2);
        }
        if (ropes[3]) {
            ropesImages.setFlipX(false);
            ropesImages.setFlipY(false);
            // The side pieces use frame 2, centred vertically on the left edge; the right side
            // mirrors it.
            drawSpriteFrame(lGfx, ropesImages, 2, x - (ropeW >> 1), y + (tileHeight - ropeH >> 1));
        }
        if (ropes[4]) {
            ropesImages.setFlipX(true);
            ropesImages.setFlipY(false);
            drawSpriteFrame(lGfx, ropesImages, 2, x + tileWidth - (ropeW >> 1), y + (tileHeight - ropeH >> 1));
        }
        if (ropes[5]) {
            ropesImages.setFlipX(true);
            ropesImages.setFlipY(false);
            drawSpriteFrame(lGfx, ropesImages, 0, x - (ropeW >> 1) + 2, y + tileHeight - (ropeH >> 1) - 2);
        }
        if (ropes[7]) {
            ropesImages.setFlipX(false);
            ropesImages.setFlipY(false);
            drawSpriteFrame(lGfx, ropesImages, 0, x + tileWidth - (ropeW >> 1) - 2, y + tileHeight - (ropeH >> 1) - 2);
        }
        if (ropes[6]) {
            ropesImages.setFlipX(false);
            ropesImages.setFlipY(false);
            drawSpriteFrame(lGfx, ropesImages, 1, x + (tileWidth - ropeW >> 1), y + tileHeight - (ropeH >> 1));
        }
    }

    /**
     * Moves the shared sheet and paints it, so one sheet can be drawn many times per frame at
     * different spots. The frame and position stay set afterwards, as do any flip flags left from
     * earlier calls.
     */
    public static void drawSpriteFrame(Graphics lGfx, SpriteSheet sheet, int frame, int x, int y) {
        sheet.setFrame(frame);
        sheet.setPosition(x, y);
        sheet.paint(lGfx);
    }

    /**
     * Unlike drawSpriteFrame, this restores both flips to false after painting so that later plain
     * draws of the same sheet are not mirrored.
     */
    public static void drawSpriteWithFlags(Graphics lGfx, SpriteSheet sprite, int frame, int x, int y, boolean flipX, boolean flipY) {
        sprite.setFrame(frame);
        sprite.setPosition(x, y);
        sprite.setFlipX(flipX);
        sprite.setFlipY(flipY);
        sprite.paint(lGfx);
        sprite.setFlipX(false);
        sprite.setFlipY(false);
    }

    // Draws a 9-patch style grid: frames 0-2 for the first row, 3-5 for middle rows, 6-8 for the last row.
    public static void drawSpriteGrid(Graphics lGfx, SpriteSheet sheet, int x, int y, int columns, int rows) {
        // With one row only the top frames are drawn; with two rows the top and bottom frames are
        // drawn and no middle. For 3 rows and 4 columns the frames are 0 1 1 2, 3 4 4 5, 6 7 7 8.
        for (int row = 0; row < rows; row++) {
            if (row == 0) {
                drawSpriteRow(lGfx, sheet, x, y, columns, 0);
            } else {
                if (row == rows - 1) {
                    drawSpriteRow(lGfx, sheet, x, y, columns, 6);
                } else {
                    drawSpriteRow(lGfx, sheet, x, y, columns, 3);
                }
            }
            y += sheet.getFrameHeight();
        }
    }

    /**
     * The column-0 test comes first, so a single-column row draws only its left frame.
     */
    private static void drawSpriteRow(Graphics lGfx, SpriteSheet sheet, int x, int y, int columns, int firstFrame) {
        for (int column = 0; column < columns; column++) {
            if (column == 0) {
                drawSpriteFrame(lGfx, sheet, firstFrame, x, y);
            } else if (column == (columns - 1)) {
                drawSpriteFrame(lGfx, sheet, 2 + firstFrame, x, y);
            } else {
                drawSpriteFrame(lGfx, sheet, 1 + firstFrame, x, y);
            }
            x += sheet.getFrameWidth();
        }
    }

    /**
     * Needs the animal, achvBg, gameButtons and buttonsImages sheets and tileHeight to be loaded.
     * It reads gameButtonLeftX, which this method itself sets to 0 at the end.
     */
    public static void layoutHud() {
        animalX = (screenW - animalW) >> 1;
        // Fits as many achievement-panel columns as possible between the centre of the left game
        // button and the centred animal. Example: with a 240-pixel screen, 40-pixel animal,
        // 40-pixel button and 16-pixel panel frames, the gap is 100 - 20 = 80, giving 5 columns
        // and no leftover.
        hudPanelColumns = (animalX - (gameButtonLeftX + (gameButtons.getFrameWidth() >> 1))) / achvBg.getFrameWidth();
        int xOffset = animalX - (gameButtonLeftX + (gameButtons.getFrameWidth() >> 1)) - (hudPanelColumns * achvBg.getFrameWidth());
        // Half the leftover pixels pad each panel, and the round panel mirrors the time panel to
        // the right of the animal.
        xOffset = xOffset >> 1;
        timePanelX = gameButtonLeftX + (gameButtons.getFrameWidth() >> 1) + xOffset;
        roundPanelX = animalX + animalW + xOffset;
        roundX = (screenW - buttonsImages.getFrameWidth() - 5);
        roundY = 0;
        clockX = 5;
        clockY = 0;
        // Centres the three panel rows vertically inside the HUD strip, which is tileHeight tall.
        timePanelY = (tileHeight - (achvBg.getFrameHeight() * 3)) >> 1;
        roundPanelY = timePanelY;
        // Centres a text of width "00.00" between the right edge of the clock icon and the start
        // of the time panel's last column.
        timeX = clockX + buttonsImages.getFrameWidth() + (timePanelX + achvBg.getFrameWidth() * (hudPanelColumns - 1) - (clockX + buttonsImages.getFrameWidth()) - TextUtil.getTextWidth("00.00") >> 1);
        // Centres the three-digit round text between roundPanelX and the right edge of a panel
        // frame placed at roundX.
        roundTextX = roundPanelX + (roundX + achvBg.getFrameWidth() - roundPanelX - TextUtil.getTextWidth("000") >> 1);
        timeY = timePanelY + ((achvBg.getFrameHeight() * 3 - TextUtil.getFontHeight()) >> 1);
        roundTextY = timeY;
        gameButtonRightX = (screenW - gameButtons.getFrameWidth());
        gameButtonRightY = (screenH - gameButtons.getFrameHeight());
        gameButtonLeftX = 0;
        gameButtonLeftY = gameButtonRightY;
    }

    // Tiles the translucent dark overlay across the whole screen.
    public static void drawDarkBackground(Graphics lGfx) {
        // Steps by the overlay's own size, so the last row and column may run past the screen edge
        // and get clipped. Needs back_dark from loadGameResources.
        for (int y = 0; y < screenH; y += back_dark.getHeight()) {
            for (int x = 0; x < screenW; x += back_dark.getWidth()) {
                back_dark.draw(lGfx, x, y);
            }
        }
    }

    public static void incrementRound() {
        lRounds = lRounds + 1;
        updateRoundText();
    }

    /**
     * Drains one second and returns true once time has reached 0; 400 ms left becomes 0 and
     * returns true.
     */
    public static boolean tickTimer() {
        milis = milis - 1000;
        if (milis < 0) {
            milis = 0;
        }
        updateTimeText();
        if (milis <= 0) {
            return true;
        }
        return false;
    }

    public static void addTime() {
        milis = milis + 10000;
        updateTimeText();
    }

    /**
     * 15000 ms or more gives level 3, 10000 to 14999 gives level 2, and anything below gives level
     * 1.
     */
    public static int getTimeLevel() {
        if (milis >= 15000) {
            return 3;
        }
        if (milis >= 10000) {
            return 2;
        }
        return 1;
    }

    /**
     * Values other than 1, 2 or 3 keep the previous divisor; while it is still 0, the division
     * throws ArithmeticException.
     */
    public static void applyTimeLevel(int lvl) {
        if (lvl == 3) {
            lDivisor = lDivisor3;
        } else if (lvl == 2) {
            lDivisor = lDivisor2;
        } else if (lvl == 1) {
            lDivisor = lDivisor1;
        }
        // iDecValue is the number of drain steps, and each step removes iDecValue * 100 ms.
        // Example: 15000 ms at level 3 gives 15000 / 1500 = 10, so each step drains 1000 ms and
        // about 15 steps empty the clock.
        iDecValue = milis / lDivisor;
        lDecrement = iDecValue * 100;
        DebugLog.debug(100, "Resources", "iDecValue:" + iDecValue);
        lCounter = 0;
    }

    /**
     * Returns -1 once time is out, 0 on ticks that do not drain, and iDecValue after each drain.
     * applyTimeLevel must run first, or lDecrement stays 0 and no time is ever drained.
     */
    public static int updateTimer(long lTick) {
        if (milis <= 0) {
            return -1;
        }
        lAllTimeCounter += lTick;
        // Each window of the accumulated ticks sends the label toward one star: under 500 to star
        // 1, 500 to 1000 to star 2, 1000 to 1500 to star 3. All three targets use star 1's y
        // coordinate. At exactly 500 or 1000 no move happens.
        if (lAllTimeCounter < lDivisor1) {
            moveTowards(GameScreen.iPosXStar1, GameScreen.iPosYStar1, move_speed);
            DebugLog.debug(100, "Resources", "star 1 lAllTimeCounter:" + lAllTimeCounter + " getDdaPosX():" + ddaPosX + " GameScreen.iPosXStar1:" + GameScreen.iPosXStar1);
        }
        if ((lAllTimeCounter < lDivisor2) && (lAllTimeCounter > lDivisor1)) {
            moveTowards(GameScreen.iPosXStar2, GameScreen.iPosYStar1, move_speed);
        }
        if ((lAllTimeCounter < lDivisor3) && (lAllTimeCounter > lDivisor2)) {
            moveTowards(GameScreen.iPosXStar3, GameScreen.iPosYStar1, move_speed);
        }
        lCounter += lTick;
        // Drains at most once per 99 ticks: ticks of 40 give 40 and 80, which return 0, and 120,
        // which drains and resets.
        if (lCounter < 99) {
            return 0;
        }
        lCounter = 0;
        milis = milis - lDecrement;
        if (milis < 0) {
            milis = 0;
        }
        updateTimeText();
        return (int) iDecValue;
    }

    public static void setRemainingTime(long aMilis) {
        milis = aMilis;
        updateTimeText();
    }

    /**
     * Formats as one leading zero, the minutes, a colon and two-digit seconds; 65000 ms becomes
     * "01:05" and 30000 ms becomes "00:30".
     */
    private static void updateTimeText() {
        long temp = milis;
        long min, sec;
        min = temp / 60000;
        temp = temp % 60000;
        sec = temp / 1000;
        String secS = Long.toString(sec);
        StringBuffer buffer = new StringBuffer();
        if (secS.length() == 1) {
            buffer.append("0").append(Long.toString(min)).append(":0").append(Long.toString(sec));
        } else {
            buffer.append("0").append(Long.toString(min)).append(':').append(Long.toString(sec));
        }
        timeText = buffer.toString();
    }

    /**
     * Pads to three digits: 7 becomes "007" and 42 becomes "042", while values of 1000 or more are
     * shown in full.
     */
    public static void updateRoundText() {
        String conString = Integer.toString(lRounds);
        StringBuffer buffer = new StringBuffer();
        switch (conString.length()) {
            case 1: {
                buffer.append("00").append(conString);
                break;
            }
            case 2: {
                buffer.append("0").append(conString);
                break;
            }
            default: {
                buffer.append(conString);
                break;
            }
        }
        roundsString = buffer.toString();
    }

    /**
     * Painting order sets stacking, so the panels drawn after the bonus label can cover it. Needs
     * the HUD and game resources and layoutHud to have run.
     */
    public static void drawHud(Graphics lGfx) {
        lGfx.setColor(0, 120, 156);
        lGfx.fillRect(0, 0, screenW, tileHeight);
        lGfx.drawRect(0, 0, screenW, tileHeight);
        // The bonus label is drawn at the position that updateTimer moves toward the stars.
        if (GameScreen.bonusVisible) {
            TextUtil.drawText(lGfx, ddaPosX, ddaPosY, "00:10");
        }
        drawSpriteGrid(lGfx, achvBg, timePanelX, timePanelY, hudPanelColumns, 3);
        drawSpriteGrid(lGfx, achvBg, roundPanelX, roundPanelY, hudPanelColumns, 3);
        // selectedIndex -1 means no area is selected. Otherwise frame 1 of that area's animal
        // sheet is drawn centred at the top.
        if (LevelBoard.selectedIndex != -1) {
            drawSpriteFrame(lGfx, animals[LevelBoard.areas[LevelBoard.selectedIndex].getAnimal()], 1, animalX, 0);
        }
        drawSpriteFrame(lGfx, buttonsImages, 4, clockX, 0);
        drawSpriteFrame(lGfx, buttonsImages, 5, roundX, 0);
        // Blink the remaining time when it runs low, faster below five seconds.
        if (milis <= 10000) {
            // Restarts the blink clock whenever the remaining time changes, so the text shows only
            // for the first 500 ms after each change, or 700 ms once 5000 ms or less remain.
            if (lastMilis != milis) {
                lastMilis = milis;
                lastChangedTime = System.currentTimeMillis();
            }
            if (milis <= 5000) {
                if (System.currentTimeMillis() - lastChangedTime <= 700) {
                    TextUtil.drawText(lGfx, timeX, timeY, timeText);
                }
            } else if (System.currentTimeMillis() - lastChangedTime <= 500) {
                TextUtil.drawText(lGfx, timeX, timeY, timeText);
            }
        } else {
            TextUtil.drawText(lGfx, timeX, timeY, timeText);
        }
        TextUtil.drawText(lGfx, roundTextX, roundTextY, roundsString);
        drawSpriteFrame(lGfx, gameButtons, 1, gameButtonLeftX, gameButtonLeftY);
        drawSpriteFrame(lGfx, gameButtons, 0, gameButtonRightX, gameButtonRightY);
    }

    public static void drawMenuBackground(Graphics lGfx) {
        menuBg.draw(lGfx, 0, 0);
    }

    /**
     * Must run before layoutTable, which divides rightButtonY into tile rows. bottomButtonY equals
     * rightButtonY.
     */
    public static void layoutButtons() {
        int buttonW, buttonH;
        buttonW = buttonsImages.getFrameWidth();
        buttonH = buttonsImages.getFrameHeight();
        rightButtonX = screenW - (buttonW);
        rightButtonY = screenH - (buttonH);
        leftButtonX = 0;
        bottomButtonY = screenH - buttonH;
    }

    public static void drawRightButton(Graphics lGfx, int frame) {
        drawSpriteFrame(lGfx, buttonsImages, frame, rightButtonX, rightButtonY);
    }

    /**
     * A frame of -1 means the screen has no left button, so nothing is drawn.
     */
    public static void drawLeftButton(Graphics lGfx, int frame) {
        if (frame != -1) {
            drawSpriteFrame(lGfx, buttonsImages, frame, leftButtonX, bottomButtonY);
        }
    }

    /**
     * Hit test for the bottom-right corner with a 10-pixel margin added to the frame. Example:
     * with a 40x40 frame on a 240x320 screen, a press hits when x >= 190 and y >= 270.
     */
    public static boolean isRightButtonPressed(int mouseX, int mouseY) {
        System.out.println("pressedRightButton?");
        int buttonW, buttonH, minX;
        buttonW = buttonsImages.getFrameWidth();
        buttonH = buttonsImages.getFrameHeight();
        buttonW = buttonW + 10;
        buttonH = buttonH + 10;
        minX = screenW - buttonW;

        if (mouseY < screenH - buttonH) {
            return false;
        }
        if (mouseX < minX) {
            return false;
        }
        System.out.println("YES");
        return true;
    }

    /**
     * Replaces the stored lines with the text wrapped to the given pixel width.
     */
    public static void setTextLines(String text, int width) {
        texts = TextUtil.wrapText(text, width);
    }

    /**
     * Replaces menu_strings, whose size sets the list height in layoutList.
     */
    public static void setLabelList(String txt, int width) {
        menu_strings = TextUtil.wrapText(txt, width);
    }

    public static void setPosition(int posX, int posY) {
        ddaPosX = posX;
        ddaPosY = posY;
    }

    public static int getDdaPosX() {
        return ddaPosX;
    }

    public static int getDdaPosY() {
        return ddaPosY;
    }

    // Moves the current position one fixed-point step towards the destination, snapping when close enough.
    public static void moveTowards(int destX, int destY, int aMoveFaktor) {
        int aStep;
        int aDx = destX - ddaPosX;
        int aDy = destY - ddaPosY;
        int dDdaPosX = 0;
        int dDdaPosY = 0;
        if (Math.abs(aDx) > Math.abs(aDy)) {
            aStep = Math.abs(aDx);
        } else {
            aStep = Math.abs(aDy);
        }

        // When the label is already at the destination the largest delta is 0, so skipping this
        // block avoids a division by zero.
        if (ddaPosX != destX || ddaPosY != destY) {
            dDdaPosX = (aDx << aMoveFaktor << aMoveFaktor) / (aStep << aMoveFaktor);
            dDdaPosY = (aDy << aMoveFaktor << aMoveFaktor) / (aStep << aMoveFaktor);
        }
        ddaPosX += dDdaPosX;
        ddaPosY += dDdaPosY;
        // The snap compares the pre-move distance with the step, so a step that would overshoot
        // lands exactly on the target.
        if (Math.abs(aDx) <= Math.abs(dDdaPosX) && Math.abs(aDy) <= Math.abs(dDdaPosY)) {
            ddaPosX = destX;
            ddaPosY = destY;
        }
    }
}
