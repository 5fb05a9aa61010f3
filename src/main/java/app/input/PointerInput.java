/*
 * Converts pointer press, drag and release callbacks into PointerEvent objects, queues them, and
 * posts each one to the GameContext as a Message from flushEvents. Every event is reported as
 * pointer 0 with zero extra and pointer type, whatever arguments arrive. The pressed table holds
 * that pointer's live state between press and release. Coordinates are rotated when the screen
 * orientation is 1, and the static pend flag holds back flushing until the first press.
 */
package app.input;

import java.util.Hashtable;
import java.util.Vector;

import app.core.GameCanvas;
import app.core.GameContext;
import app.debug.DebugLog;
import sk.minotra.message.Message;

public final class PointerInput {
	private GameContext		g;
	/**
	 * Scratch event used by releasePointer, because the pressed entry is dropped on release.
	 */
	private PointerEvent	pe;
	private Hashtable		pressed;
	private Vector			events;
	/**
	 * Set by the first pressPointer and never cleared here; until then flushEvents leaves every
	 * queued event in place, drags included.
	 */
	static boolean			pend	= false;
	private static PointerInput	instance = null;

	public PointerInput(GameContext g) {
		DebugLog.enter(2, "SIMPLE", "Pointers.Pointers()");
		this.g = g;
		this.pe = new PointerEvent();
		instance = this;
		this.pressed = new Hashtable();
		this.events = new Vector();
        DebugLog.leave(2, "SIMPLE", "Pointers.Pointers()");
	}

	public final void pressPointer(int id, int x, int y, int extra, int pType) {
		DebugLog.enter(2, "SIMPLE", "Pointers.pressPointer(0, " + x + ", " + y + ", 0, 0)");
		pend = true;

		// Only a single pointer (id 0) is tracked
		Long l = new Long(0L);
		PointerEvent pe = (PointerEvent) this.pressed.get(l);
		if (pe == null) {
			pe = new PointerEvent();
			this.pressed.put(l, pe);
		}

        // Orientation 1 swaps the axes: with a screen width of 240, a touch at (10, 30) becomes
        // (30, 230).
        if (GameCanvas.getInstance().getScreen().getOrientation() == 1) {
            int oldx = x;
            x = y;
            y = GameCanvas.getInstance().getScreen().getWidth() - oldx;
        }

		pe.id = 0;
		pe.x = x;
		pe.y = y;
		pe.extra = 0;
		pe.pointerType = 0;
		pe.action = 2;

		// A new PointerEvent built from pe is queued rather than pe itself, because pe stays in
		// pressed and later drags overwrite it.
		this.events.addElement(new PointerEvent(pe));
        DebugLog.leave(2, "SIMPLE", "Pointers.pressPointer()");
	}

	public final void releasePointer(int id, int x, int y, int extra, int pType) {
		DebugLog.enter(2, "SIMPLE", "Pointers.releasePointer(0, " + x + ", " + y + ", 0, 0)");

		// Release drops the held entry, but a release with no earlier press still queues an event.
		Long l = new Long(0L);
		PointerEvent pe = (PointerEvent) this.pressed.get(l);
		if (pe != null) {
			this.pressed.remove(l);
		}

		if (GameCanvas.getInstance().getScreen().getOrientation() == 1) {
			int oldx = x;
			x = y;
			y = GameCanvas.getInstance().getScreen().getWidth() - oldx;
		}

		this.pe.id = 0;
		this.pe.x = x;
		this.pe.y = y;
		this.pe.extra = 0;
		this.pe.pointerType = 0;
		this.pe.action = 3;

		this.events.addElement(new PointerEvent(this.pe));
        DebugLog.leave(2, "SIMPLE", "Pointers.releasePointer()");
	}

	public final void dragPointer(int id, int x, int y, int extra, int pType) {
		Long l = new Long(0L);
		// A drag with no earlier press creates the held entry, so pressed can be non-empty before
		// any press.
		PointerEvent pe = (PointerEvent) this.pressed.get(l);
		if (pe == null) {
			pe = new PointerEvent();
			this.pressed.put(l, pe);
		}

        if (GameCanvas.getInstance().getScreen().getOrientation() == 1) {
            int oldx = x;
            x = y;
            y = GameCanvas.getInstance().getScreen().getWidth() - oldx;
        }

		pe.id = 0;
		pe.x = x;
		pe.y = y;
		pe.extra = 0;
		pe.pointerType = 0;
		pe.action = 4;

		this.events.addElement(new PointerEvent(pe));
	}

	public final synchronized void flushEvents() {
		if (!pend) {
			return;
		}
		while (this.events.size() > 0) {
			PointerEvent tpe = (PointerEvent) events.elementAt(0);
			Message msgHandler = null;
			// Action 1 (movePointer) is never produced by this class, and an unknown action posts
			// a null message.
			switch (tpe.action) {
				case 1 :
					msgHandler = new Message("simple.input.Pointers", "movePointer", "", tpe);
					break;
				case 2 :
					msgHandler = new Message("simple.input.Pointers", "pressPointer", "", tpe);
					break;
				case 3 :
					msgHandler = new Message("simple.input.Pointers", "releasePointer", "", tpe);
					break;
				case 4 :
					msgHandler = new Message("simple.input.Pointers", "dragPointer", "", tpe);
					break;
			}
			this.g.postMessage(msgHandler);
			this.events.removeElementAt(0);
		}
	}

	public static PointerInput getSingleton() {
		DebugLog.info(2, "SIMPLE", "Pointers.getSingleton()");
		return instance;
	}

	public static boolean isPointerEvent(Message msg) {
		if (msg.getSender().compareTo("simple.input.Pointers") == 0) {

			return true;
		}
		return false;
	}
}
