package sk.minotra.game;

public final class MathUtil {
	// the share t / d of the value v
	public static int interpolate(int t, int d, int v) {
		return v * t / d;
	}
}
