package sk.minotra.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's tune, played through MMAPI; silent where no player can be made.
 */
public final class Music {
	private Player player = null;
	private boolean enabled = true;

	// plays tune number track, loopCount times (-1: until stopped)
	public void play(int track, int loopCount) {
		// Disabling stops no player that is already playing.
		if (!enabled) {
			return;
		}
		// Any earlier player is closed before a new one is made.
		stop();
		try {
			player = Manager.createPlayer(Music.class.getResourceAsStream("/music" + track + ".wav"), "audio/x-wav");
			player.setLoopCount(loopCount);
			player.start();
		} catch (Throwable e) {
			// On any failure player ends null, so isPlaying is false.
			stop();
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isPlaying() {
		return player != null && player.getState() == Player.STARTED;
	}
}
