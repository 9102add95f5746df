package angel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone (or MicroEmulator) starts: it shows the one GameCanvas.
public class Angel extends MIDlet {

	private static Angel instance;

	private GameCanvas canvas;

	public Angel() {
		instance = this;
	}

	public static Angel getInstance() {
		return instance;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	// Ends the game thread and the MIDlet.
	public void quit() {
		canvas.gameThread = null;
		notifyDestroyed();
	}
}
