package sk.minotra.game;

/**
 * How many arrow animations the loaded level needs.
 */
public final class AnimationPool {
	public static int count = 0;
}
