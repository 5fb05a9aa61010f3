/*
 * Keeps one shared list of items, numbering each by its position, and leaves painting and
 * activation to the ActionListener the screen sets, which must be set before render or fire. Up
 * and down, or keys 2 and 8, move the focus round the list, and fire or 5 activates it. A tap
 * inside an item's bounds focuses and fires that item.
 */
package sk.minotra.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.input.GameEvent;

/**
 * A vertical list of items: up and down move the focus, fire or a tap chooses.
 */
public final class Menu {
	private static Menu instance = null;
	public Vector items = new Vector();
	public int selectedIndex = 0;
	public int blinkTimer = 0;
	/**
	 * Only stored by setInputMode.
	 */
	private int inputMode = 0;
	private ActionListener actionListener;
	private PointerListener pointerListener;

	public static Menu getInstance() {
		if (instance == null) {
			instance = new Menu();
		}
		return instance;
	}

	public void clear() {
		items.removeAllElements();
		selectedIndex = 0;
		inputMode = 0;
	}

	public void addItem(MenuItem item) {
		// The id equals the position, so the ids restart from 0 only if clear runs before a new
		// set is added.
		item.id = items.size();
		items.addElement(item);
	}

	public void setInputMode(int mode) {
		inputMode = mode;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public void setPointerListener(PointerListener listener) {
		pointerListener = listener;
	}

	// true while the focused item is animated and needs repainting
	public boolean update() {
		// Counts calls and returns true whenever the list has items.
		blinkTimer++;
		return items.size() > 0;
	}

	public void render(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			actionListener.renderMenuItem(g, (MenuItem) items.elementAt(i), i == selectedIndex);
		}
	}

	public void fire() {
		// With no items, 0 < 0 fails and nothing is activated.
		if (selectedIndex < items.size()) {
			actionListener.activateMenuItem(selectedIndex);
		}
	}

	public void keyPressed(GameEvent event) {
		if (event.gameAction == Canvas.UP || event.keyCode == Canvas.KEY_NUM2) {
			// Adding the size before subtracting wraps the first item to the last; with four
			// items, 0 becomes 3.
			selectedIndex = (selectedIndex + items.size() - 1) % items.size();
		} else if (event.gameAction == Canvas.DOWN || event.keyCode == Canvas.KEY_NUM8) {
			selectedIndex = (selectedIndex + 1) % items.size();
		} else if (event.gameAction == Canvas.FIRE || event.keyCode == Canvas.KEY_NUM5) {
			fire();
		}
	}

	public void pointerPressed(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			// Both edges are inclusive, and the first matching item wins.
			if (x >= item.x && x <= item.right && y >= item.getY() && y <= item.getY() + item.height) {
				selectedIndex = i;
				fire();
				return;
			}
		}
	}
}
