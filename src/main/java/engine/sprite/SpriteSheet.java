/*
 * Cuts an image into columns × rows equal frames and draws the selected one at the stored position
 * with drawRegion. The Sprite transform is chosen from the two flip flags.
 */
package engine.sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import engine.graphics.GameImage;

/**
 * An image cut into a grid of equal frames; draws one frame, flipped if asked.
 */
public final class SpriteSheet {
	private GameImage image;
	private int columns;
	private int frameWidth;
	private int frameHeight;
	private int frameCount;
	private int frame;
	private int x;
	private int y;
	private boolean flipX;
	private boolean flipY;

	public SpriteSheet(GameImage image, int columns, int rows) {
		this.image = image;
		this.columns = columns;
		// Integer division drops leftover pixels: a 100 px wide image with 3 columns gives 33 px
		// frames.
		frameWidth = image.getWidth() / columns;
		frameHeight = image.getHeight() / rows;
		frameCount = columns * rows;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getWidth() {
		return frameWidth;
	}

	public int getHeight() {
		return frameHeight;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setFlipX(boolean flip) {
		flipX = flip;
	}

	public void setFlipY(boolean flip) {
		flipY = flip;
	}

	public void paint(Graphics g) {
		int transform = Sprite.TRANS_NONE;
		// Mirroring both ways is a 180° rotation. flipY alone uses TRANS_MIRROR_ROT180, a
		// horizontal mirror followed by half a turn, which swaps top and bottom.
		if (flipX && flipY) {
			transform = Sprite.TRANS_ROT180;
		} else if (flipX) {
			transform = Sprite.TRANS_MIRROR;
		} else if (flipY) {
			transform = Sprite.TRANS_MIRROR_ROT180;
		}
		// Frames run row by row: with 4 columns, frame 6 is at column 2, row 1.
		g.drawRegion(image.getImage(), (frame % columns) * frameWidth, (frame / columns) * frameHeight,
				frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
