package angel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Angel MIDlet in MicroEmulator's Headless host and presses keys on its canvas the way
 * the device does. Game state is read through reflection.
 */
public class Game {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
	static final int NUM1 = 49, NUM3 = 51, NUM5 = 53, NUM7 = 55, NUM9 = 57;

	final Angel midlet;
	final GameCanvas canvas;

	private Game(Angel midlet, GameCanvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	static Game start() throws Exception {
		Angel before = Angel.getInstance();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "angel.Angel" });
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Angel now = Angel.getInstance();
			if (now != null && now != before && MIDletBridge.getCurrentMIDlet() == now
					&& Display.getDisplay(now).getCurrent() instanceof GameCanvas) {
				return new Game(now, (GameCanvas) Display.getDisplay(now).getCurrent());
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the MIDlet did not start");
	}

	/** Starts the game and waits for the title menu. */
	static Game title() throws Exception {
		Game game = start();
		game.waitFor("title menu", () -> game.get("currentScene") == 2 && game.get("screenState") == 1);
		return game;
	}

	/** Starts a new game from the title and skips the intro into the world on map 15. */
	static Game world() throws Exception {
		Game game = title();
		game.press(NUM5);
		game.press(NUM5);
		game.waitFor("the world", () -> game.get("currentScene") == 7 && game.get("currentMap") == 15);
		return game;
	}

	/**
	 * Writes a save record in saveGame's layout, then 进度 on the title loads it: the hero on the
	 * map at the cell, facing up, at the story step, with the given stats and an empty bag.
	 */
	static Game continueAt(int map, int x, int y, int step, int... stats) throws Exception {
		Game game = title();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int stat : stats) {
			out.writeInt(stat);
		}
		out.write(new byte[10]);
		out.writeInt(x);
		out.writeInt(y);
		out.write(new byte[] { 6, 0, (byte) map, (byte) step });
		RecordStore store = RecordStore.openRecordStore("is.dat", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		game.press(RIGHT);
		game.press(NUM5);
		Actor hero = game.actor(0);
		game.waitFor("map " + map, () -> game.get("currentScene") == 7 && game.get("currentMap") == map
				&& hero.tileX == x * 2 && hero.tileY == y * 2);
		return game;
	}

	/** From the start of a new game, walks into the merchant's house (map 16). */
	void enterHouse() throws Exception {
		Actor hero = actor(0);
		hold(NUM9, () -> hero.tileX >= 16);
		hold(UP, () -> get("nextMap") == 16);
		waitFor("the house", () -> get("currentMap") == 16 && hero.tileX == 6 && hero.tileY == 10);
	}

	/** From the start of a new game, walks out of the town into dungeon 2 (west), 6 (east) or 11 (south). */
	void walkTo(int map) throws Exception {
		Actor hero = actor(0);
		if (map == 11) {
			hold(DOWN, () -> get("nextMap") == 11);
		} else {
			hold(DOWN, () -> hero.tileY == 8);
			hold(map == 2 ? LEFT : RIGHT, () -> get("nextMap") == map);
		}
		waitFor("map " + map, () -> get("currentMap") == map && hero.heading != -1);
	}

	/** Stops the enemy in the given slot just left of the hero and walks into it. */
	void fight(int slot) throws Exception {
		Actor hero = actor(0), enemy = actor(slot);
		enemy.data[1] = -4;
		Thread.sleep(150);
		enemy.setTile(hero.tileX - 2, hero.tileY);
		hold(LEFT, () -> get("currentScene") == 4);
		waitFor("the options", () -> get("battleState") == 1);
	}

	boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	/** Ends the MIDlet and waits for its game thread, so that it can't touch the next game. */
	void stop() throws Exception {
		Thread thread = (Thread) value("gameThread");
		if (running()) {
			midlet.quit();
		}
		if (thread != null) {
			thread.join(5000);
		}
	}

	/** Presses and releases a key, leaving the game thread a few ticks for each. */
	void press(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(150);
		canvas.keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Paints the screen shown now into an image; an exception in paint fails the test. */
	Image paint() {
		Image image = Image.createImage(128, 141);
		canvas.paint(image.getGraphics());
		return image;
	}

	/** Holds a key down until the check holds, then lets it go. */
	void hold(int keyCode, Check check) throws Exception {
		canvas.keyPressed(keyCode);
		try {
			waitFor("the key's effect", check);
		} finally {
			canvas.keyReleased(keyCode);
		}
	}

	void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	interface Check {
		boolean holds() throws Exception;
	}

	Object value(String name) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	int[] stats() throws Exception {
		return (int[]) value("playerStats");
	}

	byte[] bag() throws Exception {
		return (byte[]) value("itemSlots");
	}

	Actor actor(int slot) throws Exception {
		return ((Actor[]) value("actors"))[slot];
	}

	int get(String name) throws Exception {
		return ((Number) value(name)).intValue();
	}

	void set(String name, Object v) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(canvas, v);
	}
}
