package angel;

import org.junit.After;

/** A test that plays one game at a time and ends it afterwards. */
public abstract class GameTest {

	Game game;

	@After
	public void stop() throws Exception {
		if (game != null) {
			game.stop();
		}
	}
}
