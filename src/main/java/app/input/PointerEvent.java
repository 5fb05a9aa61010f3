package app.input;

/**
 * A pointer event: position and action (1 move, 2 press, 3 release, 4 drag).
 */
public final class PointerEvent {
	public int id;
	public int x;
	public int y;
	public int extra;
	public int pointerType;
	public int action;

	public PointerEvent() {
	}

	public PointerEvent(PointerEvent pe) {
		id = pe.id;
		x = pe.x;
		y = pe.y;
		extra = pe.extra;
		pointerType = pe.pointerType;
		action = pe.action;
	}
}
