/*
 * Full screen canvas that forwards each key press and release to KeyInput and each pointer press,
 * release and drag to PointerInput as pointer 0. It paints by calling back into
 * GameCanvas.paintFrame, which holds the frame lock.
 */
package app.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.input.KeyInput;
import app.input.PointerInput;

/**
 * The game's full screen canvas: feeds key and pointer input and paints the game.
 */
public final class ScreenCanvas extends Canvas {
	private GameCanvas game;
	private KeyInput keyInput;
	private PointerInput pointerInput;

	ScreenCanvas(GameCanvas game, KeyInput keyInput, PointerInput pointerInput) {
		this.game = game;
		this.keyInput = keyInput;
		this.pointerInput = pointerInput;
		setFullScreenMode(true);
	}

	public KeyInput getKeyInput() {
		return keyInput;
	}

	// the game is drawn in portrait only
	public int getOrientation() {
		return 0;
	}

	protected void keyPressed(int keyCode) {
		keyInput.pressKey(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keyInput.releaseKey(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		// Only single touch is reported here: the first argument is always pointer 0, and the last
		// two are passed as 0.
		pointerInput.pressPointer(0, x, y, 0, 0);
	}

	protected void pointerReleased(int x, int y) {
		pointerInput.releasePointer(0, x, y, 0, 0);
	}

	protected void pointerDragged(int x, int y) {
		pointerInput.dragPointer(0, x, y, 0, 0);
	}

	protected void paint(Graphics g) {
		game.paintFrame(g);
	}
}
