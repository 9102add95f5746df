/*
 * Checks movement on the map through held keys, and where actors stand after map changes, in
 * Actor's half cells: cell (5, 3) is half cell (10, 6).
 */
package angel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest extends GameTest {

	@Test
	public void aNewGameStartsOnMap15AtCell5And3FacingDown() throws Exception {
		game = Game.world();
		assertEquals(15, game.get("currentMap"));
		Actor hero = game.actor(0);
		assertEquals(10, hero.tileX);
		assertEquals(6, hero.tileY);
		assertEquals(3, hero.heading);
		game.paint();
	}

	@Test
	public void theHeroStopsBeforeABlockingCellAndAtTheEdge() throws Exception {
		game = Game.world();
		Actor hero = game.actor(0);
		game.canvas.keyPressed(Game.LEFT);
		Thread.sleep(1000);
		game.canvas.keyReleased(Game.LEFT);
		// Half cell 6 is cell 3, so the hero halts beside the blocking cell 2 on row 3.
		assertEquals("cell (2, 3) blocks", 6, hero.tileX);
		// NUM3 lowers tileY only, which in Actor's projection (column x - y, row x + y) moves up
		// and right on screen, until the map edge at 0.
		game.canvas.keyPressed(Game.NUM3);
		Thread.sleep(1000);
		game.canvas.keyReleased(Game.NUM3);
		assertEquals("the top edge", 0, hero.tileY);
		assertEquals(6, hero.tileX);
		game.paint();
	}

	@Test
	public void exitsLeadToTheirMapAndBack() throws Exception {
		game = Game.world();
		Actor hero = game.actor(0);
		game.enterHouse();
		game.paint();
		Actor merchant = game.actor(1);
		assertEquals("the merchant", 1, merchant.data[0]);
		int x = merchant.tileX, y = merchant.tileY;
		// data[0] 1 marks a story NPC, and the merchant moves about on its own.
		game.waitFor("the merchant to wander", () -> merchant.tileX != x || merchant.tileY != y);

		game.hold(Game.NUM7, () -> game.get("nextMap") == 15);
		game.waitFor("the arrival back", () -> hero.tileX == 16 && hero.tileY == 4);
		assertEquals(15, game.get("currentMap"));
		assertEquals(3, hero.heading);
		// Back on map 15, every slot after the hero is free.
		for (int i = 1; i < 15; i++) {
			assertEquals("map 15 has nobody else", -1, game.actor(i).heading);
		}
		game.paint();
	}

	@Test
	public void map2PlacesTwoEnemiesAndBoss101() throws Exception {
		game = Game.world();
		Actor hero = game.actor(0);
		game.hold(Game.NUM7, () -> hero.tileY >= 8);
		game.hold(Game.NUM1, () -> game.get("nextMap") == 2);
		game.waitFor("the arrival", () -> hero.tileX == 8 && hero.tileY == 4);
		assertEquals(2, game.get("currentMap"));
		int enemies = 0, bosses = 0;
		for (int i = 1; i < 15; i++) {
			Actor actor = game.actor(i);
			// Counts drawn actors by type: enemies (2), and the boss, a type 1 actor that stands
			// still with data[1] -7 at half cell (14, 38).
			if (actor.heading != -1 && actor.data[0] == 2) {
				enemies++;
				assertEquals("monsterTable row of enemy -1", 0, actor.data[2]);
			} else if (actor.heading != -1 && actor.data[0] == 1) {
				bosses++;
				assertEquals(14, actor.tileX);
				assertEquals(38, actor.tileY);
				assertEquals("stands still", -7, actor.data[1]);
			}
		}
		assertEquals(2, enemies);
		assertEquals(1, bosses);
		game.paint();
	}
}
