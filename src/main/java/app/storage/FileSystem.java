/*
 * Routes file paths either to RMS record stores or to read-only resources in the application JAR,
 * choosing by a case-insensitive scheme prefix. The static helpers check existence and delete
 * files. The instance methods wrap RecordFile and check existence first, so createFile refuses
 * existing paths and the open methods refuse missing ones. A RecordFile is returned only when its
 * own create or open call reports success.
 */
package app.storage;

import app.core.GameCanvas;
import app.core.GameContext;
import app.debug.DebugLog;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class FileSystem {
	/**
	 * Set only by the GameContext constructor; the no-argument constructor leaves it untouched, so
	 * getInstance returns null until that one runs.
	 */
	private static FileSystem instance = null;

	/**
	 * Creates a new instance of FileSystem
	 */
	public FileSystem(final GameContext g) {
		DebugLog.enter(2, "SIMPLE", "FileSystem.FileSystem()");
		instance = this;
        DebugLog.leave(2, "SIMPLE", "FileSystem.FileSystem()");
	}

	static boolean isRecordStorePath(final String path) {
		String myPath = path.toLowerCase();
		if (myPath.startsWith("rs:")) {
			return true;
		}
		if (myPath.startsWith("rstore:")) {
			return true;
		}
		if (myPath.startsWith("recordstore:")) {
			return true;
		}
		return false;
	}

	/**
	 * Prefixes are tested in turn on the already shortened string: "RS:save" becomes "save".
	 * Matching ignores case, while the remainder keeps its case.
	 */
	static String stripScheme(String myPath) {
		if (myPath.toLowerCase().startsWith("rs:")) {
			myPath = myPath.substring(3);
		}
		if (myPath.toLowerCase().startsWith("rstore:")) {
			myPath = myPath.substring(7);
		}
		if (myPath.toLowerCase().startsWith("recordstore:")) {
			myPath = myPath.substring(12);
		}
		return myPath;
	}

	public static boolean fileExists(String fileAtPath) {
		boolean result = false;
		if (isRecordStorePath(fileAtPath)) {
			fileAtPath = stripScheme(fileAtPath);
			RecordStore recordStore = null;
			try {
				// Passing false makes a missing store throw instead of being created, and that
				// throw is how absence is detected.
				recordStore = RecordStore.openRecordStore(fileAtPath, false);
				result = true;
			} catch (Exception e) {
				result = false;
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e) {
				}
			}
			System.gc();
		} else { // regular file we read from JAR
			try {
				// A non-null stream means the resource is present; it is closed at once because
				// only existence is wanted.
				InputStream in = GameCanvas.getInstance().getClass().getResourceAsStream(fileAtPath);
				result = in != null;
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				result = false;
			}
		}
		DebugLog.trace(2, "FileSystem", "fileExistsAtPath(" + fileAtPath + ") = " + ((result) ? "TRUE" : "FALSE"));
		return result;
	}

	public final RecordFile createFile(String fileAtPath) {
		DebugLog.info(2, "FileSystem", "createFileAtPath(" + fileAtPath + ")");
		// An existing path of either kind yields null, so this never opens an existing store for
		// writing.
		if (fileExists(fileAtPath)) {
			return null;
		}

		RecordFile result = new RecordFile();
		if (!result.create(fileAtPath)) {
			return null;
		}
		return result;
	}

	public final RecordFile openFile(String fileAtPath) {
		DebugLog.info(2, "FileSystem", "openFileAtPath(" + fileAtPath + ")");
		if (!fileExists(fileAtPath)) {
			return null;
		}

		RecordFile result = new RecordFile();
		// A failed open may leave a store open, so close releases it before null is returned.
		if (!result.open(fileAtPath)) {
			result.close();
			return null;
		}
		return result;
	}

	public final RecordFile openFileForReading(String fileAtPath) {
		DebugLog.trace(2, "FileSystem", "openFileAtPathForReadingOnly(" + fileAtPath + ")");
		if (!fileExists(fileAtPath)) {
			return null;
		}

		RecordFile result = new RecordFile();
		if (!result.openForReading(fileAtPath)) {
			result.close();
			return null;
		}
		return result;
	}

	public static boolean deleteFile(String fileAtPath) {
		boolean result = false;
		if (isRecordStorePath(fileAtPath)) {
            fileAtPath = stripScheme(fileAtPath);
			try {
				RecordStore.deleteRecordStore(fileAtPath);
				result = true;
			} catch (Exception e) {
				result = false;
			}
		} else {
			// JAR resources cannot be deleted, so the result stays false.
			System.out.println("You can ony delete recordstore files");
		}
		DebugLog.info(2, "FileSystem", "deleteFileAtPath(" + fileAtPath + ") = " + ((result) ? "TRUE" : "FALSE"));
		return result;
	}

	public static FileSystem getInstance() {
		return FileSystem.instance;
	}

	public FileSystem() {}
}
