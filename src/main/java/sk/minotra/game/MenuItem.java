/*
 * Holds a menu entry's text and box; right caches x + width, and getY adds the transition offset
 * to the resting y.
 */
package sk.minotra.game;

public final class MenuItem {
	public String text;
	public int x;
	public int y;
	public int width;
	public int height;
	public int right;
	public int id;
	// slides the item during a transition
	public int offsetY;

	public MenuItem(String text, int x, int y, int width, int height) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.right = x + width;
	}

	public int getY() {
		return y + offsetY;
	}
}
