package sk.minotra.level;

/**
 * Steps through a list of frames, once or in a loop.
 */
public final class Animation {
	private int[] frames;
	private int index = 0;
	private boolean loop = false;
	private boolean running = false;

	public Animation(int[] frames, int startFrame) {
		setFrames(frames, startFrame, false);
	}

	public void setFrames(int[] frames, int startFrame, boolean loop) {
		this.frames = frames;
		this.index = startFrame % frames.length;
		this.loop = loop;
	}

	// runs from startFrame; delay is the time between frames, kept by the caller
	public void start(int startFrame, boolean loop, long delay) {
		this.index = startFrame % frames.length;
		this.loop = loop;
		running = true;
	}

	public void advance() {
		if (!running) {
			return;
		}
		if (index + 1 < frames.length) {
			index++;
		} else if (loop) {
			index = 0;
		} else {
			running = false;
		}
	}

	public int getFrame() {
		return frames[index];
	}
}
