package sk.minotra.game;

/**
 * Transitions between screen modes: items slide in (1) or out (2), the level page
 * scrolls down (3) or up (4). state 0 means no transition is running.
 */
public final class Input {
	public static int state = 0;
	public static int time = 0;
	public static int duration = 8;
	private static Lifecycle target = null;

	// items slide in, then the screen begins its mode
	public static void begin(Lifecycle screen) {
		target = screen;
		state = 1;
		time = 0;
	}

	// items slide out, then the screen advances to its next mode
	public static void requestModeChange(Lifecycle screen) {
		target = screen;
		screen.end();
		state = 2;
		time = duration;
	}

	public static void animate(ScreenMenu screen, int direction) {
		target = screen;
		state = direction;
		time = direction == 3 ? duration : 0;
	}

	public static void update() {
		switch (state) {
			case 1 :
			case 4 :
				if (++time >= duration) {
					time = duration;
					state = 0;
					target.begin();
				}
				break;
			case 2 :
			case 3 :
				if (--time <= 0) {
					time = 0;
					int finished = state;
					state = 0;
					if (finished == 2) {
						target.advance();
					} else {
						((ScreenMenu) target).shiftLevelRowsDown();
					}
				}
				break;
		}
	}
}
