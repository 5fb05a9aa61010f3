package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

import app.input.GameEvent;

/**
 * A screen of the game: the game loop hands it keys, time and the canvas to draw on.
 */
public interface EventListener {
	void keyPressed(GameEvent event);

	void keyReleased(GameEvent event);

	void updateScreen(long elapsed);

	void render(Graphics g);

	void onPause();

	void onResume();
}
