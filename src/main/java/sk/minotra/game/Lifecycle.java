package sk.minotra.game;

/**
 * Describes the screen lifecycle methods.
 */
public interface Lifecycle {
	void begin();

	void advance();

	void end();
}
