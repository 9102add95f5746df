/*
 * Calls each image loader of GameCanvas by reflection while standard output and error are
 * captured, and fails if any printed line mentions ImageErr or Scene.
 */
package angel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class ImagesTest extends GameTest {

	@Test
	public void everyLoaderFindsAllItsImages() throws Exception {
		game = Game.title();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out, err = System.err;
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			for (int scene : new int[] { 1, 2, 4, 7 }) {
				call("loadImages", scene);
			}
			for (String loader : new String[] { "loadSceneA", "loadSceneB", "loadSceneC", "loadSceneD", "loadSceneE",
					"loadScene2Images", "loadScene18Images" }) {
				call(loader);
				call("releaseImages");
			}
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String log = printed.toString("UTF-8");
		// The pattern deletes every line that lacks ImageErr and Scene, so any such line left over
		// breaks the equality.
		assertEquals("", log.replaceAll("(?m)^(?!.*(ImageErr|Scene)).*\\R?", ""));
	}

	private void call(String name, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// Every argument passed is an int, so each parameter type is int.class.
			types[i] = int.class;
		}
		Method method = GameCanvas.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(game.canvas, args);
	}
}
