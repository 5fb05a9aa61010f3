/*
 * Wraps an LCDUI Image that is either decoded from a resource path or created blank and mutable,
 * so its Graphics can draw into it; draw places it by its top left corner.
 */
package engine.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image loaded from the JAR, or a blank one to draw into.
 */
public final class GameImage {
	private Image image;

	public GameImage(String path) {
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			// A missing or unreadable resource becomes an unchecked exception, so callers need no
			// try block.
			throw new RuntimeException("cannot load " + path);
		}
	}

	public GameImage(int width, int height) {
		image = Image.createImage(width, height);
	}

	public Image getImage() {
		return image;
	}

	public Graphics getGraphics() {
		return image.getGraphics();
	}

	public void draw(Graphics g, int x, int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
