/*
 * Runs the game's top-level loop on the thread BD creates. Each pass builds a main menu and reads
 * its choice. Choices 0 and 1 build and run game sessions again and again until a session returns
 * false or an exit is requested, and choice 6 ends the outer loop. Afterwards it releases the
 * font, the background and the music thread and asks the MIDlet to destroy itself.
 */
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {

	public static GameScreen instance;
	public static Image background;
	public static BitmapFont font;
	public static boolean exitRequested;
	public static int sceneState;
	public static MidiPlayer music;

	public GameScreen() {
		instance = this;
		initGraphics();
		background = loadImage("/back.png");
		font = new BitmapFont("sfont");
		music = new MidiPlayer();
		music.start();
		sceneState = 0;
	}
	
	private static void releaseResources() {
		background = null;
		font.release();
		font = null;
		music.requestStop();
		music = null;
	}

	/**
	 * Places the label on the bottom text line, either left-aligned at x 2 or right-aligned to end
	 * at x 174; a 40-pixel label goes at x 134.
	 */
	public final void drawSoftLabel(int[] s, boolean right, int frame) {

		int x = right == false ? 2 : 174 - font.widthOf(s);
		int y = 204 - font.lineHeight - 2;
		font.drawSprite(super.graphics, x, y, frame % 2, s);
	}

	/**
	 * Choice 1 clears cfg[2] before play starts, and the session's second argument is 1 whenever
	 * cfg[3] is nonzero. Any Throwable ends the thread quietly, without calling destroyApp.
	 */
	public final void run() {
		try {
			exitRequested = false;
			do {
				new MainMenu();

				int menuResult = MainMenu.runMainMenu();

				MainMenu.releaseResources();
				System.gc();

				if ((menuResult == 0) || (menuResult == 1)) {
					boolean retval;
					if (menuResult == 1)
						BD.cfg[2] = 0;
					do {
						new GameScreen2();
						retval = GameScreen2.runGame(
								menuResult, BD.cfg[3] == 0 ? 0 : 1, 2);
						GameScreen2.release();
						System.gc();
					} while ((!exitRequested) && (retval));
				}
				else if (menuResult == 6)
					exitRequested = true;
			} while (!exitRequested);

			releaseResources();
			BD.midlet.destroyApp(false);
			return;
		} catch (Throwable t) {
		}
		return;
	}
	
}
