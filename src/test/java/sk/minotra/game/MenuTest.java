/*
 * Runs one player through the menus, with tests in name order so each starts where the previous
 * ended, beginning at the main menu (mode 2). Fields of ScreenMenu are read by name through
 * Player.get. The later tests depend on the level profile as the earlier ones leave it, and the
 * last two test the record store and packaged files directly.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.input.KeyInput;
import app.storage.FileSystem;

// one player going through the menus in order; each step starts where the one before ended
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void toMainMenu() {
		Player.toMainMenu();
	}

	private static int levelShift() {
		return ((Integer) Player.get(ScreenMenu.class, "levelShift")).intValue();
	}

	@Test
	public void a_instructionsScrollWithKeysAndGoBack() {
		// The second item opens the instructions, mode 4.
		Player.key(Player.DOWN);
		Player.key(Player.FIRE);
		assertEquals(4, Player.menuMode());
		Player.key(Player.DOWN);
		// Scrolling down raises textOffsetY, and up lowers it again.
		int scrolled = ((Integer) Player.get(ScreenMenu.class, "textOffsetY")).intValue();
		assertTrue(scrolled > 0);
		Player.key(Player.UP);
		assertTrue(((Integer) Player.get(ScreenMenu.class, "textOffsetY")).intValue() < scrolled);
		Player.key(KeyInput.softKeyRight);
		assertEquals(2, Player.menuMode());
	}

	@Test
	public void b_aboutShowsAndGoesBack() {
		// The third item opens the about text, mode 3.
		Player.key(Player.DOWN);
		Player.key(Player.DOWN);
		Player.key(Player.FIRE);
		assertEquals(3, Player.menuMode());
		Player.key(KeyInput.softKeyRight);
		assertEquals(2, Player.menuMode());
	}

	@Test
	public void c_soundItemSwitchesSoundAndItsLabel() {
		assertTrue(Sound.soundOn);
		// Up from the first item wraps to the last, item 3, which switches sound.
		Player.key(Player.UP);
		Player.key(Player.FIRE);
		assertFalse(Sound.soundOn);
		assertEquals("Sound: Off", ((MenuItem) Menu.getInstance().items.elementAt(3)).text);
		Player.key(Player.FIRE);
		assertTrue(Sound.soundOn);
		assertEquals("Sound: On", ((MenuItem) Menu.getInstance().items.elementAt(3)).text);
	}

	@Test
	public void d_exitQuestionGoesBackOnTheRightSoftKey() {
		// The right soft key in the main menu asks to exit (mode 9), and pressing it again goes
		// back.
		Player.key(KeyInput.softKeyRight);
		assertEquals(9, Player.menuMode());
		assertEquals("Exit the game?", ((MenuItem) Menu.getInstance().items.elementAt(0)).text);
		Player.key(KeyInput.softKeyRight);
		assertEquals(2, Player.menuMode());
	}

	@Test
	public void e_playOnTheFirstRunStartsLevelOne() {
		// On the first run, Play starts level 1 directly in help mode.
		Player.key(Player.FIRE);
		assertSame(MyApplication.gameScreen, MyApplication.currentScreen);
		assertEquals(1, Sound.currentLevel);
		assertEquals(1, GameScreen.mode);
	}

	@Test
	public void f_leavingALevelFromThePauseOpensTheLevelMenu() {
		// The first key ends the help formation, the first right soft key pauses, and the second
		// leaves for the level menu (mode 7).
		Player.key(Player.FIRE);
		assertEquals(2, GameScreen.mode);
		Player.key(KeyInput.softKeyRight);
		assertTrue(MyApplication.paused);
		Player.key(KeyInput.softKeyRight);
		Player.waitForMenu(7);
		assertEquals(1, ScreenMenu.activeLevel);
	}

	@Test
	public void g_aLockedLevelDoesNotStart() {
		// Right moves by one level; level 2 is still locked, so fire leaves the menu current.
		Player.key(Player.RIGHT);
		assertEquals(2, ScreenMenu.activeLevel);
		Player.key(Player.FIRE);
		assertSame(MyApplication.menuScreen, MyApplication.currentScreen);
	}

	@Test
	public void h_thePageScrollsDownAndUpWithTheSelection() {
		// Down moves by three levels, so a row holds three: level 8 is on the third row and still
		// on the first page, while 11 on the fourth row shifts the page.
		Player.key(Player.DOWN);
		Player.key(Player.DOWN);
		assertEquals(8, ScreenMenu.activeLevel);
		assertEquals(0, levelShift());
		Player.key(Player.DOWN);
		assertEquals(11, ScreenMenu.activeLevel);
		int pageDown = levelShift();
		assertTrue(pageDown < 0);
		Player.key(Player.UP);
		assertEquals(0, levelShift());
		Player.key(Player.DOWN);
		Player.key(Player.DOWN);
		Player.key(Player.DOWN);
		Player.key(Player.DOWN);
		// Level 20 is on the seventh row, two pages down, so the shift doubles.
		assertEquals(20, ScreenMenu.activeLevel);
		assertEquals(2 * pageDown, levelShift());
	}

	@Test
	public void i_aTapPicksTheLevelOnTheShownPage() {
		// Indexed [row][column][x or y] on the page as drawn.
		int[][][] cells = (int[][][]) Player.get(ScreenMenu.class, "levelPositions");
		// just below the panel lies the next page's first row, not shown
		Player.tap(cells[3][2][0] + 5, cells[3][2][1] + 5);
		assertEquals(20, ScreenMenu.activeLevel);
		// The top-left cell of the page shifted two pages down holds level 19.
		Player.tap(cells[0][0][0] + 5, cells[0][0][1] + 5);
		assertEquals(19, ScreenMenu.activeLevel);
		assertSame(MyApplication.menuScreen, MyApplication.currentScreen);
	}

	@Test
	public void j_theProfileIsWrittenAndReadBack() {
		// Writes the profile, spoils one value, then reads it back from the record store.
		Sound.levelStars[4] = 2;
		Sound.currentLevel = 5;
		Sound.firstRun = false;
		Sound.save();
		Sound.levelStars[4] = -1;
		Sound.init();
		assertEquals(2, Sound.levelStars[4]);
		assertEquals(5, Sound.currentLevel);
		assertFalse(Sound.firstRun);
	}

	@Test
	public void k_aPackagedFileThatIsMissingIsNotOpened() {
		assertNull(FileSystem.getInstance().openFileForReading("/levels99.txt"));
		assertNotNull(FileSystem.getInstance().openFileForReading("/levels.txt"));
	}
}
