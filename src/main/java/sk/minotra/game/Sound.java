package sk.minotra.game;

import app.storage.FileSystem;
import app.storage.RecordFile;

/**
 * The player's profile: stars of each level (-1 locked), the current level, first run,
 * kept in a record store; and whether sound is on.
 */
public final class Sound {
	private static final String PATH = "rs:FarmRescue";
	public static boolean soundOn = false;
	/**
	 * Indexed by level - 1, so 30 levels.
	 */
	public static int[] levelStars = new int[30];
	public static int currentLevel = 1;
	public static boolean firstRun = true;

	public static void init() {
		for (int i = 0; i < levelStars.length; i++) {
			levelStars[i] = -1;
		}
		// A fresh profile unlocks level 1 only.
		levelStars[0] = 0;
		currentLevel = 1;
		firstRun = true;
		RecordFile file = FileSystem.getInstance().openFileForReading(PATH);
		// With no saved record, these defaults stay.
		if (file == null) {
			return;
		}
		// Fields are read in the order save writes them: 30 stars, the current level, then first
		// run.
		for (int i = 0; i < levelStars.length; i++) {
			levelStars[i] = file.readInt();
		}
		currentLevel = file.readInt();
		firstRun = file.readBoolean();
		file.close();
	}

	public static void save() {
		// If creating fails after this delete, no record is left and the next init starts fresh.
		FileSystem.deleteFile(PATH);
		RecordFile file = FileSystem.getInstance().createFile(PATH);
		if (file == null) {
			return;
		}
		for (int i = 0; i < levelStars.length; i++) {
			file.writeInt(levelStars[i]);
		}
		file.writeInt(currentLevel);
		file.writeBoolean(firstRun);
		file.close();
	}
}
