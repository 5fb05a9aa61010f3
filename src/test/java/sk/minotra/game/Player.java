package sk.minotra.game;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

import app.input.KeyInput;
import app.input.PointerInput;

/**
 * Starts Farm Rescue in MicroEmulator (headless, 240x320) and plays it with keys and touches.
 */
final class Player {
	/**
	 * Game keys are the digit characters.
	 */
	static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';

	interface Condition {
		boolean holds();
	}

	static void start() {
		// 240x320 matches the tap coordinates the tests use.
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "sk.minotra.game.MyApplication"});
		waitFor(new Condition() {
			public boolean holds() {
				return GameScreen2.state == 4;
			}
		});
	}

	static void waitFor(Condition condition) {
		// Waiting past 10 seconds fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(20);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// a key pressed and released; then time for the game to take it and any transition to end
	static void key(int code) {
		waitFor(new Condition() {
			public boolean holds() {
				// 0 means no transition is running; a key waits for it.
				return Input.state == 0;
			}
		});
		KeyInput.getSingleton().pressKey(code);
		// The key is held briefly between press and release.
		pause(60);
		KeyInput.getSingleton().releaseKey(code);
		pause(800);
	}

	static void tap(int x, int y) {
		// Unlike key, a tap does not wait for a transition to end.
		PointerInput.getSingleton().pressPointer(0, x, y, 0, 0);
		pause(60);
		PointerInput.getSingleton().releasePointer(0, x, y, 0, 0);
		pause(800);
	}

	static void drag(int x, int y, int toX, int toY) {
		PointerInput.getSingleton().pressPointer(0, x, y, 0, 0);
		pause(60);
		// A single drag step is made, then release at the target.
		PointerInput.getSingleton().dragPointer(0, toX, toY, 0, 0);
		pause(60);
		PointerInput.getSingleton().releasePointer(0, toX, toY, 0, 0);
		pause(800);
	}

	// a private static field of the game, for what the screen shows but keeps to itself
	static Object get(Class type, String name) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(name);
			// The field is private; field.get(null) reads static fields only.
			field.setAccessible(true);
			return field.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int menuMode() {
		return ((Integer) get(ScreenMenu.class, "mode")).intValue();
	}

	// from the splash to the main menu: English, sound on
	static void toMainMenu() {
		start();
		// Fire leaves the first screen, fire picks the first language, and the left soft key
		// answers yes to sound.
		key(FIRE);
		key(FIRE);
		key(KeyInput.softKeyLeft);
		waitForMenu(2);
	}

	// the menu screen shows the mode, its transition ended
	static void waitForMenu(final int mode) {
		waitFor(new Condition() {
			public boolean holds() {
				return MyApplication.currentScreen == MyApplication.menuScreen && menuMode() == mode && Input.state == 0;
			}
		});
	}
}
