package app.core;

import javax.microedition.lcdui.Display;

import sk.minotra.message.Message;

/**
 * What the input and storage classes need from the running game.
 */
public interface GameContext {
	Display getDisplay();

	void postMessage(Message msg);
}
