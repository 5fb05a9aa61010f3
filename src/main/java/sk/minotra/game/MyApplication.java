/*
 * Subclass of GameCanvas that keeps the game's screens in static fields and delegates the loop's
 * update, render, pause and resume to whichever EventListener is currentScreen. postMessage sorts
 * posted messages: key events go to keyPressed or keyReleased by their action. Pointer events go
 * to the screen only when it implements PointerListener.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

import app.core.GameCanvas;
import app.input.GameEvent;
import app.input.KeyInput;
import app.input.PointerEvent;
import app.input.PointerInput;
import sk.minotra.message.Message;

/**
 * Farm Rescue, the MIDlet: starts with the intro and hands input, time and painting
 * to the current screen.
 */
public final class MyApplication extends GameCanvas {
	public static EventListener currentScreen = null;
	public static GameScreen2 introScreen = null;
	public static LoadingScreen loadingScreen = null;
	public static ScreenMenu menuScreen = null;
	public static GameScreen gameScreen = null;
	public static Music music = new Music();
	public static boolean paused = false;
	public static boolean resumeMusic = false;
	public static boolean clearScreen = false;

	public static MyApplication getInstance() {
		return (MyApplication) GameCanvas.getInstance();
	}

	protected void startApp() {
		// currentScreen is static, so a later startApp after a pause keeps the screen in use
		// instead of starting the intro again.
		if (currentScreen == null) {
			introScreen = new GameScreen2();
			currentScreen = introScreen;
		}
		super.startApp();
	}

	public void postMessage(Message msg) {
		if (KeyInput.isKeyEvent(msg)) {
			GameEvent event = (GameEvent) msg.getData();
			if (event.action == 1) {
				currentScreen.keyPressed(event);
			} else if (event.action == 2) {
				currentScreen.keyReleased(event);
			}
		} else if (PointerInput.isPointerEvent(msg) && currentScreen instanceof PointerListener) {
			PointerEvent event = (PointerEvent) msg.getData();
			PointerListener screen = (PointerListener) currentScreen;
			if (event.action == 2) {
				screen.pointerPressed(event.x, event.y);
			} else if (event.action == 3) {
				screen.pointerReleased(event.x, event.y);
			} else if (event.action == 4) {
				screen.pointerDragged(event.y);
			}
		}
	}

	protected void updateScreen(long elapsed) {
		currentScreen.updateScreen(elapsed);
	}

	protected void render(Graphics g) {
		if (clearScreen) {
			g.setColor(0);
			g.fillRect(0, 0, getScreen().getWidth(), getScreen().getHeight());
		}
		currentScreen.render(g);
	}

	protected void onPause() {
		// resumeMusic records whether music was playing before it is stopped.
		resumeMusic = music.isPlaying();
		music.stop();
		currentScreen.onPause();
	}

	protected void onResume() {
		currentScreen.onResume();
	}
}
