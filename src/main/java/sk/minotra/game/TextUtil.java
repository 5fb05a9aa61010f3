package sk.minotra.game;

import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's texts in the chosen language, and the font they are drawn with.
 * Texts are read from /text<language>.txt, one "key=text" a line: a number for the
 * labels, "t" and a number for titles, "i" and a number for the instructions.
 */
public final class TextUtil {
	// the language chosen in the intro menu
	public static int selectedOption = 0;
	// gap between lines of the instructions
	public static final int lineGap = 2;
	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static Hashtable texts = null;
	private static int language = -1;

	private static String get(String key) {
		if (language != selectedOption) {
			texts = load("/text" + selectedOption + ".txt");
			language = selectedOption;
		}
		String text = (String) texts.get(key);
		return text == null ? "" : text;
	}

	private static Hashtable load(String path) {
		Hashtable table = new Hashtable();
		Vector lines = readLines(path);
		for (int i = 0; i < lines.size(); i++) {
			String s = (String) lines.elementAt(i);
			int eq = s.indexOf('=');
			if (eq > 0) {
				table.put(s.substring(0, eq), s.substring(eq + 1));
			}
		}
		return table;
	}

	// the lines of a UTF-8 text resource
	public static Vector readLines(String path) {
		Vector lines = new Vector();
		try {
			InputStreamReader in = new InputStreamReader(TextUtil.class.getResourceAsStream(path), "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = in.read();
				if (c == '\n' || c == -1) {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			} while (c != -1);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	public static String getText(int id) {
		return get(Integer.toString(id));
	}

	public static String getTitleText(int id) {
		return get("t" + id);
	}

	public static String getInstructionText(int id) {
		return get("i" + id);
	}

	public static int getFontHeight() {
		return font.getHeight();
	}

	public static int getTextWidth(String s) {
		return font.stringWidth(s);
	}

	public static void drawText(Graphics g, int x, int y, String s) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// splits the text into lines no wider than width; '\n' starts a new line
	public static Vector wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String paragraph = text.substring(start, end);
			while (font.stringWidth(paragraph) > width) {
				int cut = paragraph.length();
				while (cut > 0 && (paragraph.charAt(cut - 1) != ' ' || font.stringWidth(paragraph.substring(0, cut - 1)) > width)) {
					cut--;
				}
				if (cut == 0) {
					break;
				}
				lines.addElement(paragraph.substring(0, cut - 1));
				paragraph = paragraph.substring(cut);
			}
			lines.addElement(paragraph);
			start = end + 1;
		}
		return lines;
	}
}
