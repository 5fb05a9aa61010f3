/*
 * Reads and writes a file kept as a single RMS record, or reads a JAR resource, through Data
 * streams. create and open put an in-memory buffer behind output, so writes are collected and
 * stored only by close. close adds the buffer as a new record to an empty store, or replaces
 * record 1. open copies the existing bytes into that buffer, so new writes append to the old
 * content, while openForReading sets up input only and close writes nothing. Each setup call first
 * closes any earlier file.
 */
package app.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import app.core.GameCanvas;
import app.debug.DebugLog;

public final class RecordFile {
	/**
	 * Null for JAR reads; output is non-null only after a successful create or open, and the write
	 * methods do nothing without it.
	 */
	private RecordStore store = null;

	private ByteArrayOutputStream buffer = null;

	private DataOutputStream output = null;

	private DataInputStream input = null;

	/**
	 * Raw bytes of record 1, used by open to seed buffer; null when the store has no records.
	 */
	private byte[] recordData = null;

	RecordFile() {
	}

	final boolean create(final String path) {
		System.out.println("> File.create(" + path + ")");
		// Closing first persists any file this object still holds, before its fields are reused.
		close();
		if (!FileSystem.isRecordStorePath(path)) {
			System.out.println("simple.output.File.create(\"" + path + "\") : you can only create rstore files");
			System.out.println("< File.create(" + path + ") = FALSE");
			return false;
		}

		boolean result = true;
		String fullFilename = FileSystem.stripScheme(path);
		try {
			// true creates the store if it is missing; an existing store is opened as it is, and
			// close later overwrites its record 1.
			store = RecordStore.openRecordStore(fullFilename, true);
			buffer = new ByteArrayOutputStream();
			output = new DataOutputStream(buffer);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		System.out.println("  pDataOutputStream = " + output);
		System.out.println("  pDataInputStream = " + input);
		System.out.println("< File.create(" + fullFilename + ") = " + (result ? "TRUE" : "FALSE"));
		return result;
	}

	final boolean open(final String path) {
		System.out.println("> File.open(" + path + ")");
		close();
		if (!FileSystem.isRecordStorePath(path)) {
			System.out.println("simple.output.File.open(\"" + path + "\") : archieved files can be only opened in read only mode");
			System.out.println("< File.create(" + path + ") = FALSE");
			return false;
		}

		boolean result = true;
		String fullFilename = FileSystem.stripScheme(path);
		try {
			store = RecordStore.openRecordStore(fullFilename, false);
			buffer = new ByteArrayOutputStream();
			// An empty store leaves input null, so reads return 0 or false until data is written
			// and the file is reopened.
			if (store.getNumRecords() > 0) {
				recordData = store.getRecord(1);
				input = new DataInputStream(new ByteArrayInputStream(recordData));
			}
			output = new DataOutputStream(buffer);
			if (recordData != null) {
				// Seeding buffer with the old record means close stores the old bytes followed by
				// anything written now.
				output.write(recordData, 0, recordData.length);
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		System.out.println("  pDataOutputStream = " + output);
		System.out.println("  pDataInputStream = " + input);
		System.out.println("< File.open(" + fullFilename + ") = " + (result ? "TRUE" : "FALSE"));
		return result;
	}

	final boolean openForReading(String path) {
		System.out.println("> File.openForReadingOnly(" + path + ")");
		close();

		boolean result = true;
		InputStream pInputStream = null;
		try {
			if (!FileSystem.isRecordStorePath(path)) {
				// A missing resource gives a null stream, yet input is still wrapped around it, so
				// later reads fail inside their try and return defaults.
				pInputStream = GameCanvas.getInstance().getClass().getResourceAsStream(path);
				input = new DataInputStream(pInputStream);
			} else {
				path = FileSystem.stripScheme(path);
				store = RecordStore.openRecordStore(path, false);
				if (store.getNumRecords() > 0) {
					recordData = store.getRecord(1);
					input = new DataInputStream(new ByteArrayInputStream(recordData));
				}
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		System.out.println("  pInputStream = " + pInputStream);
		System.out.println("  pDataInputStream = " + input);
		// When input is null or wraps nothing, available() throws and the catch only logs it.
		try {
			System.out.println("  pDataInputStream.available() = " + input.available());
		} catch (Exception e) {
			System.out.println("Exception : " + e.getMessage());
			System.out.println("Exception : " + e.toString());
		}
		System.out.println("< File.openForReadingOnly(" + path + ") = " + (result ? "TRUE" : "FALSE"));
		return result;
	}

	public final void close() {
		// A failed create leaves store and input null, and returning here skips the write path
		// entirely.
		if (store == null && input == null) {
			return;
		}
		System.out.println("> File.close()");
		if (output != null) {
			try {
				System.out.println("  pDataOutputStream.flush();");
				output.flush();
				System.out.println("  rsFile.getNumRecords() = " + store.getNumRecords());
				// An empty store gets the whole buffer as a new record; otherwise record 1 is
				// overwritten with the whole buffer.
				if (store.getNumRecords() == 0) {
					store.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
				} else {
					store.setRecord(1, buffer.toByteArray(), 0, buffer.toByteArray().length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			output = null;
		}
		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			input = null;
		}
		// the store is closed whether it was written, only read, or its write failed
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing store and recordData lets a later open start fresh; buffer is left as it is but
		// is replaced by the next create or open.
		store = null;
		recordData = null;
		System.out.println("< File.close()");
	}

	public final void writeInt(int v) {
		// Writes are silent no-ops on a read-only or unopened file, and a failed write only prints
		// its stack trace.
		if (output == null) {
			return;
		}

		try {
			output.writeInt(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void writeBoolean(boolean b) {
		if (output == null) {
			return;
		}

		try {
			output.writeBoolean(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	public final int readInt() {
		int x = 0;
		// 0 is returned both when there is no input and when a read fails, so callers cannot tell
		// a stored 0 from missing data.
		if (input == null) {
            DebugLog.trace(100, "File", "pDatainputStream = null");
			return 0;
		}

		try {
            x = input.readInt();
		} catch (Exception e) {
			e.printStackTrace();
        }
		return x;
	}

	public final boolean readBoolean() {
		boolean b = false;
		// Same convention as readInt, with false as the default for no input or a failed read.
		if (input == null) {
			return false;
        }
		try {
			b = input.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return b;
    }
}
