/*
 * Sets up the application: loads a settings record from the "BD.CONFIG" store, or uses five zero
 * bytes, then creates the display and the GameScreen and runs the GameScreen on its own thread.
 * startApp starts that thread only while midletState is 0, so a resume after pauseApp (state 2)
 * does not start it twice. destroyApp writes cfg back to the store.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BD extends MIDlet {
	public static BD midlet;
	public static byte[] cfg;
	public static GameScreen main = null;
	public static int midletState;
	public static Display display;
	private static Thread gameThread;
	public static boolean canvasHidden;

	public BD() {
		cfg = null;
		if (RecordStoreUtil.hasRecords("BD.CONFIG")) {
			cfg = RecordStoreUtil.readBytes("BD.CONFIG");
			// A stored record shorter than five bytes is replaced by the zero defaults, so later
			// code can index cfg[0] to cfg[4] without a length check.
			if (cfg.length < 5) {
				cfg = null;
			}
		}

		if (cfg == null) {
			cfg = new byte[5];
			cfg[0] = 0;
			cfg[1] = 0;
			cfg[2] = 0;
			cfg[3] = 0;
			cfg[4] = 0;
		}

		midlet = this;
		display = Display.getDisplay(this);
		main = new GameScreen();
		gameThread = new Thread(main);
	}

    public void startApp() {
		display.setCurrent(main);

		if (midletState == 0) {
			gameThread.start();
		}
		midletState = 1;
		canvasHidden = false;
	}

    public void pauseApp() {
		midletState = 2;
		canvasHidden = true;
	}

    public void destroyApp(boolean unconditional) {
		gameThread = null;
		main = null;
		display = null;
		midletState = 0;
		RecordStoreUtil.saveBytes("BD.CONFIG", cfg);
		notifyDestroyed();
		cfg = null;
	}
}
