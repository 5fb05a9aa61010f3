/*
 * Runs a grid puzzle in which a selected area slides in a straight line, wrapping across the board
 * edges, until a blocked cell, another piece or an arrow cell stops it; an arrow sends it on in a
 * new direction. Key presses and touch drags reach pressCursor, which finds the end cell with
 * findEndPosition and the distance with findSpeed, puts the area on that cell at once, and leaves
 * update to shrink an 8-bit fixed-point offset to zero. update also repeats held cursor keys, pans
 * the background, runs the shake after each stop, and ticks timers and sprite animations.
 * drawAreas paints everything from the same shared static offsets, and checkSolved raises solved
 * when every type 0 area reports isTogether.
 */
package sk.minotra.level;

import app.core.GameCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import app.input.GameEvent;
import app.input.KeyInput;
import app.debug.DebugLog;
import sk.minotra.game.AnimationPool;
import sk.minotra.game.GameResources;
import sk.minotra.game.GameScreen;
import sk.minotra.game.MyApplication;
import sk.minotra.util.RandomUtil;

/**
 * Every field and method apart from the constructor is static, so the board is one shared state
 * however many instances exist.
 */
public final class LevelBoard {

    //---- divisor turning the move distance into a speed ----
    private static int moveSpeedFactor = 500;

    //---- current grid cell the cursor is on ----
    private static Piece cursor = null;
    //---- distance left to move (8 bit fixed point) ----
    private static int moveDistance = 0;
    //---- objects on the board ----
    public static Piece[] areas = null;
    //---- number of pieces in the level ----
    private static int pieceCount = 0;
    //---- start of the board (x-axis) ----
    private static int originX;
    /**
     * Slots for the layout that loadLevel positions and draw paints. This array is separate from
     * areas, which the search, drawing and update methods work on.
     */
    public static Piece[] pieces = null;
    //---- start of the board (y-axis) ----
    private static int originY;

    //---- board size in cells (x-axis) ----
    public static int columns;
    //---- board size in cells (y-axis) ----
    public static int rows;

    //---- index of selected piece ----
    public static int selectedIndex = -1;
    //---- is selected piece animating ? ----
    private static boolean pieceMoving = false;
    //---- shake animation is running ----
    private static boolean flashing = false;
    //---- step of the shake animation ----
    private static int flashStep = 0;
    //---- shake along the x axis ----
    private static boolean flashHorizontal;
    //---- animation offset for x axis ----
    private static int pieceOffsetX = 0;
    //---- animation offset for y axis ----
    private static int pieceOffsetY = 0;
    //---- move direction on y axis ----
    private static int stepY = 0;
    //---- move direction on x axis ----
    private static int stepX = 0;
    //---- additional grid shift for y axis ----
    private static int nextShiftY = 0;
    //---- additional grid shift for x axis ----
    private static int nextShiftX = 0;
    //---- final grid position in x axis ----
    private static int endX = 0;
    //---- final grid position in y axis ----
    private static int endY = 0;
    //---- speed for animated pieces ----
    private static int moveSpeed = 0;
    //---- move continues in a new direction ----
    private static boolean blocked = false;
    //---- animation offset for cursor (x axis) ----
    private static int cursorShiftX = 0;
    //---- animation offset for cursor (y axis) ----
    private static int cursorShiftY = 0;
    //---- ticks since the last cursor step ----
    private static int keyRepeatCount = 0;
    //---- helper variable for gradual acceleration ----
    private static int keyRepeatLimit = 0;
    //---- cursor hit the board edge, waits for key release ----
    private static boolean cursorHeld = false;
    //---- touch screen sliding: x axis screen coordinates of selected piece ----
    private static int clickX = 0;
    //---- touch screen sliding: y axis screen coordinates of selected piece ----
    private static int clickY = 0;
    //---- index of touched piece ----
    private static int clickedIndex = -1;
    //---- shake offset for x axis ----
    private static int pieceDrawOffsetX = 0;
    //---- shake offset for y axis ----
    private static int pieceDrawOffsetY = 0;
    //---- indicates level is solved ----
    public static boolean solved = false;
    //---- indicates the end of the round ----
    public static boolean complete = false;
    //---- animations ----
    private static Animation[] animations;
    //---- animation frames ----
    private static int[] frameIndices = new int[]{0, 1, 2, 3, 4};
    //---- cursor is drawn ----
    private static boolean cursorVisible = true;
    //---- move wrapped around the board edge ----
    private static boolean passedBoundary = false;
    //---- stop was found away from the start cell ----
    private static boolean movedToNewCell = false;
    //---- timer to shift animation ----
    private static long pieceTimer = 0L;
    //---- timer to shift animation ----
    private static long animTimer = 0L;
    //---- one second timer ----
    private static long hintTimer = 0L;
    //---- step of the shake animation in pixels ----
    private static int stepDirection = 1;
    //---- timer to shift animation ----
    private static long flashTimer = 0L;
    //---- the amount of pixels left to animate background ----
    private static int bgShiftDistance = 0;
    //---- the speed of animation ----
    private static int bgShiftSpeed = 0;
    //---- the amount of pixels left and the speed of the vertical background animation ----
    private static int bgShiftDistanceY = 0;
    /**
     * Vertical pan speed is the fixed-point distance divided by 200, set in selectAt, so the
     * vertical pan takes about 200 delta units whatever its length.
     */
    private static int bgShiftSpeedY = 0;
    //---- indicator the background moves (x axis) ----
    private static boolean bgShiftXActive = false;
    //---- helper variable for canvas animation ----
    private static int bgTargetX = 0;
    //---- indicator the background moves (y axis) ----
    private static boolean bgShiftYActive = false;
    //---- helper variable for canvas animation ----
    private static int bgTargetY = 0;
    //---- indicates piece was dragged right or down ----
    public static boolean movedRight = false;

    /**
     * Allocates 16 empty slots. loadLevel calls methods on pieces[i], so every slot a level uses
     * must hold a Piece by then. Because the field is static, building a second instance replaces
     * the array for every caller.
     */
    public LevelBoard() {
        pieces = new Piece[16];
        moveSpeedFactor = 500;
    }

    /**
     * Returns the shared board to a no-selection, no-motion start. It clears offsets, timers and
     * flags, empties the layout slots and the areas array, zeroes AnimationPool.count, and centers
     * the layout origin on a 4 by 4 block of tiles.
     */
    public static void resetState() {
        DebugLog.enter(100, "MainObject", "setDefault()");

        pieceOffsetX = 0;
        pieceOffsetY = 0;
        pieceTimer = 0;
        hintTimer = 0;
        flashing = false;
        pieceMoving = false;

        moveDistance = 0;
        selectedIndex = -1;

        bgShiftDistance = 0;
        bgShiftDistanceY = 0;

        blocked = false;
        cursorHeld = false;
        cursorVisible = true;
        complete = false;
        solved = false;

        // loadLevel sizes the animations array from this count, and drawAreas takes one entry per
        // arrow area. The count must be raised again before the next load to cover the arrows that
        // level places.
        AnimationPool.count = 0;

        // The slots are nulled, not refilled. draw and loadLevel both dereference pieces[i], so
        // new Piece objects must go into every slot they will use.
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = null;
        }

        // The entries are dropped before the array. areas is null afterwards, so drawAreas, update
        // and the cell searches, which all read areas.length, must not run until it is assigned
        // again.
        if (areas != null) {
            for (int i = 0; i < areas.length; i++) {
                areas[i] = null;
            }
            areas = null;
        }

        pieceCount = 0;
        // Shifting left by 2 multiplies by 4. With a 240 pixel wide screen and 40 pixel tiles,
        // originX = (240 - 160) >> 1 = 40. loadLevel recenters the origin for the real column and
        // row counts.
        originX = (GameResources.screenW - (GameResources.tileWidth << 2)) >> 1;
        originY = (GameResources.screenH - (GameResources.tileHeight << 2)) >> 1;

        DebugLog.leave(100, "MainObject", "setDefault()");
    }

    /**
     * Paints the layout slots. For each of the first pieceCount slots it stacks the tile, the ring
     * and animal frame 4 at the slot's cell. Positions are measured from originX and originY, not
     * from the scrolling background position.
     */
    public static void draw(Graphics g) {
        for (int i = 0; i < (pieceCount); i++) {

            int cellX = (originX + (pieces[i].getColumn() * GameResources.tileWidth));
            int cellY = (originY + (pieces[i].getRow() * GameResources.tileHeight));

            GameResources.drawSpriteFrame(g, GameResources.tileImages, pieces[i].getBgFrame(), cellX, cellY);
            GameResources.drawSpriteFrame(g, GameResources.ringImages, pieces[i].getRingFrame(), cellX, cellY);
            GameResources.drawSpriteFrame(g, GameResources.animals[pieces[i].getAnimal()], 4, cellX, cellY);
        }
    }

    /**
     * Places the layout slots for levels 1 to 30 and sets columns, rows and pieceCount. It then
     * recenters the origin, builds a fresh cursor and one looping animation per AnimationPool
     * entry, and aligns the background to the cursor cell. A level outside 1 to 30 matches no case
     * and keeps the previous columns, rows and pieceCount.
     */
    public static void loadLevel(int level) {
        DebugLog.enter(100, "MainObect", "createLevel():" + level);

        DebugLog.enter(100, "MainObject", "createHelp() iLevel:" + level);

        // Each case writes only slots 0 to pieceCount - 1. Higher slots keep their old positions
        // and are skipped by draw, whose loop stops at pieceCount.
        switch (level) {

            case 1: {//2x1
                pieces[0].setColumn(0);
                pieces[0].setRow(0);
                pieces[1].setColumn(1);
                pieces[1].setRow(0);

                columns = 2;
                rows = 1;
                pieceCount = 2;
            }
            break;

            case 2: {//3x1
                pieces[0].setColumn(2);
                pieces[0].setRow(0);
                pieces[1].setColumn(1);
                pieces[1].setRow(0);
                pieces[2].setColumn(0);
                pieces[2].setRow(0);

                columns = 3;
                rows = 1;
                pieceCount = 3;
            }
            break;

            case 3: {//2x2 three
                pieces[0].setColumn(0);
                pieces[0].setRow(1);
                pieces[1].setColumn(0);
                pieces[1].setRow(0);
                pieces[2].setColumn(1);
                pieces[2].setRow(1);

                columns = 2;
                rows = 2;
                pieceCount = 3;
            }
            break;

            case 4: {//1x2
                pieces[0].setColumn(0);
                pieces[0].setRow(1);
                pieces[1].setColumn(0);
                pieces[1].setRow(0);

                columns = 1;
                rows = 2;
                pieceCount = 2;
            }
            break;

            case 5: {//2x2 three
                pieces[0].setColumn(1);
                pieces[0].setRow(1);
                pieces[1].setColumn(1);
                pieces[1].setRow(0);
                pieces[2].setColumn(0);
                pieces[2].setRow(0);

                columns = 2;
                rows = 2;
                pieceCount = 3;
            }
            break;

            case 6: {//1x3
                pieces[0].setColumn(0);
                pieces[0].setRow(1);
                pieces[1].setColumn(0);
                pieces[1].setRow(0);
                pieces[2].setColumn(0);
                pieces[2].setRow(2);

                columns = 1;
                rows = 3;
                pieceCount = 3;
            }
            break;

            case 7: {//2x2 two
                pieces[0].setColumn(0);
                pieces[0].setRow(0);
                pieces[1].setColumn(1);
                pieces[1].setRow(1);

                columns = 2;
                rows = 2;
                pieceCount = 2;
            }
            break;

            case 8: {//3x3 four
                pieces[0].setColumn(1);
                pieces[0].setRow(0);
                pieces[1].setColumn(1);
                pieces[1].setRow(2);
                pieces[2].setColumn(0);
                pieces[2].setRow(1);
                pieces[3].setColumn(2);
                pieces[3].setRow(1);

                columns = 3;
                rows = 3;
                pieceCount = 4;
            }
            break;

            case 9: {//2x2 four
                pieces[0].setColumn(0);
                pieces[0].setRow(0);
                pieces[1].setColumn(1);
                pieces[1].setRow(0);
                pieces[2].setColumn(1);
                pieces[2].setRow(1);
                pieces[3].setColumn(0);
                pieces[3].setRow(1);

                columns = 2;
                rows = 2;
                pieceCount = 4;
            }
            break;

            case 10: {//1x2 two
                pieces[0].setColumn(0);
                pieces[0].setRow(0);
                pieces[1].setColumn(0);
                pieces[1].setRow(1);

                columns = 1;
                rows = 2;
                pieceCount = 2;
            }
            break;

            case 11: {//4x2 five
                pieces[0].setColumn(2);
                pieces[0].setRow(1);
                pieces[1].setColumn(3);
                pieces[1].setRow(1);
                pieces[2].setColumn(1);
                pieces[2].setRow(1);
                pieces[3].setColumn(0);
                pieces[3].setRow(1);
                pieces[4].setColumn(2);
                pieces[4].setRow(0);


                columns = 4;
                rows = 2;
                pieceCount = 5;
            }
            break;

            case 12: {//3x2 five
                pieces[0].setColumn(0);
                pieces[0].setRow(1);
                pieces[1].setColumn(2);
                pieces[1].setRow(1);
                pieces[2].setColumn(1);
                pieces[2].setRow(0);
                pieces[3].setColumn(2);
                pieces[3].setRow(0);
                pieces[4].setColumn(0);
                pieces[4].setRow(0);

                columns = 3;
                rows = 2;
                pieceCount = 5;
            }
            break;

            case 13: {//2x2 three
                pieces[0].setColumn(1);
                pieces[0].setRow(1);
                pieces[1].setColumn(1);
                pieces[1].setRow(0);
                pieces[2].setColumn(0);
                pieces[2].setRow(0);

                columns = 2;
                rows = 2;
                pieceCount = 3;
            }
            break;

            case 14: {//2x3 four
                pieces[0].setColumn(0);
                pieces[0].setRow(0);
                pieces[1].setColumn(0);
                pieces[1].setRow(1);
                pieces[2].setColumn(1);
                pieces[2].setRow(2);
                pieces[3].setColumn(0);
                pieces[3].setRow(2);

                columns = 2;
                rows = 3;
                pieceCount = 4;
            }
            break;

            case 15: {//3x3 three
                pieces[0].setColumn(1);
                pieces[0].setRow(1);
                pieces[1].setColumn(2);
                pieces[1].setRow(2);
                pieces[2].setColumn(0);
                pieces[2].setRow(0);

                columns = 3;
                rows = 3;
                pieceCount = 3;
            }
            break;

            case 16: {//3x2 three
                pieces[0].setColumn(1);
                pieces[0].setRow(1);
                pieces[1].setColumn(0);
                pieces[1].setRow(1);
                pieces[2].setColumn(2);
                pieces[2].setRow(0);

                columns = 3;
                rows = 2;
                pieceCount = 3;
            }
            break;

            case 17: {//3x3 five
                pieces[0].setColumn(2);
                pieces[0].setRow(2);
                pieces[1].setColumn(0);
                pieces[1].setRow(1);
                pieces[2].setColumn(2);
                pieces[2].setRow(1);
                pieces[3].setColumn(1);
                pieces[3].setRow(0);
                pieces[4].setColumn(1);
                pieces[4].setRow(1);

                columns = 3;
                rows = 3;
                pieceCount = 5;
            }
            break;

            case 18: {//3x3 four
                pieces[0].setColumn(2);
                pieces[0].setRow(2);
                pieces[1].setColumn(0);
                pieces[1].setRow(2);
                pieces[2].setColumn(0);
                pieces[2].setRow(0);
                pieces[3].setColumn(1);
                pieces[3].setRow(1);

                columns = 3;
                rows = 3;
                pieceCount = 4;
            }
            break;

            case 19: {//3x3 five
                pieces[0].setColumn(0);
                pieces[0].setRow(1);
                pieces[1].setColumn(1);
                pieces[1].setRow(1);
                pieces[2].setColumn(1);
                pieces[2].setRow(2);
                pieces[3].setColumn(2);
                pieces[3].setRow(2);
                pieces[4].setColumn(1);
                pieces[4].setRow(0);

                columns = 3;
                rows = 3;
                pieceCount = 5;
            }
            break;

            case 20: {//3x3 four
                pieces[0].setColumn(2);
                pieces[0].setRow(2);
                pieces[1].setColumn(1);
                pieces[1].setRow(0);
                pieces[2].setColumn(1);
                pieces[2].setRow(1);
                pieces[3].setColumn(0);
                pieces[3].setRow(2);

                columns = 3;
                rows = 3;
                pieceCount = 4;
            }
            break;

            case 21: {//3x3 five
                pieces[0].setColumn(2);
                pieces[0].setRow(2);
                pieces[1].setColumn(2);
                pieces[1].setRow(1);
                pieces[2].setColumn(1);
                pieces[2].setRow(0);
                pieces[3].setColumn(0);
                pieces[3].setRow(0);
                pieces[4].setColumn(2);
                pieces[4].setRow(0);

                columns = 3;
                rows = 3;
                pieceCount = 5;
            }
            break;

            case 22: {//3x3 five
                pieces[0].setColumn(1);
                pieces[0].setRow(2);
                pieces[1].setColumn(2);
                pieces[1].setRow(0);
                pieces[2].setColumn(0);
                pieces[2].setRow(1);
                pieces[3].setColumn(1);
                pieces[3].setRow(0);
                pieces[4].setColumn(0);
                pieces[4].setRow(0);

                columns = 3;
                rows = 3;
                pieceCount = 5;
            }
            break;

            case 23: {//3x5 five
                pieces[0].setColumn(2);
                pieces[0].setRow(0);
                pieces[1].setColumn(1);
                pieces[1].setRow(1);
                pieces[2].setColumn(0);
                pieces[2].setRow(4);
                pieces[3].setColumn(1);
                pieces[3].setRow(2);
                pieces[4].setColumn(1);
                pieces[4].setRow(3);

                columns = 3;
                rows = 5;
                pieceCount = 5;
            }
            break;

            case 24: {//3x2 three
                pieces[0].setColumn(0);
                pieces[0].setRow(1);
                pieces[1].setColumn(1);
                pieces[1].setRow(0);
                pieces[2].setColumn(2);
                pieces[2].setRow(1);

                columns = 3;
                rows = 2;
                pieceCount = 3;
            }
            break;

            case 25: {//3x3 five
                pieces[0].setColumn(0);
                pieces[0].setRow(0);
                pieces[1].setColumn(0);
                pieces[1].setRow(1);
                pieces[2].setColumn(1);
                pieces[2].setRow(1);
                pieces[3].setColumn(2);
                pieces[3].setRow(1);
                pieces[4].setColumn(0);
                pieces[4].setRow(2);

                columns = 3;
                rows = 3;
                pieceCount = 5;
            }
            break;

            case 26: {//2x4 five
                pieces[0].setColumn(1);
                pieces[0].setRow(1);
                pieces[1].setColumn(1);
                pieces[1].setRow(2);
                pieces[2].setColumn(1);
                pieces[2].setRow(0);
                pieces[3].setColumn(1);
                pieces[3].setRow(3);
                pieces[4].setColumn(0);
                pieces[4].setRow(3);

                columns = 2;
                rows = 4;
                pieceCount = 5;
            }
            break;

            case 27: {//3x3 five
                pieces[0].setColumn(0);
                pieces[0].setRow(0);
                pieces[1].setColumn(2);
                pieces[1].setRow(0);
                pieces[2].setColumn(1);
                pieces[2].setRow(1);
                pieces[3].setColumn(0);
                pieces[3].setRow(2);
                pieces[4].setColumn(2);
                pieces[4].setRow(2);

                columns = 3;
                rows = 3;
                pieceCount = 5;
            }
            break;

            case 28: {//5x2 five
                pieces[0].setColumn(1);
                pieces[0].setRow(1);
                pieces[1].setColumn(0);
                pieces[1].setRow(1);
                pieces[2].setColumn(3);
                pieces[2].setRow(1);
                pieces[3].setColumn(4);
                pieces[3].setRow(1);
                pieces[4].setColumn(2);
                pieces[4].setRow(0);

                columns = 5;
                rows = 2;
                pieceCount = 5;
            }
            break;

            case 29: {//3x3 five
                pieces[0].setColumn(2);
                pieces[0].setRow(1);
                pieces[1].setColumn(1);
                pieces[1].setRow(1);
                pieces[2].setColumn(0);
                pieces[2].setRow(1);
                pieces[3].setColumn(1);
                pieces[3].setRow(0);
                pieces[4].setColumn(1);
                pieces[4].setRow(2);

                columns = 3;
                rows = 3;
                pieceCount = 5;
            }
            break;

            case 30: {//2x3 three
                pieces[0].setColumn(1);
                pieces[0].setRow(1);
                pieces[1].setColumn(0);
                pieces[1].setRow(2);
                pieces[2].setColumn(0);
                pieces[2].setRow(0);

                columns = 2;
                rows = 3;
                pieceCount = 3;
            }
            break;
        }

        // Centers the cells actually used. With a 240 pixel wide screen, 40 pixel tiles and 3
        // columns, originX = (240 - 120) >> 1 = 60. An odd leftover pixel is dropped by the shift.
        originX = (GameResources.screenW - (GameResources.tileWidth * columns)) >> 1;
        originY = (GameResources.screenH - (GameResources.tileHeight * rows)) >> 1;

        DebugLog.leave(100, "MainObject", "createHelp() iLevel:" + level);

        // A new cursor object is made on every load, so no cursor cell or animal carries over from
        // the previous level.
        cursor = new Piece(5, 2, 2, 0);
        // the cursor holds no animal yet
        cursor.setAnimal(-1);

        // drawAreas reads the next entry of this array for each arrow area it paints. If
        // AnimationPool.count is smaller than the number of arrow areas, that read runs past the
        // end.
        animations = new Animation[AnimationPool.count];
        for (int i = 0; i < AnimationPool.count; i++) {
            // Every animation uses the same five-entry frame table and is started looping.
            // updateAnimations then advances them all together on one clock.
            animations[i] = new Animation(frameIndices, 1);
            animations[i].setFrames(frameIndices, 1, true);
            animations[i].start(2, true, 500L);
        }

        // The background scrolls only on an axis with a positive factor. It sits factor pixels per
        // cell to the left of the cursor column, so a factor of 40 and column 2 give posX = -80.
        if (Background.factorX > 0) {
            Background.posX = -Background.factorX * cursor.getColumn();
        }

        // posY uses the per-row shift plus Background.offsetY. Every other place where posY
        // follows a cell uses the same formula.
        if (Background.factorY > 0) {
            Background.posY = -Background.factorY * cursor.getRow();
            Background.posY += Background.offsetY;
        }

        DebugLog.leave(100, "MainObect", "createLevel()");
    }

    /**
     * Returns the index of the first area on the cursor cell whose type is 0 or 6, the only two
     * types that can be selected. An arrow or any other type on that cell is passed over, and -1
     * means nothing selectable is there.
     */
    private static int findPieceAtCursor() {

        for (int j = 0; j < areas.length; j++) {
            if (areas[j].getRow() == cursor.getRow()) {
                if (areas[j].getColumn() == cursor.getColumn()) {
                    if (areas[j].getType() == 0) {
                        return j;
                    }

                    if (areas[j].getType() == 6) {
                        return j;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Paints every area relative to Background.posX and posY, then the cursor. Areas are walked
     * from the last index down to 0, so where two overlap, the lower index is painted on top.
     */
    public static void drawAreas(Graphics g) {

        int animIndex = 0;

        // In mode 2 the particles are painted first, so the areas appear over them.
        if (GameScreen.mode == 2) {
            // draw particles
            LoadingScreen.drawParticles(Background.posX, Background.posY, g);
        }

        for (int i = areas.length - 1; i >= 0; i--) {
            switch (areas[i].getType()) {
                case 0: {
                    // draw piece ring

                    int shiftX = 0;
                    int shiftY = 0;

                    // Only the selected area is moved, by its slide offset (8-bit fixed point, so
                    // >> 8 gives pixels) plus the shake offset. Every other area stays exactly on
                    // its cell.
                    if (selectedIndex != i) {
                        shiftX = 0;
                        shiftY = 0;
                    } else {
                        shiftX = (pieceOffsetX >> 8) + pieceDrawOffsetX;
                        shiftY = (pieceOffsetY >> 8) + pieceDrawOffsetY;
                    }

                    // Once solved, every type 0 area takes the same offsets, so the win shake
                    // moves the whole group together.
                    if (solved) {
                        shiftX = (pieceOffsetX >> 8) + pieceDrawOffsetX;
                        shiftY = (pieceOffsetY >> 8) + pieceDrawOffsetY;
                    }

                    int objX = ((Background.posX + (areas[i].getColumn() * GameResources.tileWidth)) + shiftX);
                    int objY = ((Background.posY + (areas[i].getRow() * GameResources.tileHeight)) + shiftY);

                    // getOffset supplies an x,y pair in pixels that is added on top of the cell
                    // position.
                    int[] offset = areas[i].getOffset();
                    objX += offset[0];
                    objY += offset[1];

                    GameResources.drawSpriteFrame(g, GameResources.tileImages, areas[i].getBgFrame(), objX, objY);
                    GameResources.drawSpriteFrame(g, GameResources.ringImages, areas[i].getRingFrame(), objX, objY);

                    // tickFrame is called inside painting, once per area per paint and before
                    // getAnimFrame is read, so the frame drawn next reflects that call.
                    areas[i].tickFrame();

                    // draw piece texture

                    GameResources.drawSpriteFrame(g, GameResources.animals[areas[i].getAnimal()], areas[i].getAnimFrame(), objX, objY);

                    // overlay frame 4 once the level is solved
                    if (solved) {
                        GameResources.drawSpriteFrame(g, GameResources.animals[areas[i].getAnimal()], 4, objX, objY);
                    }

                    break;
                }
                // Type 1 turns on the vertical flip and falls through to type 2, so both share one
                // draw call. The flip is switched off right after, so the shared sprite is left
                // unflipped for the next user.
                case 1:
                    GameResources.verticalArrowImages.setFlipY(true);
                case 2:
                    GameResources.drawSpriteFrame(g, GameResources.verticalArrowImages, animations[animIndex].getFrame(), Background.posX + (areas[i].getColumn() * GameResources.tileWidth), Background.posY + (areas[i].getRow() * GameResources.tileHeight));
                    GameResources.verticalArrowImages.setFlipY(false);
                    // animIndex counts arrow areas in painting order (last index first), so each
                    // arrow reads its own entry of animations.
                    animIndex++;
                    break;
                // Type 4 mirrors horizontally and falls through to type 3, the same way types 1
                // and 2 share code. Types other than 0, 1, 2, 3, 4 and 6 paint nothing.
                case 4:
                    GameResources.horizontalArrowImages.setFlipX(true);
                case 3:
                    GameResources.drawSpriteFrame(g, GameResources.horizontalArrowImages, animations[animIndex].getFrame(), Background.posX + (areas[i].getColumn() * GameResources.tileWidth), Background.posY + (areas[i].getRow() * GameResources.tileHeight));
                    GameResources.horizontalArrowImages.setFlipX(false);
                    animIndex++;
                    break;
                // A selected type 6 area follows the slide offset but not the shake offset. Its
                // ring frame picks the straw image.
                case 6: {
                    int shiftX = 0;
                    int shiftY = 0;

                    if (selectedIndex != i) {
                        shiftX = 0;
                        shiftY = 0;
                    } else {
                        shiftX = (pieceOffsetX >> 8);
                        shiftY = (pieceOffsetY >> 8);
                    }

                    int objX = ((Background.posX + (areas[i].getColumn() * GameResources.tileWidth)) + shiftX);
                    int objY = ((Background.posY + (areas[i].getRow() * GameResources.tileHeight)) + shiftY);

                    int[] offset = areas[i].getOffset();
                    objX += offset[0];
                    objY += offset[1];

                    GameResources.drawSpriteFrame(g, GameResources.strawImages, areas[i].getRingFrame(), objX, objY);
                }
            }
        }

        // draw cursor
        if (MyApplication.paused || !cursorVisible || solved) {
            return;
        }

        int cursorFinalY = 0;
        int cursorFinalX = 0;

        int offsetX = 0;
        int offsetY = 0;

        // While an area is selected, the cursor takes the same slide offset, so it travels with
        // the sliding area rather than jumping ahead to the end cell.
        if (selectedIndex != -1) {
            offsetX = (pieceOffsetX >> 8);
            offsetY = (pieceOffsetY >> 8);
        }

        cursorFinalX = (cursor.getColumn() * GameResources.tileWidth) + offsetX;
        cursorFinalY = (cursor.getRow() * GameResources.tileHeight) + offsetY;

        // The area's pixel offset is added only for the selectable types, matching the offset
        // already applied when that area was painted.
        if ((selectedIndex != -1) && ((areas[selectedIndex].getType() == 0) || (areas[selectedIndex].getType() == 6))) {
            int[] offset = areas[selectedIndex].getOffset();
            cursorFinalX += offset[0];
            cursorFinalY += offset[1];
        }

        // Frame 1 marks a cursor holding an area, frame 0 a free cursor.
        int tmpFrame = selectedIndex != -1 ? 1 : 0;

        // The cursor is four copies of one corner sprite: top-left unflipped, top-right X-flipped,
        // bottom-right X and Y flipped, bottom-left Y-flipped. The right and bottom copies are
        // pulled in by the sprite size so they stay inside the tile. Both flips are cleared first
        // because the previous call leaves the Y flip on.
        GameResources.selectorSprite.setFlipX(false);
        GameResources.selectorSprite.setFlipY(false);
        GameResources.drawSpriteFrame(g, GameResources.selectorSprite, tmpFrame, Background.posX + cursorFinalX, Background.posY + cursorFinalY);

        GameResources.selectorSprite.setFlipX(true);
        GameResources.drawSpriteFrame(g, GameResources.selectorSprite, tmpFrame, (Background.posX + (cursorFinalX + GameResources.tileWidth)) - GameResources.selectorSprite.getWidth(), Background.posY + cursorFinalY);

        GameResources.selectorSprite.setFlipY(true);
        GameResources.drawSpriteFrame(g, GameResources.selectorSprite, tmpFrame, (Background.posX + (cursorFinalX + GameResources.tileWidth)) - GameResources.selectorSprite.getWidth(), (Background.posY + (cursorFinalY + GameResources.tileHeight)) - GameResources.selectorSprite.getHeight());

        GameResources.selectorSprite.setFlipX(false);
        GameResources.drawSpriteFrame(g, GameResources.selectorSprite, tmpFrame, Background.posX + cursorFinalX, (Background.posY + (cursorFinalY + GameResources.tileHeight)) - GameResources.selectorSprite.getHeight());
    }

    /**
     * Tests the cell at row h, column w for something that stops a slide. Types 0 and 6 stop it
     * outright. Arrow types 1 to 4 also stop it, but they set nextShiftX and nextShiftY to the
     * arrow's direction and raise blocked, which findEndPosition and update then read. Other types
     * are skipped, and finding a type 0 or 6 leaves blocked as it was.
     */
    private static boolean isObjectAt(int h, int w) {

        DebugLog.enter(100, "MainObject", "isObject() - [" + h + "][" + w + "]");

        for (int i = 0; i < areas.length; i++) {
            if (areas[i].getRow() != h) {
                continue;
            }

            if (areas[i].getColumn() != w) {
                continue;
            }

            if (areas[i].getType() == 0) {
                DebugLog.leave(100, "MainObject", "isObject() - true, type:" + areas[i].getType());

                return true;
            }

            if (areas[i].getType() == 6) {
                DebugLog.leave(100, "MainObject", "isObject() - true, type:" + areas[i].getType());

                return true;
            }

            // Past this test only arrow types remain; any other type on the cell does not stop a
            // slide.
            if ((areas[i].getType() != 2)
                    && (areas[i].getType() != 1)
                    && (areas[i].getType() != 3)
                    && (areas[i].getType() != 4)) {
                continue;
            }

            DebugLog.enter(100, "MainObject", "checkWay i:" + i);

            boolean bCheckBlock = false;

            nextShiftY = 0;
            nextShiftX = 0;

            // Arrow directions: type 1 is up (row -1), type 2 down (row +1), type 3 right (column
            // +1), type 4 left (column -1).
            if (areas[i].getType() == 1) {
                nextShiftY = -1;
                nextShiftX = 0;
                bCheckBlock = true;

                DebugLog.leave(100, "MainObject", "checkWay iXNextShift:" + nextShiftX + " iYNextShift:" + nextShiftY);
            } else {
                if (areas[i].getType() == 2) {
                    nextShiftY = 1;
                    nextShiftX = 0;
                    bCheckBlock = true;

                    DebugLog.leave(100, "MainObject", "checkWay iXNextShift:" + nextShiftX + " iYNextShift:" + nextShiftY);
                } else {
                    if (areas[i].getType() == 3) {
                        nextShiftX = 1;
                        nextShiftY = 0;
                        bCheckBlock = true;

                        DebugLog.leave(100, "MainObject", "checkWay iXNextShift:" + nextShiftX + " iYNextShift:" + nextShiftY);
                    } else {
                        if (areas[i].getType() == 4) {
                            nextShiftX = -1;
                            nextShiftY = 0;
                            bCheckBlock = true;

                            DebugLog.leave(100, "MainObject", "checkWay iXNextShift:" + nextShiftX + " iYNextShift:" + nextShiftY);
                        } else {

                            DebugLog.leave(100, "MainObject", "checkWay false");

                            bCheckBlock = false;
                        }

                    }

                }

            }

            if (bCheckBlock == false) {
                blocked = false;
                continue;
            }
            // With blocked true, findEndPosition ends on the arrow cell itself rather than one
            // short, and onKeyPressed ignores keys. When the slide runs out, update starts a new
            // slide in the stored direction.
            blocked = true;

            DebugLog.leave(100, "MainObject", "isObject() - true, type:" + areas[i].getType());

            return true;
        }
        DebugLog.leave(100, "MainObject", "isObject() - false");

        return false;
    }

    /**
     * Walks from the area's cell one step at a time along stepX/stepY, wrapping within the
     * Settings bounds, until Background.isBlocked or isObjectAt reports the cell. It writes
     * endX/endY, movedToNewCell and passedBoundary for findSpeed and update. At the latest the
     * walk stops back on the starting cell, because the area is still listed there in areas when
     * this runs.
     */
    private static void findEndPosition(Piece piece) {

        DebugLog.enter(100, "MainObject", "findEndMovePos()");

        int tmpHGrid = piece.getRow();
        int tmpWGrid = piece.getColumn();

        endX = -1;
        endY = -1;
        passedBoundary = false;

        int tmpW = tmpWGrid + stepX;
        int tmpH = tmpHGrid + stepY;

        // This first step wraps without setting passedBoundary. Only wraps made inside the loop
        // below raise it.
        if (tmpH < 0) {
            tmpH += Settings.rows;
        }

        if (tmpH >= Settings.rows) {
            tmpH -= Settings.rows;
        }

        if (tmpW < 0) {
            tmpW += Settings.columns;
        }

        if (tmpW >= Settings.columns) {
            tmpW -= Settings.columns;
        }//if
        // endX and endY are both set in the same hit, so the loop ends at the first cell that
        // stops the slide.
        movedToNewCell = false;
        while ((endY == -1) && (endX == -1)) {
            DebugLog.log(100, "MainObject", "iTmpW:" + tmpW + " iTmpH:" + tmpH);
            GameScreen.highlightCell(tmpW, tmpH);
            if ((Background.isBlocked(tmpH, tmpW))
                    || (isObjectAt(tmpH, tmpW))) {

                // movedToNewCell stays false only when the walk went all the way round the line
                // and stopped on the starting cell.
                if ((tmpHGrid != tmpH) || (tmpWGrid != tmpW)) {
                    movedToNewCell = true;
                }

                // On the moving axis, a normal stop ends one cell short of the hit, while an arrow
                // (blocked true) ends on the arrow cell; the other axis keeps its start value.
                // Example: start column 0, stepX 1, a piece at column 2 gives endX = 1, but an
                // arrow at column 2 gives endX = 2.
                if ((tmpH != tmpHGrid) && (blocked == false)) {
                    endY = tmpH - stepY;
                } else {
                    endY = tmpH;
                }

                if ((tmpW != tmpWGrid) && (blocked == false)) {
                    endX = tmpW - stepX;
                } else {
                    endX = tmpW;
                }

                // Stepping back from a hit just past an edge can land off the board. A hit at
                // column 0 while moving right gives -1, which wraps to Settings.columns - 1.
                if (endY < 0) {
                    endY += Settings.rows;
                }

                if (endY >= Settings.rows) {
                    endY -= Settings.rows;
                }

                if (endX < 0) {
                    endX += Settings.columns;
                }

                if (endX >= Settings.columns) {
                    endX -= Settings.columns;
                }

                DebugLog.log(100, "MainObject", "iEndPosH:" + endY + " iEndPosW:" + endX);
            }

            // The walk position still advances after a hit, but the loop condition ends the walk
            // before that value is used.
            tmpW += stepX;
            tmpH += stepY;

            if (tmpH < 0) {
                passedBoundary = true;
                tmpH += Settings.rows;
            }

            if (tmpH >= Settings.rows) {
                passedBoundary = true;
                tmpH -= Settings.rows;
            }

            if (tmpW < 0) {
                passedBoundary = true;
                tmpW += Settings.columns;
            }

            if (tmpW >= Settings.columns) {
                passedBoundary = true;
                tmpW -= Settings.columns;
            }
        }

        DebugLog.leave(100, "MainObject", "findEndMovePos()");
    }

    /**
     * Converts the move from the selected area's current cell to endX/endY into a pixel distance
     * in 8-bit fixed point, and a per-delta speed of distance / moveSpeedFactor. A slide of any
     * length therefore lasts about moveSpeedFactor delta units. It must run before the area's row
     * and column are set to the end cell.
     */
    private static void findSpeed() {

        DebugLog.enter(100, "MainObject", "findSpeed()");

        // Slides run along one axis, so a zero row difference means the column difference is used.
        // A wrapped slide is measured as the plain difference of the two indices.
        moveDistance = Math.abs((areas[selectedIndex].getRow() - endY)) * GameResources.tileHeight;

        if (moveDistance == 0) {
            moveDistance = Math.abs((areas[selectedIndex].getColumn() - endX)) * GameResources.tileWidth;
        }

        DebugLog.log(100, "MainObject", "iDistance:" + moveDistance + " bGetThrough:" + passedBoundary);
        DebugLog.log(100, "MainObject", "usedArea[iChoosen].getHposition():" + areas[selectedIndex].getRow() + " iEndPosH:" + endY);
        DebugLog.log(100, "MainObject", "usedArea[iChoosen].getWposition():" + areas[selectedIndex].getColumn() + " iEndPosW:" + endX);
        // A full loop that ends on the start cell gives zero distance. It is replaced by the whole
        // board length on the moving axis: 3 rows of 40 pixel tiles give 120.
        if ((moveDistance == 0) && (!movedToNewCell) && (passedBoundary)) {
            if ((areas[selectedIndex].getRow() == endY) || (areas[selectedIndex].getColumn() == endX)) {
                moveDistance = (stepY != 0) ? Settings.rows * GameResources.tileHeight : Settings.columns * GameResources.tileWidth;

                DebugLog.log(100, "MainObject", "iDistance:" + moveDistance);
            }
        }

        // Example: 80 pixels becomes 80 << 8 = 20480, and the speed is 20480 / 500 = 40. At 40 per
        // delta unit, about 512 units drain it. Truncation in the division can add a frame.
        moveDistance = moveDistance << 8;

        moveSpeed = moveDistance / moveSpeedFactor;

        DebugLog.leave(100, "MainObject", "findSpeed() - iMoveObjectSpeed:" + moveSpeed + " iDistance:" + moveDistance);
    }

    /**
     * Sets solved when every type 0 area reports isTogether; with no type 0 areas at all, solved
     * is true. A win starts the shake at step -5 and hides the cursor. complete is raised only
     * later, when update finishes that shake.
     */
    private static void checkSolved() {

        boolean tmpWin = true;

        for (int i = 0; i < areas.length; i++) {

            if (areas[i].getType() == 0) {

                if (areas[i].isTogether() == true) {
                    DebugLog.log(100, "MainObject", "some object together");
                } else {
                    tmpWin = false;
                }
            }
        }

        solved = tmpWin;

        if (solved == true) {
            // Starting at -5 gives ten shake ticks (steps -5 up to 4), instead of the five ticks a
            // normal stop gets from step 0.
            startFlash(-5);
            cursorVisible = false;
        }
    }

    /**
     * Advances one frame by delta. It repeats held cursor keys, pans the background on pointer
     * devices, drives the selected area's slide including arrow redirects, and runs the shake, a
     * one-second timer and the sprite animations. delta is cast to int in every speed product.
     */
    public static void update(long delta) {

        if (MyApplication.paused == false) {

            // Held keys repeat only while nothing is selected and the cursor is not held at an
            // edge. When several are down, the first match wins, in the order up, left, right,
            // down. Each direction accepts Canvas constants and a few raw key codes.
            if (selectedIndex == -1) {
                if ((cursorHeld == false)) {
                    KeyInput kb = GameCanvas.getInstance().getScreen().getKeyInput();
                    if ((kb.isHeld(Canvas.KEY_NUM2)) || (kb.isHeld(Canvas.UP)) || (kb.isHeld(116)) || (kb.isHeld(101))) {
                        scheduleCursorMove(0, -1);
                    } else {
                        if ((kb.isHeld(Canvas.LEFT)) || (kb.isHeld(Canvas.KEY_NUM4)) || (kb.isHeld(115)) || (kb.isHeld(83))) {
                            scheduleCursorMove(-1, 0);
                        } else {
                            if ((kb.isHeld(Canvas.RIGHT)) || (kb.isHeld(Canvas.KEY_NUM6)) || (kb.isHeld(102)) || (kb.isHeld(70))) {
                                scheduleCursorMove(1, 0);
                            } else {
                                if ((kb.isHeld(Canvas.KEY_NUM8)) || (kb.isHeld(Canvas.DOWN)) || (kb.isHeld(120)) || (kb.isHeld(98))) {
                                    scheduleCursorMove(0, 1);
                                }
                            }

                        }

                    }

                }
            }
        } //if not paused
        // Pans run only on pointer devices. The remaining fixed-point distance shrinks by speed *
        // delta, and posX is placed that many pixels from the target, on the side opposite stepX.
        // Example: a target of -80 from 0 has stepX -1, so posX = -80 + remaining pixels and moves
        // from 0 toward -80.
        if (GameResources.hasPointer) {
            if (bgShiftXActive) {
                int tmpShift = bgShiftSpeed * (int) delta;

                bgShiftDistance -= tmpShift;

                if (bgShiftDistance > 0) {
                    Background.posX = bgTargetX + (-stepX * (bgShiftDistance >> 8));
                } else {
                    bgShiftDistance = 0;
                    bgShiftXActive = false;
                }
            }

            // The vertical pan works the same way with stepY. bgTargetY already includes
            // Background.offsetY, so it is not added here.
            if (bgShiftYActive) {
                int tmpShift = bgShiftSpeedY * (int) delta;

                bgShiftDistanceY -= tmpShift;

                if (bgShiftDistanceY > 0) {
                    Background.posY = bgTargetY + (-stepY * (bgShiftDistanceY >> 8));
                } else {
                    bgShiftDistanceY = 0;
                    bgShiftYActive = false;
                }
            }
        }
        // a redirected move restarts and skips the rest of this block, particles included
        movement:
        {
            // The area already sits on its end cell. pieceOffset holds -step * remaining distance,
            // so the area is drawn behind the end cell and slides onto it. Example: stepX 1 with
            // 20480 remaining draws it 80 pixels to the left.
            if (pieceMoving) {
                int tmpObjSpeed = moveSpeed * (int) delta;
                DebugLog.log(100, "MainObject", " iObjShift:" + tmpObjSpeed + " iDistance:" + moveDistance);

                moveDistance -= tmpObjSpeed;
                pieceOffsetX = -stepX * moveDistance;
                pieceOffsetY = -stepY * moveDistance;

                // When no pan is running, the background tracks the cell the drawn area is
                // crossing. The division truncates the pixel position to a cell index.
                if ((!bgShiftXActive) && (Background.factorX > 0)) {
                    int tmpX = (((areas[selectedIndex].getColumn() * GameResources.tileWidth) + (pieceOffsetX >> 8))) / GameResources.tileWidth;
                    Background.posX = -Background.factorX * tmpX;
                }

                if ((!bgShiftYActive) && (Background.factorY > 0)) {
                    int tmpY = (((areas[selectedIndex].getRow() * GameResources.tileHeight) + (pieceOffsetY >> 8))) / GameResources.tileHeight;
                    Background.posY = -Background.factorY * tmpY;
                    Background.posY += Background.offsetY;
                }

                DebugLog.log(100, "MainObject", " iXMoveObject:" + (pieceOffsetX >> 8) + " iYMoveObject:" + (pieceOffsetY >> 8));

                // Particles are thrown only while the drawn area is at least one tile from its end
                // cell on some axis.
                spawnEffects();

                // The slide has run out. Either it continues from an arrow or it ends here.
                if (moveDistance <= 0) {

                    // blocked here means the slide ended on an arrow. The area carries on from
                    // that cell in the arrow's direction, using the same grid clear, search,
                    // speed, move and grid write as pressCursor. blocked is cleared first, so the
                    // next search ends one short of an obstacle unless it meets another arrow.
                    if (blocked == true) {
                        pieceMoving = false;
                        DebugLog.enter(100, "MainObject", "moveBackObject()");

                        stepX = nextShiftX;
                        stepY = nextShiftY;
                        nextShiftY = 0;
                        nextShiftX = 0;
                        blocked = false;

                        if (areas[selectedIndex].getType() == 0) {
                            // The grid cell is cleared before the search and written at the new
                            // cell afterwards, so Background.grid holds the area index only at its
                            // current cell.
                            Background.grid[areas[selectedIndex].getRow()][areas[selectedIndex].getColumn()] = -1;
                        }

                        findEndPosition(areas[selectedIndex]);
                        findSpeed();
                        pieceOffsetX = -stepX * moveDistance;
                        pieceOffsetY = -stepY * moveDistance;

                        areas[selectedIndex].setRow(endY);
                        areas[selectedIndex].setColumn(endX);

                        if (areas[selectedIndex].getType() == 0) {
                            Background.grid[areas[selectedIndex].getRow()][areas[selectedIndex].getColumn()] = selectedIndex;
                        }

                        cursor.setColumn(endX);
                        cursor.setRow(endY);

                        pieceMoving = true;

                        DebugLog.leave(100, "MainObject", "moveBackObject()");
                        // Leaving the block here skips checkSolved, the wrap correction and this
                        // frame's particle update while the redirected slide starts.
                        break movement;
                    }//if
                    else {
                        // A normal end clears the offsets and starts the five-tick shake along the
                        // axis of the last step.
                        pieceMoving = false;
                        pieceOffsetX = 0;
                        pieceOffsetY = 0;
                        moveDistance = 0;
                        startFlash(0);

                        // On pointer devices the background snaps to the final cell. The offset is
                        // zero at this point, so tmpX and tmpY are the area's own column and row.
                        if (GameResources.hasPointer) {
                            if (Background.factorX > 0) {
                                int tmpX = (((areas[selectedIndex].getColumn() * GameResources.tileWidth) + (pieceOffsetX >> 8))) / GameResources.tileWidth;
                                Background.posX = -Background.factorX * tmpX;
                            }

                            if (Background.factorY > 0) {
                                int tmpY = (((areas[selectedIndex].getRow() * GameResources.tileHeight) + (pieceOffsetY >> 8))) / GameResources.tileHeight;
                                Background.posY = -Background.factorY * tmpY;
                                Background.posY += Background.offsetY;
                            }
                        }
                    }//else
                } // if(moveDistance<=0)

                // The distance is exactly zero only after the branch above finishes a slide that
                // was not redirected, so the win check runs once per finished slide.
                if (moveDistance == 0) {
                    checkSolved();
                }

                // piece wrapped through the top edge
                if ((pieceOffsetY < 0) && (!movedToNewCell) && (passedBoundary)) {
                    // The offset goes to pixels, moves by a full screen height, and goes back to
                    // fixed point; -50 pixels on a 320 pixel screen becomes 270. This runs only
                    // for a full loop that crossed an edge.
                    pieceOffsetY = pieceOffsetY >> 8;
                    pieceOffsetY += GameResources.screenH;
                    pieceOffsetY = pieceOffsetY << 8;
                }

                // piece wrapped through the side edge
                if ((pieceOffsetX > 0) && (!movedToNewCell) && (passedBoundary)) {
                    // The same correction on the x axis, pulling a positive offset back by the
                    // screen width: 50 pixels on a 240 pixel screen becomes -190.
                    pieceOffsetX = pieceOffsetX >> 8;
                    pieceOffsetX -= GameResources.screenW;
                    pieceOffsetX = pieceOffsetX << 8;
                }
            }
            // Particles update every frame whether or not anything slides, except on the frame a
            // redirect leaves the block early.
            LoadingScreen.updateParticles();
        }
        // Every 50 delta units the shake adds +2 on even steps and -2 on odd steps, along the axis
        // chosen in startFlash. Java's % keeps the sign, so -5 % 2 is -1 and counts as odd. At
        // step 4 the offsets return to zero, the cursor reappears, and a solved board is marked
        // complete.
        if (flashing) {
            flashTimer += delta;

            // The timer restarts at zero rather than keeping the overshoot, so a long frame still
            // yields one shake tick.
            if (flashTimer >= 50L) {
                flashTimer = 0L;

                if (flashStep == 4) {
                    flashing = false;
                    pieceDrawOffsetX = 0;
                    pieceDrawOffsetY = 0;
                    cursorVisible = true;

                    if (solved == true) {
                        complete = true;
                    }
                    stepDirection = 0; // the last step ends the shake where it began
                } else if ((flashStep % 2) == 0) {
                    stepDirection = 2;
                } else {
                    stepDirection = -2;
                }

                if (flashHorizontal) {
                    pieceDrawOffsetX += stepDirection;
                } else {
                    pieceDrawOffsetY += stepDirection;
                }//else

                flashStep++;
            }
        }

        // Every 999 delta units GameResources.tickTimer is called once. A true result flags
        // GameScreen for a restart.
        hintTimer += delta;

        if (hintTimer >= 999) {
            hintTimer = 0;
            if (GameResources.tickTimer()) {
                GameScreen.restartRequested = true;
            }

        }

        if (AnimationPool.count > 0) {
            updateAnimations(delta);
        }

        // updatePieces runs on its own 80-unit clock, while tickPieces runs on every update.
        updatePieces(delta);
        tickPieces();
    }

    /**
     * Calls updatePosition on every type 0 area, once per update.
     */
    private static void tickPieces() {

        for (int i = 0; i < areas.length; i++) {
            if (areas[i].getType() == 0) {
                areas[i].updatePosition();
            }
        }
    }

    /**
     * Every 80 delta units, advances the animation of each type 0 and type 6 area. The timer
     * restarts at zero, dropping any time past 80, so even a long frame produces one step.
     */
    private static void updatePieces(long delta) {

        pieceTimer += delta;

        if (pieceTimer < 80L) {
            return;
        }

        pieceTimer = 0L;
        for (int i = 0; i < (areas.length); i++) {
            if ((areas[i].getType() == 0)
                    || (areas[i].getType() == 6)) {
                areas[i].advanceAnimation();
            }
        }
    }

    /**
     * Follows the same pattern as updatePieces with a 99-unit period, stepping every arrow
     * animation together.
     */
    private static void updateAnimations(long delta) {

        animTimer += delta;

        if (animTimer < 99L) {
            return;
        }

        animTimer = 0L;
        for (int i = 0; i < animations.length; i++) {
            animations[i].advance();
        }
    }

    /**
     * Moves the cursor one cell by (iW, iH) and records that direction in stepX/stepY. A move that
     * would leave the Settings board is undone and sets cursorHeld, which stops held-key repeat
     * until a non-select key is released. A successful move stores a one-tile cursor shift
     * opposite to the step. Then the background follows the cursor's column or row.
     */
    private static void setCursorPosition(int iW, int iH) {

        DebugLog.enter(100, "MainObject", "setCursorPosition iW:" + iW + " iH:" + iH);

        stepX = iW;
        stepY = iH;

        if (stepX != 0) {
            cursor.setColumn(cursor.getColumn() + iW);

            DebugLog.log(100, "MainObject", "cursor.getWposition:" + cursor.getColumn());

            // The column is changed first and checked afterwards, so subtracting iW restores the
            // previous column.
            if (isCursorOffBoard()) {
                cursor.setColumn(cursor.getColumn() - iW);
                cursorHeld = true;

                if (cursorShiftX != 0) {
                    cursorShiftX = 0;
                }
            } else {

                DebugLog.log(100, "MainObject", "iXShift:" + stepX);

                if (stepX == -1) {
                    cursorShiftX = GameResources.tileWidth;
                } else {
                    cursorShiftX = -GameResources.tileWidth;
                }

                DebugLog.log(100, "MainObject", "iXMoveCursor:" + cursorShiftX);
            }

            DebugLog.log(100, "MainObject", "iXMoveCursor:" + cursorShiftX);

            // The background follows even when the move was undone, which keeps posX matched to
            // the unchanged column.
            if (Background.factorX > 0) {
                Background.posX = -Background.factorX * cursor.getColumn();
            }
        }

        if (stepY != 0) {
            cursor.setRow(cursor.getRow() + iH);
            if (isCursorOffBoard()) {
                cursor.setRow(cursor.getRow() - iH);
                cursorHeld = true;

                if (cursorShiftY != 0) {
                    cursorShiftY = 0;
                }

                // A vertical edge hit also clears any pending horizontal shift.
                if (cursorShiftX != 0) {
                    cursorShiftX = 0;
                }

            } else {
                if (stepY == -1) {
                    cursorShiftY = GameResources.tileHeight;
                } else {
                    cursorShiftY = -GameResources.tileHeight;
                }
            }

            if (Background.factorY > 0) {
                Background.posY = -Background.factorY * cursor.getRow();
                Background.posY += Background.offsetY;
            }
        }

        DebugLog.log(100, "MainObect", "cursor position w:" + cursor.getColumn() + " h:" + cursor.getRow());

        DebugLog.leave(100, "MainObject", "setCursorPosition");
    }

    /**
     * Called on every update while a direction key is held. keyRepeatCount counts the calls; when
     * it reaches keyRepeatLimit the cursor steps and the limit drops by one, never below 1. After
     * pressCursor sets the limit to 4, steps come after 4 calls, then 3, then 2, then on every
     * call.
     */
    private static void scheduleCursorMove(int ix, int iy) {

        keyRepeatCount++;
        if (keyRepeatLimit == keyRepeatCount) {
            if (keyRepeatLimit > 1) {
                keyRepeatLimit--;
            }
            keyRepeatCount = 0;

            setCursorPosition(ix, iy);
        } else {
            // Between steps the shift comes from the calls left before the step. With 40 pixel
            // tiles and limit 4, count 1 gives 40 - 40 / 3 = 27 and count 2 gives 20. The sign is
            // opposite the direction, and count differs from limit in this branch, so the divisor
            // is never zero.
            if (ix == -1) {
                cursorShiftX = GameResources.tileWidth - (GameResources.tileWidth / (keyRepeatLimit - keyRepeatCount));
            } else {
                if (ix == 1) {
                    cursorShiftX = -(GameResources.tileWidth - (GameResources.tileWidth / (keyRepeatLimit - keyRepeatCount)));
                } else {
                    if (iy == -1) {
                        cursorShiftY = GameResources.tileHeight - (GameResources.tileHeight / (keyRepeatLimit - keyRepeatCount));
                    } else {
                        if (iy == 1) {
                            cursorShiftY = -(GameResources.tileHeight - (GameResources.tileHeight / (keyRepeatLimit - keyRepeatCount)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the shake from firstStep, along x when the last step moved horizontally and along y
     * otherwise. update ends it when the step reaches 4.
     */
    private static void startFlash(int firstStep) {
        flashing = true;
        flashStep = firstStep;

        if (stepX != 0) {
            flashHorizontal = true;
        } else {
            flashHorizontal = false;
        }
    }

    /**
     * Emits five particles per axis of motion per frame from the center of the selected area's
     * drawn position, thrown along that direction with random spread. Positions are
     * board-relative, without Background.posX/posY; drawAreas passes those to
     * LoadingScreen.drawParticles. Nothing is emitted while the area is within a tile of its end
     * cell on both axes.
     */
    private static void spawnEffects() {
        if ((Math.abs((pieceOffsetX >> 8)) < GameResources.tileWidth) && (Math.abs((pieceOffsetY >> 8)) < GameResources.tileHeight)) {
            return;
        }

        int splashX = (pieceOffsetX >> 8) + pieceDrawOffsetX;
        int splashY = (pieceOffsetY >> 8) + pieceDrawOffsetY;
        DebugLog.trace(100, "MainObject", "iYspeed" + splashY);
        splashX = (areas[selectedIndex].getColumn() * GameResources.tileWidth) + splashX;
        splashY = (areas[selectedIndex].getRow() * GameResources.tileHeight) + splashY;

        splashX += GameResources.tileWidth >> 1;
        splashY += GameResources.tileHeight >> 1;

        // Each direction block pushes one velocity component away from zero (random spread plus or
        // minus 128) along the motion and gives the other a random value. Only the sign changes
        // between directions.
        if (stepX == -1) {
            for (int i = 0; i < 5; i++) {
                // Screens at least 240 pixels wide pass the water sprite with a random frame.
                // Narrower ones pass two fixed numeric values in place of the sprite and frame.
                if (GameResources.screenW >= 240) {
                    LoadingScreen.spawnParticle(splashX, splashY, -RandomUtil.randomSpread(512) - 128, RandomUtil.random(256), 0, 0, GameResources.ScreenGame_water, RandomUtil.random(GameResources.ScreenGame_water.getFrameCount()), RandomUtil.random(10) + 5);
                } else {
                    LoadingScreen.spawnParticle(splashX, splashY, -RandomUtil.randomSpread(512) - 128, RandomUtil.random(256), 0, 0, 2, 8843004, RandomUtil.random(10) + 5);
                }
            }
        }

        if (stepX == 1) {
            for (int i = 0; i < 5; i++) {
                if (GameResources.screenW >= 240) {
                    LoadingScreen.spawnParticle(splashX, splashY, RandomUtil.randomSpread(512) + 128, RandomUtil.random(256), 0, 0, GameResources.ScreenGame_water, RandomUtil.random(GameResources.ScreenGame_water.getFrameCount()), RandomUtil.random(10) + 5);
                } else {
                    LoadingScreen.spawnParticle(splashX, splashY, RandomUtil.randomSpread(512) + 128, RandomUtil.random(256), 0, 0, 2, 8843004, RandomUtil.random(10) + 5);
                }
            }
        }

        if (stepY == -1) {
            for (int i = 0; i < 5; i++) {
                if (GameResources.screenW >= 240) {
                    LoadingScreen.spawnParticle(splashX, splashY, RandomUtil.random(256), RandomUtil.randomSpread(512) - 128, 0, 0, GameResources.ScreenGame_water, RandomUtil.random(GameResources.ScreenGame_water.getFrameCount()), RandomUtil.random(10) + 5);
                } else {
                    LoadingScreen.spawnParticle(splashX, splashY, RandomUtil.random(256), RandomUtil.randomSpread(512) - 128, 0, 0, 2, 8843004, RandomUtil.random(10) + 5);
                }
            }
        }

        if (stepY == 1) {
            for (int i = 0; i < 5; i++) {
                if (GameResources.screenW >= 240) {
                    LoadingScreen.spawnParticle(splashX, splashY, RandomUtil.random(256), RandomUtil.randomSpread(512) + 128, 0, 0, GameResources.ScreenGame_water, RandomUtil.random(GameResources.ScreenGame_water.getFrameCount()), RandomUtil.random(10) + 5);
                } else {
                    LoadingScreen.spawnParticle(splashX, splashY, RandomUtil.random(256), RandomUtil.randomSpread(512) + 128, 0, 0, 2, 8843004, RandomUtil.random(10) + 5);
                }
            }
        }
    }

    /**
     * True when the cursor column lies outside 0 to Settings.columns - 1, or its row outside 0 to
     * Settings.rows - 1. These are the same bounds the slide search wraps within.
     */
    private static boolean isCursorOffBoard() {
        boolean bOff = false;
        int tmpW = cursor.getColumn();
        int tmpH = cursor.getRow();
        if ((tmpW < 0) || (tmpW >= Settings.columns)) {
            bOff = true;
        } else if ((tmpH < 0) || (tmpH >= Settings.rows)) {
            bOff = true;
        }
        return bOff;
    }

    /**
     * Releasing any key except the select keys ends an edge hold and drops the cursor shift, so
     * held-key movement can start again.
     */
    public static void onKeyReleased(GameEvent ge) {

        DebugLog.enter(100, "MainObject", "keyReleased iAction:" + ge.action + " iGameAction:" + ge.gameAction);
        if ((ge.gameAction != Canvas.FIRE)
                && (ge.keyCode != Canvas.KEY_NUM5)
                && (ge.keyCode != 100)
                && (ge.keyCode != 68)
                && (ge.keyCode != 103)) {

            cursorHeld = false;

            if (cursorShiftY != 0) {
                cursorShiftY = 0;
            }

            if (cursorShiftX != 0) {
                cursorShiftX = 0;
            }

            DebugLog.leave(100, "MainObject", "keyReleased");
        }
    }

    /**
     * Handles one direction press. It restarts the repeat ramp, and on devices without a pointer
     * it moves the cursor one cell. With an area selected it starts a slide: findEndPosition and
     * findSpeed run while the area still has its old cell, then the area and the cursor jump to
     * the end cell and update animates the offset. Each slide counts one round.
     */
    private static void pressCursor(int iW, int iH) {

        DebugLog.enter(100, "MainObject", "pressedCursor iW:" + iW + " iH:" + iH);

        keyRepeatCount = 0;
        keyRepeatLimit = 4;

        // On pointer devices the cursor is not stepped first. It still jumps to the end cell below
        // when a slide starts.
        if (!GameResources.hasPointer) {
            setCursorPosition(iW, iH);
        }

        // pieceMoving is not checked, so a press during a slide starts a new search from the end
        // cell already stored and restarts the animation from there.
        if (selectedIndex != -1) {
            cursorVisible = false;

            DebugLog.enter(100, "MainObject", "moveObject()");

            stepX = iW;
            stepY = iH;

            // Only type 0 areas are tracked in Background.grid. Their entry is cleared here and
            // written again at the end cell.
            if (areas[selectedIndex].getType() == 0) {
                Background.grid[areas[selectedIndex].getRow()][areas[selectedIndex].getColumn()] = -1;
            }

            findEndPosition(areas[selectedIndex]);

            DebugLog.log(100, "ScreenGame", "iEndPosH:" + endY + " iEndPosW:" + endX);

            // findSpeed measures from the area's old cell, so it must run before setRow and
            // setColumn.
            findSpeed();
            areas[selectedIndex].setRow(endY);
            areas[selectedIndex].setColumn(endX);

            if (areas[selectedIndex].getType() == 0) {
                Background.grid[areas[selectedIndex].getRow()][areas[selectedIndex].getColumn()] = selectedIndex;
            }

            cursor.setColumn(endX);
            cursor.setRow(endY);
            pieceMoving = true;

            DebugLog.leave(100, "MainObject", "moveObject()");

            GameResources.incrementRound();
        }

        DebugLog.leave(100, "MainObject", "pressedCursor");
    }

    public static void onKeyPressed(GameEvent ge) {

        DebugLog.enter(100, "MainObject", "keyPressed iAction:" + ge.action + " iGameAction:" + ge.gameAction);
        // While blocked, meaning a slide is heading for an arrow, and once the board is solved,
        // every key is ignored.
        if (((!blocked) && (!solved))) {
            if ((ge.gameAction == Canvas.FIRE)
                    || (ge.keyCode == Canvas.KEY_NUM5)
                    || (ge.keyCode == 100)
                    || (ge.keyCode == 68)
                    || (ge.keyCode == 103)) {
                // Selecting a type 0 area copies its animal into the cursor. Selecting a type 6
                // area leaves the cursor animal unchanged.
                if (selectedIndex == -1) {
                    selectedIndex = findPieceAtCursor();

                    if (selectedIndex != -1) {
                        if (areas[selectedIndex].getType() == 0) {
                            cursor.setAnimal(areas[selectedIndex].getAnimal());
                        }
                    }
                } else {
                    // Deselecting cancels any running slide. The offsets are dropped, so the area
                    // shows at its stored end cell at once, and the board is checked for a win.
                    pieceOffsetY = 0;
                    pieceOffsetX = 0;
                    moveDistance = 0;
                    pieceMoving = false;
                    selectedIndex = -1;
                    cursor.setAnimal(-1);
                    checkSolved();
                }

                // A cursor hidden by a slide becomes visible again on select or deselect.
                if (!cursorVisible) {
                    cursorVisible = true;
                }

                DebugLog.leave(100, "MainObject", "keyPressed");
                return;
            } else if ((ge.gameAction == Canvas.LEFT) || (ge.keyCode == Canvas.KEY_NUM4) || (ge.keyCode == 115) || (ge.keyCode == 83)) {
                pressCursor(-1, 0);
                DebugLog.leave(100, "MainObject", "keyPressed");
                return;
            } else if ((ge.gameAction == Canvas.RIGHT) || (ge.keyCode == Canvas.KEY_NUM6) || (ge.keyCode == 102) || (ge.keyCode == 70)) {
                pressCursor(1, 0);
                DebugLog.leave(100, "MainObject", "keyPressed");
                return;
            } else if ((ge.keyCode == Canvas.KEY_NUM2) || (ge.gameAction == Canvas.UP) || (ge.keyCode == 101) || (ge.keyCode == 116)) {
                pressCursor(0, -1); //up
                DebugLog.leave(100, "MainObject", "keyPressed");
                return;
            } else if ((ge.keyCode == Canvas.KEY_NUM8) || (ge.gameAction == Canvas.DOWN) || (ge.keyCode == 120) || (ge.keyCode == 98)) {
                pressCursor(0, 1);

                DebugLog.leave(100, "MainObject", "keyPressed");
                return;
            }
            DebugLog.leave(100, "MainObject", "keyPressed");
            return;
        } else {
            DebugLog.leave(100, "MainObject", "keyPressed");
            return;
        }//else
    }

    /**
     * Touch hit test. While a slide runs it returns false. Otherwise it clears any selection and
     * records the first type 0 or type 6 area whose tile rectangle at Background.posX/posY
     * contains (x, y), ignoring the area's pixel offset. Edges count as inside, so a point on a
     * shared edge goes to the lower index. On a hit it also starts a background pan toward that
     * area and returns true.
     */
    public static boolean selectAt(int x, int y) {
        if (pieceMoving) {
            return false;
        }

        int height = GameResources.tileHeight;
        int width = GameResources.tileWidth;
        clickX = 0;
        clickY = 0;
        clickedIndex = -1;
        selectedIndex = -1;

        for (int i = 0; i < areas.length; i++) {
            if (areas[i].getType() == 0 || areas[i].getType() == 6) {
                int left = Background.posX + (areas[i].getColumn() * GameResources.tileWidth);
                int top = Background.posY + (areas[i].getRow() * GameResources.tileHeight);

                if (y < top || y > top + height) {
                    DebugLog.log(100, "MainObject", "y:" + y + " out of bounds [" + top + "," + (top + height) + "]");
                    continue;
                }

                if (x < left || x > left + width) {
                    DebugLog.log(100, "MainObject", "x:" + x + " out of bounds [" + left + "," + (left + width) + "]");
                    continue;
                }

                DebugLog.log(100, "MainObject", "find usedAreaClick:" + i);
                clickX = x;
                clickY = y;
                clickedIndex = i;

                // The pan direction goes into stepX, the same field slides use. The distance
                // becomes fixed point and the speed is distance / 200. Example: a target of -80
                // from posX 0 gives stepX -1, a distance of 20480 and a speed of 102.
                if (Background.factorX > 0) {
                    bgTargetX = -Background.factorX * areas[i].getColumn();
                    int tmpPosXOld = Background.posX;

                    if (bgTargetX > tmpPosXOld) {
                        stepX = 1;
                    } else {
                        stepX = -1;
                    }

                    bgShiftDistance = Math.abs((bgTargetX - tmpPosXOld));

                    DebugLog.log(100, "MainObject", " Background.iPosXActive:" + Background.posX + " iPosXNew:" + bgTargetX);

                    if (bgShiftDistance != 0) {
                        bgShiftXActive = true;

                        DebugLog.log(100, "MainObject", " iDistanceXActiveShift:" + bgShiftDistance);
                        bgShiftDistance = bgShiftDistance << 8;

                        bgShiftSpeed = bgShiftDistance / 200;
                    } else {
                        bgShiftXActive = false;
                    }
                }

                // The vertical target adds Background.offsetY, matching the posY formula used
                // elsewhere, so the pan ends where the cell-following code would place it.
                if (Background.factorY > 0) {
                    bgTargetY = (-Background.factorY * areas[i].getRow());
                    bgTargetY += Background.offsetY;

                    int tmpPosYOld = Background.posY;

                    if (bgTargetY > tmpPosYOld) {
                        stepY = 1;
                    } else {
                        stepY = -1;
                    }

                    bgShiftDistanceY = Math.abs((bgTargetY - tmpPosYOld));

                    DebugLog.log(100, "MainObject", " Background.iPosYActive:" + Background.posY + " iPosYNew:" + bgTargetY);

                    if (bgShiftDistanceY != 0) {
                        bgShiftYActive = true;

                        DebugLog.log(100, "MainObject", " iDistanceXActiveShift:" + bgShiftDistanceY);
                        bgShiftDistanceY = bgShiftDistanceY << 8;
                        bgShiftSpeedY = bgShiftDistanceY / 200;
                    } else {
                        bgShiftYActive = false;
                    }
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Turns a drag after selectAt into one slide. The longer axis picks the direction, and ties go
     * to the vertical branch. A drag with no movement starts no slide, but the area stays
     * selected. movedRight is set for right and for down drags.
     */
    public static void dragTo(int x, int y) {
        movedRight = false;
        // A zero clickX or clickY is read as no recorded touch, so a touch at coordinate 0 on
        // either axis never starts a drag.
        if (clickedIndex == -1 || clickX == 0 || clickY == 0) {
            clickedIndex = -1;
            clickX = 0;
            clickY = 0;
            return;
        }

        selectedIndex = clickedIndex;

        // Comparing absolute differences keeps diagonal drags to one axis; a drag of 30 right and
        // 10 down counts as right.
        if (Math.abs(x - clickX) > Math.abs(y - clickY)) {
            if (x > clickX) {
                DebugLog.log(100, "MainObject", "move right");
                movedRight = true;
                pressCursor(1, 0);
            }

            if (x < clickX) {
                DebugLog.log(100, "MainObject", "move left");
                pressCursor(-1, 0);
            }

        } else {

            if (y < clickY) {
                DebugLog.log(100, "MainObject", "move up");
                pressCursor(0, -1);
            }

            if (y > clickY) {
                DebugLog.log(100, "MainObject", "move down");
                movedRight = true;
                pressCursor(0, 1);
            }

        }//else

        // Clearing the click state means each selectAt allows at most one slide; another touch is
        // needed before the next drag.
        clickedIndex = -1;
        clickX = 0;
        clickY = 0;
    }

}
