/*
 * Drives the intro by keys: fire leaves the splash for the language list, the second entry picks
 * German, and the right soft key answers no to sound.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.input.KeyInput;

public class IntroKeysTest {

	@Test
	public void keysLeadFromTheSplashThroughLanguageAndSoundToTheMainMenu() {
		Player.start();
		Player.key(Player.FIRE);
		// State 2 is the language list and state 3 the sound question.
		assertEquals(2, GameScreen2.state);
		Player.key(Player.DOWN);
		Player.key(Player.FIRE);
		assertEquals(1, TextUtil.selectedOption);
		assertEquals(3, GameScreen2.state);
		assertEquals("Ton einschalten?", TextUtil.getTitleText(1));
		// the right soft key answers no and goes on
		Player.key(KeyInput.softKeyRight);
		// Waits for the main menu, mode 2.
		Player.waitForMenu(2);
		assertTrue(!Sound.soundOn);
		assertEquals("Spielen", TextUtil.getText(2));
	}
}
