/*
 * Plays battles through Game as a player would. A test reaches an enemy either by walking a new
 * game into dungeon 2 or by loading a save next to a boss. It then presses keys and polls
 * battleState, monsterHp and currentScene until the game thread has acted. The arrays from stats()
 * and bag() are the canvas's own, so a test writes into them to set up a case and reads them to
 * see each turn's result.
 */
package angel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Battles, their rules and the story up to the victory screen, as a player meets them. */
public class BattleTest extends GameTest {

	/**
	 * Fifteen ints that continueAt writes in playerStats order: life and its maximum 200, magic
	 * and its maximum 50, and gold 5 at index 13. beatBoss relies on them to end each boss fight
	 * with one thunder.
	 */
	private static final int[] STRONG = { 9, 200, 200, 50, 50, 200, 200, 0, 5000, 17, 1, 0, 0, 0, 5 };

	/** A new game in dungeon 2, its first enemy's slot. */
	private int enemyInDungeon() throws Exception {
		game = Game.world();
		game.walkTo(2);
		// Waiting on slot 1 ensures the map's actors are placed; the scan after it has no bound
		// and returns the first drawn enemy.
		game.waitFor("the enemies", () -> game.actor(1).data[0] == 2);
		for (int slot = 1;; slot++) {
			if (game.actor(slot).data[0] == 2 && game.actor(slot).heading != -1) {
				return slot;
			}
		}
	}

	private void waitForOptions() throws Exception {
		game.waitFor("the options", () -> game.get("battleState") == 1);
	}

	@Test
	public void thunderAndDoubleThunderBeatTheEnemyForItsReward() throws Exception {
		int slot = enemyInDungeon();
		Actor hero = game.actor(0);
		int[] stats = game.stats();
		int x = hero.tileX;
		game.fight(slot);
		assertEquals("row -1", 0, game.get("monsterRow"));
		assertEquals(20, game.get("monsterHp"));
		game.paint();
		// Cursor 1 is double thunder: two strikes of 15 + 5 - 12 = 8 take the enemy from 20 to 4.
		game.press(Game.RIGHT);
		game.press(Game.NUM5);
		waitForOptions();
		assertEquals("two strikes of 15 + 5 - 12", 4, game.get("monsterHp"));
		assertEquals("magic paid", 10, stats[3]);
		// The enemy's reply does 20 - (11 + 2) = 7, taking the hero from 22 to 15.
		assertEquals("the enemy answers 20 - (11 + 2)", 15, stats[1]);
		// Back on cursor 0, one thunder of 8 ends the remaining 4, so the enemy never answers.
		game.press(Game.LEFT);
		game.press(Game.NUM5);
		game.waitFor("the win", () -> game.get("battleState") == 6);
		game.paint();
		assertEquals("the enemy falls before it answers", 15, stats[1]);
		assertEquals("experience", 10, stats[7]);
		assertEquals("gold", 60, stats[13]);
		assertEquals("gone from the map", -1, game.actor(slot).heading);
		game.press(Game.NUM5);
		game.waitFor("the world", () -> game.get("currentScene") == 7);
		assertEquals(x, hero.tileX);
		game.paint();
	}

	@Test
	public void itemsTakeTheTurnAndDoubleThunderNeedsMagic() throws Exception {
		int slot = enemyInDungeon();
		int[] stats = game.stats();
		game.fight(slot);
		// Magic 4 is too little for double thunder, so the choice is refused and no turn passes.
		stats[3] = 4;
		game.press(Game.RIGHT);
		game.press(Game.NUM5);
		game.paint();
		assertEquals("魔法不够", 1, game.get("battleState"));
		assertEquals(20, game.get("monsterHp"));
		game.press(Game.RIGHT);
		game.press(Game.NUM5);
		assertEquals("物品", 5, game.get("battleState"));
		game.paint();
		game.press(Game.SOFT1);
		assertEquals(1, game.get("battleState"));
		assertEquals(2, game.get("cursorIndex"));
		game.press(Game.NUM5);
		// Slot 0 holds item 2, which heals 20: 5 + 20 = 25 stops at the maximum 22, then the
		// enemy's 7 leaves 15. monsterHp stays 20 because using the item was the turn.
		stats[1] = 5;
		game.press(Game.NUM5);
		waitForOptions();
		assertEquals("healed to 22, then struck for 7", 15, stats[1]);
		assertEquals(0, game.bag()[0]);
		assertEquals(20, game.get("monsterHp"));
	}

	@Test
	public void damageNeverFallsBelowTheMinimums() throws Exception {
		int slot = enemyInDungeon();
		Actor hero = game.actor(0), enemy = game.actor(slot);
		int[] stats = game.stats();
		// Stops the enemy's own walking, then places it two half cells left of the hero, so that
		// contact rather than a key starts the battle.
		enemy.data[1] = -4;
		Thread.sleep(150);
		enemy.setTile(hero.tileX - 2, hero.tileY);
		assertTrue("the enemy walks into the hero", game.canvas.canMoveTo(slot, hero.tileX - 1, hero.tileY));
		game.waitFor("the battle", () -> game.get("currentScene") == 4 && game.get("battleState") == 1);
		// With these two stats both sides' damage drops to its floor, so the results are 20 - 2 =
		// 18 for the enemy and 22 - 1 = 21 for the hero.
		stats[5] = 0;
		stats[6] = 100;
		// The thunder's first frame paints, on whichever thread paints it.
		game.canvas.keyPressed(Game.NUM5);
		game.waitFor("the first frame", () -> game.get("battleState") == 2);
		game.paint();
		game.canvas.keyReleased(Game.NUM5);
		waitForOptions();
		assertEquals("at least 2", 18, game.get("monsterHp"));
		assertEquals("at least 1", 21, stats[1]);
	}

	@Test
	public void fleeingWorksOneTimeInFourButNeverFromABoss() throws Exception {
		int slot = enemyInDungeon();
		// The enemies stand still, so that only the flight asks the stubbed dice.
		for (Actor actor : (Actor[]) game.value("actors")) {
			actor.data[1] = actor.data[0] == 2 ? -4 : actor.data[1];
		}
		// With this stub nextInt always returns 0, so an ordinary flight succeeds.
		game.set("random", new Random() {
			@Override
			public int nextInt() {
				return 0;
			}
		});
		int[] stats = game.stats();
		game.fight(slot);
		for (int i = 0; i < 3; i++) {
			game.press(Game.RIGHT);
		}
		game.press(Game.NUM5);
		game.waitFor("the world", () -> game.get("currentScene") == 7);
		assertNotEquals("still there", -1, game.actor(slot).heading);

		game.fight(slot);
		// Row 3 marks the boss, so the same flight now fails into battleState 8. The boss then
		// strikes for 30 - 13 = 17, leaving 22 - 17 = 5.
		game.set("monsterRow", 3);
		for (int i = 0; i < 3; i++) {
			game.press(Game.RIGHT);
		}
		game.press(Game.NUM5);
		assertEquals("逃跑不成功！", 8, game.get("battleState"));
		game.paint();
		game.press(Game.NUM5);
		waitForOptions();
		assertEquals(4, game.get("currentScene"));
		assertEquals("boss 101 strikes 30 - 13", 5, stats[1]);
	}

	@Test
	public void losingClearsTheGameBackToTheTitle() throws Exception {
		int slot = enemyInDungeon();
		// With one life point the enemy's first reply ends the game, and the loss resets stats and
		// bag to zeros before the title.
		game.stats()[1] = 1;
		game.fight(slot);
		game.press(Game.NUM5);
		game.waitFor("游戏失败", () -> game.get("battleState") == 7);
		game.paint();
		game.press(Game.NUM5);
		game.waitFor("the title", () -> game.get("currentScene") == 2);
		assertArrayEquals(new int[15], game.stats());
		assertArrayEquals(new byte[10], game.bag());
	}

	/** Talks to the boss above the hero and beats it with one thunder. */
	private void beatBoss() throws Exception {
		// Pages through the boss's words until its battle opens, then picks the first option,
		// thunder.
		do {
			game.press(Game.NUM5);
		} while (game.get("currentScene") != 4);
		waitForOptions();
		game.paint();
		game.press(Game.NUM5);
	}

	@Test
	public void threeBossesLeadToTheVictory() throws Exception {
		// Cell (7, 20) is half cell (14, 40), one cell below boss 101 at (14, 38); the story is at
		// step 1.
		game = Game.continueAt(2, 7, 20, 1, STRONG);
		Actor hero = game.actor(0);
		beatBoss();
		game.waitFor("the win", () -> game.get("battleState") == 6);
		assertEquals("step 2", 2, game.get("storyStep"));
		game.press(Game.NUM5);
		game.waitFor("the world", () -> game.get("currentScene") == 7);
		assertNotEquals("the hero is still there", -1, hero.heading);
		assertEquals("101 is gone", -1, game.canvas.findActorAt(0, 14, 38));
		// Stopped before the next continueAt starts a new MIDlet, so the old game thread cannot
		// touch it.
		game.stop();

		game = Game.continueAt(6, 20, 10, 2, STRONG);
		assertNotEquals("102 stands", -1, game.canvas.findActorAt(0, 40, 18));
		beatBoss();
		game.waitFor("the win", () -> game.get("battleState") == 6);
		assertEquals("step 3", 3, game.get("storyStep"));
		game.stop();

		game = Game.continueAt(11, 2, 9, 3, STRONG);
		beatBoss();
		game.waitFor("恭喜您通关", () -> game.get("currentScene") == 6);
		game.paint();
		game.press(Game.NUM5);
		game.waitFor("the title", () -> game.get("currentScene") == 2);
	}

	@Test
	public void experienceRaisesSeveralLevelsAtOnce() throws Exception {
		game = Game.title();
		int[] stats = game.stats();
		System.arraycopy(new int[] { 1, 3, 22, 2, 15, 15, 11, 0, 14 }, 0, stats, 0, 9);
		// 45 experience crosses more than one level at once: index 0 goes from 1 to 3, and every
		// other listed stat grows with it.
		game.canvas.gainExp(45);
		assertArrayEquals(new int[] { 3, 32, 32, 25, 25, 18, 13, 1, 63 }, Arrays.copyOf(stats, 9));
	}
}
