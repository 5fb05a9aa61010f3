package sk.minotra.level;

/**
 * The size of the board in cells, the same for every level.
 */
public final class Settings {
	public static int columns = 6;
	public static int rows = 6;
}
