/*
 * Turns raw key presses and releases into queued press and release events, then posts each one to
 * the GameContext as a Message. pressKey and releaseKey append GameEvent objects to the events
 * queue and keep keys, the list of keys currently held. flushEvents drains the queue in arrival
 * order and marks each event dispatched. releaseKey reads that flag to decide whether it may reuse
 * the held press object. The last constructed instance is returned by getSingleton.
 */
package app.input;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import app.core.GameContext;
import app.debug.DebugLog;
import sk.minotra.message.Message;

public final class KeyInput {
	private GameContext	g;
	/**
	 * Held keys, with one GameEvent added on a key's first press and removed on its release;
	 * isHeld searches this list.
	 */
	private Vector		keys;
	/**
	 * Events waiting for flushEvents, oldest first; a press and its later release can both sit
	 * here at the same time.
	 */
	private Vector		events;
	public static int	softKeyLeft		= -6;
	public static int	softKeyRight	= -7;
	private static KeyInput instance = null;

	public KeyInput(GameContext g) {
		DebugLog.enter(2, "SIMPLE", "Keys.Keys()");
		this.g = g;
		instance = this;
		this.keys = new Vector();
		this.events = new Vector();
		// The soft key codes are public statics, and each new instance resets them to -6 and -7,
		// undoing any change made before construction.
		softKeyLeft = -6;
		softKeyRight = -7;
        DebugLog.leave(2, "SIMPLE", "Keys.Keys()");
	}

    public final void pressKey(int theKeyCode) {
		DebugLog.enter(2, "SIMPLE", "Keys.pressKey(): " + theKeyCode);

        // Soft keys may be pressed again while held; other keys are ignored
        if (theKeyCode != softKeyLeft && theKeyCode != softKeyRight && isHeld(theKeyCode)) {
            DebugLog.leave(2, "SIMPLE", "Keys.pressKey() - already pressed");
            return;
        }

		// Stays -1 when the current Displayable is not a Canvas or the lookup throws, so such a
		// press carries no game action.
		int gameAction = -1;
		try {
			gameAction = ((Canvas) this.g.getDisplay().getCurrent()).getGameAction(theKeyCode);
		} catch (Exception e) {}
		GameEvent ge = new GameEvent();

		ge.keyCode = theKeyCode;
		ge.gameAction = gameAction;
		ge.action = 1;
		ge.dispatched = false;
		// A held soft key gets a second press event queued but no second entry in keys, so a
		// single release clears it.
		if (!this.isHeld(theKeyCode)) {
			this.keys.addElement(ge);
		}
		this.events.addElement(ge);
        DebugLog.leave(2, "SIMPLE", "Keys.pressKey()");
	}

	public final void releaseKey(int theKeyCode) {
        DebugLog.enter(2, "SIMPLE", "Keys.releaseKey() : " + theKeyCode);

		// Only the most recently added matching entry is handled before returning; a release with
		// no held entry queues nothing.
		for (int i = this.keys.size() - 1; i >= 0; i--) {
			GameEvent ge = (GameEvent) this.keys.elementAt(i);
			if (ge.keyCode == theKeyCode) {
                // Once dispatched, the press object is reused as the release; changing it before
                // dispatch would turn the queued press into a release.
                if (ge.dispatched == true) {
                    ge.action = 2;
                    this.events.addElement(ge);
                } else {
                    // the press still waits in the queue: its release follows it
                    GameEvent release = new GameEvent();
                    release.keyCode = ge.keyCode;
                    release.gameAction = ge.gameAction;
                    release.action = 2;
                    this.events.addElement(release);
                }
                this.keys.removeElement(ge);
                DebugLog.leave(2, "SIMPLE", "Keys.releaseKey()");
				return;
			}
		}
        DebugLog.leave(2, "SIMPLE", "Keys.releaseKey()");
	}

	public final synchronized void flushEvents() {
		// Each pass takes the head, posts it, then removes it; an action other than 1, 2 or 3
		// posts a null message.
		while (this.events.size() > 0) {
            GameEvent ge = (GameEvent) this.events.elementAt(0);
            Message msgHandler = null;

            switch (ge.action) {
				case 1 :
					msgHandler = new Message("simple.input.Keys", "pressKey", "", ge);
					ge.dispatched = true;
					break;
                case 2 :
                    msgHandler = new Message("simple.input.Keys", "releaseKey", "", ge);
                    ge.dispatched = true;
					break;
				case 3 :
					msgHandler = new Message("simple.input.Keys", "typeKey", "", ge);
					ge.dispatched = true;
					break;
			}
			this.g.postMessage(msgHandler);
            this.events.removeElementAt(0);
		}
	}

	public static KeyInput getSingleton() {
		return instance;
	}

    public final boolean isHeld(int c) {
        try {
            for (int i = this.keys.size() - 1; i >= 0; i--) {
                GameEvent ge = (GameEvent) this.keys.elementAt(i);
                // c may be a key code or a game action, so a key whose game action equals c also
                // counts as held, and this affects the repeat check in pressKey.
                if (ge.keyCode == c) return true;
                else if (ge.gameAction == c) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
	}

	public static boolean isKeyEvent(Message msg) {
		if (msg.getSender().compareTo("simple.input.Keys") == 0) {
			return true;
		}
		return false;
	}
}
