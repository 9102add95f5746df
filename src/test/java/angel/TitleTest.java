/*
 * Checks the opening screens and the five-entry title menu with key presses. currentScene 1 is the
 * logo and 2 the title. On the title, screenState shows the splash (6), the menu (1), about (3),
 * help (4) or the intro (11), and cursorIndex holds the entry or page.
 */
package angel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest extends GameTest {

	@Test
	public void logoAndSplashLeadToTheTitleMenu() throws Exception {
		game = Game.start();
		assertEquals("the logo comes first", 1, game.get("currentScene"));
		game.paint();
		game.waitFor("the splash", () -> game.get("currentScene") == 2 && game.get("screenState") == 6);
		game.paint();
		game.waitFor("the title menu", () -> game.get("screenState") == 1);
		assertEquals(0, game.get("cursorIndex"));
		game.paint();
	}

	@Test
	public void leftAndRightMoveThroughTheFiveEntries() throws Exception {
		game = Game.title();
		for (int i = 1; i <= 4; i++) {
			game.press(Game.RIGHT);
			assertEquals(i, game.get("cursorIndex"));
			game.paint();
		}
		// A fifth RIGHT keeps the cursor on the last entry; the menu does not wrap.
		game.press(Game.RIGHT);
		assertEquals("退出 is the last entry", 4, game.get("cursorIndex"));
		game.press(Game.LEFT);
		assertEquals(3, game.get("cursorIndex"));
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		assertEquals("开始 is the first entry", 0, game.get("cursorIndex"));
	}

	@Test
	public void aboutAndHelpTurnPagesAndGoBack() throws Exception {
		game = Game.title();
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		game.press(Game.NUM5);
		assertEquals("关于", 3, game.get("screenState"));
		game.paint();
		game.press(Game.DOWN);
		game.paint();
		// A second DOWN on the last page leaves the cursor at 1.
		game.press(Game.DOWN);
		assertEquals("关于 has pages 0 and 1", 1, game.get("cursorIndex"));
		game.press(Game.UP);
		assertEquals(0, game.get("cursorIndex"));
		game.press(Game.SOFT1);
		assertEquals(1, game.get("screenState"));
		// Leaving a page puts the cursor back on the entry it was opened from.
		assertEquals("back on 关于", 2, game.get("cursorIndex"));

		game.press(Game.RIGHT);
		// SELECT opens an entry just as NUM5 does.
		game.press(Game.SELECT);
		assertEquals("帮助", 4, game.get("screenState"));
		game.paint();
		// Seven DOWNs from page 0 stop at the last page, 6.
		for (int i = 0; i < 7; i++) {
			game.press(Game.DOWN);
			game.paint();
		}
		assertEquals("帮助 has pages 0 to 6", 6, game.get("cursorIndex"));
		game.press(Game.UP);
		assertEquals(5, game.get("cursorIndex"));
		game.press(Game.SOFT1);
		assertEquals(1, game.get("screenState"));
		assertEquals("back on 帮助", 3, game.get("cursorIndex"));
	}

	@Test
	public void continueWithoutASaveStaysOnTheTitle() throws Exception {
		game = Game.title();
		game.press(Game.RIGHT);
		game.paint();
		// The memory record store holds no save, so choosing 进度 leaves scene, screen and cursor
		// unchanged.
		game.press(Game.NUM5);
		Thread.sleep(300);
		assertEquals(2, game.get("currentScene"));
		assertEquals(1, game.get("screenState"));
		assertEquals(1, game.get("cursorIndex"));
	}

	@Test
	public void newGameScrollsTheIntroThenLoadsTheWorld() throws Exception {
		game = Game.title();
		game.press(Game.NUM5);
		assertEquals("the intro", 11, game.get("screenState"));
		game.paint();
		long end = System.currentTimeMillis() + 15000;
		// The intro must reach screenState 2 within 15 seconds without any key being pressed.
		while (game.get("screenState") != 2) {
			assertTrue("the intro ends by itself", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
		game.paint();
		game.waitFor("the world", () -> game.get("currentScene") == 7);
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		game = Game.title();
		// Read before quitting, since quit sets gameThread to null.
		Thread gameThread = (Thread) game.value("gameThread");
		for (int i = 0; i < 4; i++) {
			game.press(Game.RIGHT);
		}
		assertTrue(game.running());
		game.press(Game.NUM5);
		game.waitFor("the MIDlet to end", () -> !game.running());
		// Joined so that the isAlive check sees the loop's end instead of racing it.
		gameThread.join(2000);
		assertFalse("the game thread stops", gameThread.isAlive());
	}
}
