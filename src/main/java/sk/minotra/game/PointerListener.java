package sk.minotra.game;

/**
 * A screen that takes touches.
 */
public interface PointerListener {
	void pointerPressed(int x, int y);

	void pointerReleased(int x, int y);

	void pointerDragged(int y);
}
