/*
 * Static trace logger: each method tags the message with a one-character kind and prints it to
 * standard output only when its level is below DebugLog.level.
 */
package app.debug;

/**
 * Trace output; a message is printed when its level is below the set level.
 */
public final class DebugLog {
	public static int level = 0;

	private static void print(int lvl, String kind, String tag, String msg) {
		// level starts at 0, so no call at level 0 or above prints; with level 3, calls at levels
		// 0 to 2 print.
		if (lvl < level) {
			System.out.println(kind + " [" + tag + "] " + msg);
		}
	}

	public static void enter(int lvl, String tag, String msg) {
		print(lvl, ">", tag, msg);
	}

	public static void leave(int lvl, String tag, String msg) {
		print(lvl, "<", tag, msg);
	}

	public static void info(int lvl, String tag, String msg) {
		print(lvl, "I", tag, msg);
	}

	public static void debug(int lvl, String tag, String msg) {
		print(lvl, "D", tag, msg);
	}

	public static void trace(int lvl, String tag, String msg) {
		print(lvl, "T", tag, msg);
	}

	public static void log(int lvl, String tag, String msg) {
		print(lvl, "L", tag, msg);
	}
}
