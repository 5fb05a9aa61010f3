package sk.minotra.util;

import java.util.Random;

public final class RandomUtil {
	private static Random random = new Random();

	// a number from 0 to n - 1
	public static int random(int n) {
		return Math.abs(random.nextInt() % n);
	}

	// a number from -n / 2 to n / 2 - 1
	public static int randomSpread(int n) {
		return random(n) - (n >> 1);
	}
}
