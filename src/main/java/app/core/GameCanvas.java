/*
 * Base of the MIDlet: startApp builds the full screen canvas with its key and pointer input once,
 * then starts one thread that runs the game loop with a 40 ms sleep between passes. Each pass
 * flushes queued key and pointer events and calls updateScreen under frameLock, then asks the
 * canvas to repaint and waits for it. Painting comes back through paintFrame, which calls render
 * under the same lock, so an update and a render never overlap. Subclasses supply updateScreen,
 * render, onPause and onResume.
 */
package app.core;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.debug.DebugLog;
import app.input.KeyInput;
import app.input.PointerInput;
import app.storage.FileSystem;

/**
 * The MIDlet base: creates the game's canvas and input, then runs the game loop.
 */
public abstract class GameCanvas extends MIDlet implements GameContext, Runnable {
	private static GameCanvas instance = null;
	private ScreenCanvas screen = null;
	private Thread loop = null;
	private boolean running = false;
	private final Object frameLock = new Object();

	protected GameCanvas() {
		// getInstance returns null until a subclass has been constructed.
		instance = this;
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	public final Display getDisplay() {
		return Display.getDisplay(this);
	}

	public final ScreenCanvas getScreen() {
		return screen;
	}

	public final void repaintScreen() {
		screen.repaint();
	}

	protected void startApp() {
		DebugLog.enter(2, "SIMPLE", "GameCanvas.startApp()");
		// A later startApp, after a pause, keeps the existing canvas and only calls onResume.
		if (screen == null) {
			screen = new ScreenCanvas(this, new KeyInput(this), new PointerInput(this));
			new FileSystem(this);
			getDisplay().setCurrent(screen);
		} else {
			onResume();
		}
		if (loop == null) {
			running = true;
			loop = new Thread(this);
			loop.start();
		}
		DebugLog.leave(2, "SIMPLE", "GameCanvas.startApp()");
	}

	protected void pauseApp() {
		onPause();
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public final void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// the canvas is shown a moment after setCurrent()
			if (getDisplay().getCurrent() == screen) {
				synchronized (frameLock) {
					screen.getKeyInput().flushEvents();
					PointerInput.getSingleton().flushEvents();
					// elapsed is the time in ms since the previous pass, about 40 plus the time
					// the pass itself took.
					updateScreen(now - last);
				}
			}
			last = now;
			screen.repaint();
			screen.serviceRepaints();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
		loop = null;
	}

	final void paintFrame(Graphics g) {
		synchronized (frameLock) {
			render(g);
		}
	}

	protected abstract void updateScreen(long elapsed);

	protected abstract void render(Graphics g);

	protected abstract void onPause();

	protected abstract void onResume();
}
