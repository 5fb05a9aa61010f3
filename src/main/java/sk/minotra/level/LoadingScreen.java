/*
 * Fixed pool of 64 particles held in parallel static arrays; a slot is free while its life is 0 or
 * less. spawnParticle takes the first free slot, or drops the particle when all slots are busy,
 * and stores position in 24.8 fixed point. Each updateParticles call moves every live particle by
 * its speed and then adds acceleration to speed. drawParticles draws either a sheet frame or a
 * filled square, offset by the given origin.
 */
package sk.minotra.level;

import javax.microedition.lcdui.Graphics;

import engine.sprite.SpriteSheet;
import sk.minotra.game.GameResources;

/**
 * Water splashes: particles in board pixels (8 bit fixed point), each living a few updates.
 */
public final class LoadingScreen {
	private static final int MAX = 64;
	private static int[] x = new int[MAX];
	private static int[] y = new int[MAX];
	private static int[] speedX = new int[MAX];
	private static int[] speedY = new int[MAX];
	private static int[] accelX = new int[MAX];
	private static int[] accelY = new int[MAX];
	private static int[] life = new int[MAX];
	private static SpriteSheet[] sprite = new SpriteSheet[MAX];
	private static int[] frame = new int[MAX];
	private static int[] size = new int[MAX];
	private static int[] color = new int[MAX];

	private static int free() {
		for (int i = 0; i < MAX; i++) {
			if (life[i] <= 0) {
				return i;
			}
		}
		return -1;
	}

	private static int spawn(int px, int py, int vx, int vy, int ax, int ay, int lifetime) {
		int i = free();
		if (i != -1) {
			// Position is shifted into fixed point, but speed and acceleration are taken as
			// already in 1/256 pixel, so vx 128 moves half a pixel per update.
			x[i] = px << 8;
			y[i] = py << 8;
			speedX[i] = vx;
			speedY[i] = vy;
			accelX[i] = ax;
			accelY[i] = ay;
			life[i] = lifetime;
		}
		return i;
	}

	// a particle drawn with a frame of a sprite sheet
	public static void spawnParticle(int px, int py, int vx, int vy, int ax, int ay, SpriteSheet sheet, int sheetFrame, int lifetime) {
		int i = spawn(px, py, vx, vy, ax, ay, lifetime);
		if (i != -1) {
			sprite[i] = sheet;
			frame[i] = sheetFrame;
		}
	}

	// a particle drawn as a square of the given size and colour
	public static void spawnParticle(int px, int py, int vx, int vy, int ax, int ay, int squareSize, int rgb, int lifetime) {
		int i = spawn(px, py, vx, vy, ax, ay, lifetime);
		if (i != -1) {
			sprite[i] = null;
			size[i] = squareSize;
			color[i] = rgb;
		}
	}

	public static void updateParticles() {
		for (int i = 0; i < MAX; i++) {
			if (life[i] > 0) {
				// Speed is added to position before acceleration is added to speed, so a particle
				// spawned with vy 0 and ay 256 moves 0 px, then 1, then 2.
				life[i]--;
				x[i] += speedX[i];
				y[i] += speedY[i];
				speedX[i] += accelX[i];
				speedY[i] += accelY[i];
			}
		}
	}

	public static void drawParticles(int originX, int originY, Graphics g) {
		for (int i = 0; i < MAX; i++) {
			if (life[i] > 0) {
				int px = originX + (x[i] >> 8);
				int py = originY + (y[i] >> 8);
				if (sprite[i] != null) {
					GameResources.drawSpriteFrame(g, sprite[i], frame[i], px, py);
				} else {
					g.setColor(color[i]);
					g.fillRect(px, py, size[i], size[i]);
				}
			}
		}
	}
}
