/*
 * Tests KeyInput against a GameContext stub that records each posted event as "action:keyCode",
 * where 1 is a press and 2 a release. The codes are the characters' values, so '5' posts 53.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import app.core.GameContext;
import sk.minotra.message.Message;

public class KeyInputTest {
	/**
	 * An instance field, so JUnit's new instance for each test starts with an empty list.
	 */
	private final Vector posted = new Vector();
	private final KeyInput keys = new KeyInput(new GameContext() {
		public Display getDisplay() {
			return null;
		}

		public void postMessage(Message msg) {
			posted.addElement(((GameEvent) msg.getData()).action + ":" + ((GameEvent) msg.getData()).keyCode);
		}
	});

	@Test
	public void aHeldKeyIsPressedOnceAndReleasedOnceItsPressWasDispatched() {
		keys.pressKey('5');
		// A second press of a held key posts nothing.
		keys.pressKey('5');
		assertTrue(keys.isHeld('5'));
		keys.flushEvents();
		keys.releaseKey('5');
		assertFalse(keys.isHeld('5'));
		keys.flushEvents();
		assertEquals("[1:53, 2:53]", posted.toString());
	}

	@Test
	public void aKeyReleasedBeforeItsPressWasDispatchedIsReleasedAfterIt() {
		keys.pressKey('2');
		// A release before the flush still comes after its press.
		keys.releaseKey('2');
		keys.flushEvents();
		assertEquals("[1:50, 2:50]", posted.toString());
	}

	@Test
	public void softKeysArePressedAgainWhileHeld() {
		keys.pressKey(KeyInput.softKeyLeft);
		// Unlike digits, a held soft key posts a press each time.
		keys.pressKey(KeyInput.softKeyLeft);
		keys.flushEvents();
		assertEquals("[1:-6, 1:-6]", posted.toString());
	}
}
