package app.input;

/**
 * A key event: the key code, its game action, pressed (1) or released (2).
 */
public final class GameEvent {
	/**
	 * Digit keys carry their character code, so '5' is 53; soft keys are negative, e.g. -6.
	 */
	public int keyCode;
	public int gameAction;
	public int action;
	public boolean dispatched;
}
