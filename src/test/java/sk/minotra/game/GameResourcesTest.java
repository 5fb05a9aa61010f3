/*
 * Checks the stars given for the time left, the one-second clock ticks and the flying star's
 * arrival on its own row.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameResourcesTest {

	@Test
	public void starsFollowTheTimeLeft() {
		// 15000 ms earns 3 stars, 14000 ms 2 and 9000 ms 1.
		GameResources.setRemainingTime(15000);
		assertEquals(3, GameResources.getTimeLevel());
		GameResources.setRemainingTime(14000);
		assertEquals(2, GameResources.getTimeLevel());
		GameResources.setRemainingTime(9000);
		assertEquals(1, GameResources.getTimeLevel());
	}

	@Test
	public void theTimerTellsWhenTheTimeIsUp() {
		// 2000 ms shows 00:01 after one tick, and the second tick reports that time is up.
		GameResources.setRemainingTime(2000);
		assertFalse(GameResources.tickTimer());
		assertEquals("00:01", GameResources.timeText);
		assertTrue(GameResources.tickTimer());
		assertEquals("00:00", GameResources.timeText);
	}

	@Test
	public void theStarReachesATargetOnItsOwnRow() {
		GameResources.setPosition(10, 50);
		for (int i = 0; i < 10; i++) {
			// Ten steps at move_speed cover the 90 pixels from 10 to 100.
			GameResources.moveTowards(100, 50, GameResources.move_speed);
		}
		assertEquals(100, GameResources.getDdaPosX());
		assertEquals(50, GameResources.getDdaPosY());
	}
}
