/*
 * Drives the intro by taps: the fourth language item picks Spanish, and the left button answers
 * yes to sound.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTouchTest {

	@Test
	public void tapsLeadFromTheSplashThroughLanguageAndSoundToTheMainMenu() {
		Player.start();
		Player.tap(120, 160);
		assertEquals(2, GameScreen2.state);
		// Item 3 is read from the shared Menu, so the tap lands inside its bounds.
		MenuItem spanish = (MenuItem) Menu.getInstance().items.elementAt(3);
		Player.tap(spanish.x + 2, spanish.getY() + 2);
		assertEquals(3, TextUtil.selectedOption);
		assertEquals(3, GameScreen2.state);
		// the left button answers yes
		Player.tap(10, 310);
		Player.waitForMenu(2);
		assertTrue(Sound.soundOn);
		assertEquals("Jugar", ((MenuItem) Menu.getInstance().items.elementAt(0)).text);
	}
}
