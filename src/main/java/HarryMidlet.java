/*
 * Starts the game on the first startApp only: it loads the sounds and builds the Engine, which
 * reads the level. It then shows the Engine, runs its loop on a thread of its own and plays sound
 * 5. A failed level read aborts startup.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class HarryMidlet extends MIDlet {
	public static HarryMidlet instance;
	
	protected void startApp() throws MIDletStateChangeException {
		// a resumed MIDlet keeps its game
		if (instance != null) return;
		instance = this;
		SoundPlayer.loadAll();
		Engine engine;
		try {
			engine = new Engine();
		} catch (IOException exception) {
			throw new MIDletStateChangeException(exception.toString());
		}
		Display.getDisplay(this).setCurrent(engine);
		new Thread(engine).start();
		SoundPlayer.play(5);
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
	}
}
