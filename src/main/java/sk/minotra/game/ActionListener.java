package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

/**
 * Receives the chosen item of a menu and paints its items.
 */
public interface ActionListener {
	void activateMenuItem(int index);

	void renderMenuItem(Graphics g, MenuItem item, boolean hasFocus);
}
