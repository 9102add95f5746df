/*
 * Plays the town side of the game through Game: talking to the merchant in house map 16, its shop,
 * the menu on the left soft key, saving and continuing, and the pause while another screen hides
 * the canvas. Tests set gold, bag slots and stats directly in the canvas's arrays. After each
 * press they check shopPage, menuPage, cursorIndex and currentScene. applyItemEffect is also
 * called from the test thread to check equipping, swapping and healing.
 */
package angel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Talking, the shop, the menu, saving and continuing, and the pause, as a player does them. */
public class TownTest extends GameTest {

	/** In the house, with the merchant made to stand still at the given half cell. */
	private Actor merchantAt(int x, int y) throws Exception {
		game = Game.world();
		game.enterHouse();
		Actor merchant = game.actor(1);
		// The merchant is made to stand still first, with a pause for the game thread, so that the
		// position set next holds.
		merchant.data[1] = -4;
		Thread.sleep(150);
		merchant.setTile(x, y);
		return merchant;
	}

	@Test
	public void fivePagesThroughTheMerchantsWordsThenOpensTheShop() throws Exception {
		// At (2, 2) the merchant is not in front of the hero, so the first NUM5 opens no dialog.
		merchantAt(2, 2);
		game.press(Game.NUM5);
		assertEquals("nobody in front", -1, game.get("activeActorIndex"));
		// After enterHouse the hero stands at half cell (6, 10) facing up, so (6, 8) is the cell
		// in front.
		game.actor(1).setTile(6, 8);
		game.press(Game.NUM5);
		assertEquals(1, game.get("activeActorIndex"));
		// Each page shows two lines: dialogLine goes 0, 2, 4, 6, 8 over five presses, and the
		// fifth press closes the box.
		assertEquals("66 characters, lines 0 to 9", 9, game.get("dialogLineCount"));
		for (int line = 0; line <= 8; line += 2) {
			assertEquals(line, game.get("dialogLine"));
			assertEquals(7, game.get("currentScene"));
			game.paint();
			game.press(Game.NUM5);
		}
		assertEquals("the box closes", -1, game.get("activeActorIndex"));
		game.waitFor("the shop", () -> game.get("currentScene") == 5);
		game.paint();
	}

	@Test
	public void theShopBuysWhatTheGoldPaysAndSellsForHalf() throws Exception {
		merchantAt(6, 8);
		// One press opens the words, and five more turn their pages; after that the shop opens.
		for (int i = 0; i < 6; i++) {
			game.press(Game.NUM5);
		}
		game.waitFor("the shop", () -> game.get("currentScene") == 5);
		int[] stats = game.stats();
		byte[] bag = game.bag();
		stats[13] = 20;
		game.press(Game.NUM5);
		assertEquals("买", 1, game.get("shopPage"));
		game.paint();
		// Item 2 at 20 gold goes into slot 1, since slot 0 already holds the starting item 2.
		game.press(Game.NUM5);
		assertEquals("item 2 costs 20", 0, stats[13]);
		assertArrayEquals(new byte[] { 2, 2, 0, 0, 0, 0, 0, 0, 0, 0 }, bag);
		game.press(Game.NUM5);
		assertEquals("no gold, no item", 0, stats[13]);
		assertEquals(0, bag[2]);

		// Eight more at 20 each cost 160, leaving 840 and filling slots 2 to 9.
		stats[13] = 1000;
		for (int i = 0; i < 8; i++) {
			game.press(Game.NUM5);
		}
		assertEquals(840, stats[13]);
		// A ninth purchase finds the bag full: shopPage 3, and no gold is taken.
		game.press(Game.NUM5);
		assertEquals("包满了", 3, game.get("shopPage"));
		assertEquals(840, stats[13]);
		game.paint();
		game.press(Game.NUM5);
		assertEquals(1, game.get("shopPage"));

		game.press(Game.SOFT1);
		game.press(Game.DOWN);
		game.press(Game.NUM5);
		assertEquals("卖", 2, game.get("shopPage"));
		game.paint();
		// Slot 1 sells for half of 20, so gold goes from 840 to 850.
		game.press(Game.DOWN);
		game.press(Game.NUM5);
		assertEquals("sold for half", 850, stats[13]);
		assertEquals(0, bag[1]);
		game.press(Game.SOFT1);
		game.press(Game.SOFT1);
		assertEquals("back in the world", 7, game.get("currentScene"));
	}

	@Test
	public void theMenuShowsStatusAndUsesItems() throws Exception {
		game = Game.world();
		int[] stats = game.stats();
		byte[] bag = game.bag();
		game.press(Game.SOFT1);
		assertEquals(3, game.get("currentScene"));
		assertEquals(1, game.get("menuPage"));
		game.paint();
		game.press(Game.NUM5);
		assertEquals("状态", 4, game.get("menuPage"));
		game.paint();
		game.press(Game.DOWN);
		assertEquals("weapon and armour", 1, game.get("statusPage"));
		game.paint();
		game.press(Game.SOFT1);
		assertEquals(1, game.get("menuPage"));

		game.press(Game.DOWN);
		game.press(Game.NUM5);
		assertEquals("物品", 2, game.get("menuPage"));
		// Slot 1 gets item 16, which opens no action page, and slot 8 gets item 6, the staff.
		bag[1] = 16;
		bag[8] = 6;
		game.paint();
		game.press(Game.DOWN);
		game.press(Game.NUM5);
		assertEquals("item 16 doesn't open", 2, game.get("menuPage"));
		game.press(Game.DOWN);
		game.press(Game.NUM5);
		assertEquals("an empty slot doesn't open", 2, game.get("menuPage"));
		for (int i = 0; i < 6; i++) {
			game.press(Game.DOWN);
		}
		game.paint();
		game.press(Game.NUM5);
		assertEquals(5, game.get("menuPage"));
		game.paint();
		game.press(Game.NUM5);
		assertEquals("使用 equips the staff", 6, stats[9]);
		// Equipping swaps: weapon 6 goes into stats[9], and the former weapon 17 goes into the
		// slot it came from.
		assertEquals("the old one goes to the slot", 17, bag[8]);
		assertEquals(2, game.get("menuPage"));
		assertEquals("back on the slot", 8, game.get("cursorIndex"));
		game.press(Game.NUM5);
		// The second action is 丢弃, which empties the slot.
		game.press(Game.DOWN);
		game.press(Game.NUM5);
		assertEquals("丢弃", 0, bag[8]);
		game.press(Game.SOFT1);
		game.press(Game.SOFT1);
		assertEquals(7, game.get("currentScene"));
	}

	@Test
	public void itemsEquipSwapOrHealUpToTheMaximum() throws Exception {
		game = Game.title();
		int[] stats = game.stats();
		byte[] bag = game.bag();
		stats[10] = 7;
		bag[0] = 9;
		assertTrue(game.canvas.applyItemEffect(0));
		assertEquals("armour 9 on", 9, stats[10]);
		assertEquals("armour 7 back in the slot", 7, bag[0]);

		stats[1] = 10;
		stats[2] = 25;
		bag[1] = 2;
		assertTrue(game.canvas.applyItemEffect(1));
		assertEquals("20 life, stopped at the maximum", 25, stats[1]);
		assertEquals("used up", 0, bag[1]);
		// 40 + 15 = 55 is under the maximum 60, so nothing is cut off.
		stats[3] = 40;
		stats[4] = 60;
		bag[1] = 3;
		assertTrue(game.canvas.applyItemEffect(1));
		assertEquals("15 magic", 55, stats[3]);
		assertEquals(0, bag[1]);

		int[] before = stats.clone();
		// An empty slot, item 16 and the unknown id 99 are each refused, with the slot and the
		// stats left untouched.
		for (byte id : new byte[] { 0, 16, 99 }) {
			bag[2] = id;
			assertFalse(game.canvas.applyItemEffect(2));
			assertEquals(id, bag[2]);
			assertArrayEquals(before, stats);
		}
	}

	@Test
	public void continueLoadsTheSavedGame() throws Exception {
		game = Game.world();
		Actor hero = game.actor(0);
		game.hold(Game.NUM9, () -> hero.tileX >= 14);
		game.hold(Game.DOWN, () -> hero.tileY == 8);
		// The save is taken once the hero stands still, at heading 3.
		game.waitFor("the hero standing", () -> hero.heading == 3);
		int[] stats = game.stats();
		stats[13] = 77;
		game.set("storyStep", 2);
		int[] saved = stats.clone();
		// From the menu, two DOWNs and two NUM5 presses reach 存档成功！ (menuPage 6). The next press
		// returns to page 3, where the entry below quits to the title.
		game.press(Game.SOFT1);
		game.press(Game.DOWN);
		game.press(Game.DOWN);
		game.press(Game.NUM5);
		game.press(Game.NUM5);
		assertEquals("存档成功！", 6, game.get("menuPage"));
		game.paint();
		game.press(Game.NUM5);
		assertEquals(3, game.get("menuPage"));
		game.press(Game.DOWN);
		game.press(Game.NUM5);
		game.waitFor("the title", () -> game.get("currentScene") == 2 && game.get("screenState") == 1);
		// Back on the title the stats are cleared, so gold reads 0 until the save is loaded.
		assertEquals(0, stats[13]);

		game.press(Game.RIGHT);
		game.press(Game.NUM5);
		game.waitFor("the world", () -> game.get("currentScene") == 7 && game.get("currentMap") == 15);
		game.waitFor("the hero placed", () -> hero.tileX == 14);
		assertEquals(8, hero.tileY);
		assertEquals(3, hero.heading);
		assertArrayEquals(saved, stats);
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, game.bag());
		assertEquals("the story step", 2, game.get("storyStep"));
		game.paint();
	}

	@Test
	public void hidingTheCanvasPausesTheWorldUntilTheLeftSoftKey() throws Exception {
		game = Game.world();
		Actor hero = game.actor(0);
		Display display = Display.getDisplay(game.midlet);
		// Showing another Displayable hides the canvas, which sets isActive to false.
		display.setCurrent(new Form("call"));
		game.waitFor("the pause", () -> !(Boolean) game.value("isActive"));
		display.setCurrent(game.canvas);
		game.paint();
		// Half a second of RIGHT moves nothing while the game is paused; only the left soft key
		// resumes it.
		game.canvas.keyPressed(Game.RIGHT);
		Thread.sleep(500);
		game.canvas.keyReleased(Game.RIGHT);
		assertEquals("nothing moves", 10, hero.tileX);
		game.press(Game.SOFT1);
		assertTrue((Boolean) game.value("isActive"));
		assertEquals(7, game.get("currentScene"));
		game.hold(Game.RIGHT, () -> hero.tileX > 10);
		assertFalse(hero.tileX == 10);
	}
}
