package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

import app.input.GameEvent;

/**
 * Shown while the menu screen is made, after the intro and after a level.
 */
public final class LoadingScreen implements EventListener {

	public void updateScreen(long elapsed) {
		MyApplication.menuScreen = new ScreenMenu();
		MyApplication.currentScreen = MyApplication.menuScreen;
		MyApplication.loadingScreen = null;
	}

	public void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameResources.screenW, GameResources.screenH);
	}

	public void keyPressed(GameEvent event) {
	}

	public void keyReleased(GameEvent event) {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
