/*
 * Plays the first levels in name order with one shared profile. Level 1 is solved by keys for
 * three stars, and level 2 by drags. Then the tests pause through the on-screen button and through
 * the MIDlet, restart level 3 when its time runs out, and check that after the first run Play
 * opens the level menu.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.input.KeyInput;

// one player through the first levels, in order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	@BeforeClass
	public static void toMainMenu() {
		Player.toMainMenu();
	}

	@Test
	public void a_levelOneSolvedByKeysEarnsStarsAndUnlocksLevelTwo() {
		// The first fire is Play, which starts level 1 in help mode, and the second begins play.
		Player.key(Player.FIRE);
		assertEquals(1, GameScreen.mode);
		Player.key(Player.FIRE);
		// the cat right, round the edge, then the dog down and right beside it
		int[] keys = {Player.RIGHT, Player.RIGHT, Player.DOWN, Player.DOWN, Player.FIRE, Player.RIGHT, Player.FIRE,
				Player.RIGHT, Player.RIGHT, Player.UP, Player.FIRE, Player.DOWN, Player.RIGHT};
		for (int i = 0; i < keys.length; i++) {
			Player.key(keys[i]);
		}
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return GameScreen.mode == 3;
			}
		});
		// After the stars, the level menu opens with level 2 active.
		Player.waitForMenu(7);
		assertEquals(3, Sound.levelStars[0]);
		assertEquals(0, Sound.levelStars[1]);
		assertEquals(2, ScreenMenu.activeLevel);
		// Reading the profile again shows the result was saved.
		Sound.init();
		assertEquals(3, Sound.levelStars[0]);
		assertFalse(Sound.firstRun);
	}

	@Test
	public void b_levelTwoSolvedByTouch() {
		Player.key(Player.FIRE);
		// Fire starts the active level, level 2, and the tap ends its help formation.
		Player.tap(120, 160);
		assertEquals(2, GameScreen.mode);
		// the sheep up through the edge, then the cat right round to it
		Player.drag(60, 220, 60, 150);
		Player.drag(140, 60, 200, 60);
		Player.waitForMenu(7);
		assertTrue(Sound.levelStars[1] > 0);
		assertEquals(0, Sound.levelStars[2]);
	}

	@Test
	public void c_aGameButtonPausesAndResumes() {
		Player.key(Player.FIRE);
		Player.key(Player.FIRE);
		// Point 10,310 is the left button, which pauses and later resumes.
		Player.tap(10, 310);
		assertTrue(MyApplication.paused);
		String time = GameResources.timeText;
		// While paused, the shown time stays the same for 1.2 s.
		Player.pause(1200);
		assertEquals(time, GameResources.timeText);
		Player.tap(10, 310);
		assertFalse(MyApplication.paused);
	}

	@Test
	public void cc_theMidletsPausePausesThePlay() throws Exception {
		MIDletBridge.getMIDletAccess(MyApplication.getInstance()).pauseApp();
		assertTrue(MyApplication.paused);
		// startApp does not lift the pause; only the left soft key does.
		MIDletBridge.getMIDletAccess(MyApplication.getInstance()).startApp();
		Player.pause(500);
		assertTrue(MyApplication.paused);
		Player.key(KeyInput.softKeyLeft);
		assertFalse(MyApplication.paused);
	}

	@Test
	public void d_theLevelStartsAgainWhenTheTimeRunsOut() {
		Player.key(Player.RIGHT);
		// Once the second left runs out, the level restarts in help mode and the clock shows the
		// level's full time again.
		GameResources.setRemainingTime(1000);
		Player.waitFor(new Player.Condition() {
			public boolean holds() {
				return GameScreen.mode == 1;
			}
		});
		assertEquals("00:44", GameResources.timeText);
	}

	@Test
	public void e_afterTheFirstRunPlayOpensTheLevelMenu() {
		Player.key(Player.FIRE);
		// After leaving the level and going back to the main menu, Play now opens the level menu
		// at level 3.
		Player.key(KeyInput.softKeyRight);
		Player.key(KeyInput.softKeyRight);
		Player.waitForMenu(7);
		Player.key(KeyInput.softKeyRight);
		Player.waitForMenu(2);
		Player.key(Player.FIRE);
		Player.waitForMenu(7);
		assertEquals(3, ScreenMenu.activeLevel);
	}
}
