import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts BD in this JVM through MicroEmulator's Headless, as the host starts it, with the device
 * profile from stubs/ and the MIDlet's own manifest as its properties; then presses keys with the
 * codes BaseCanvas reads and waits on the game's own state. One MIDlet per JVM: surefire forks a
 * JVM for each test class, and the tests of a class share its game.
 */
public abstract class GameDriver {
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;
	/** Card i of a written save is suit i / 9 and rank i % 9; card 35, the last pile card, names the trump suit 3. */
	static final int HAND = 0, PHONE = 1, PILE = 4, DISCARD = 6, TRUMP = 3;

	/** Starts the MIDlet, answers the sound question with No (0) or Yes (1) and sets the fast speed. */
	static void startGame(int sound) {
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF",
				"--device", "org/microemu/device/default/bd.xml", "BD"});
		waitFor("the sound question", () -> MainMenu.splashShown);
		pause(600);
		if (sound == 1) {
			press(DOWN);
		}
		press(SELECT);
		waitFor("the main menu", GameDriver::menuReady);
		BD.cfg[4] = 2;
	}

	/** True once the main menu has slid in and takes keys. */
	static boolean menuReady() {
		return GameScreen2.gameLogic == null && MainMenu.menuItemSlide != null && MainMenu.selectedIndex != -1
				&& MainMenu.logoY == 4 && MainMenu.logoVelocity == 0 && MainMenu.menuItemSlide[6] <= 0 && MainMenu.menuItemSlide[0] < 0;
	}

	/** Moves to a main menu item with down and selects it; returns once the menu has slid out. */
	static void chooseMenuItem(int item) {
		waitFor("the main menu", GameDriver::menuReady);
		// the menu acts on a change of keys, so it must see the keys up once after a screen returns
		pause(200);
		while (MainMenu.selectedIndex != item) {
			press(DOWN);
		}
		press(SELECT);
		waitFor("the menu to slide out", () -> MainMenu.selectedIndex == -1 || MainMenu.menuItemSlide == null);
		waitFor("the next screen", () -> MainMenu.selectedIndex != -1 || MainMenu.menuItemSlide == null);
		pause(400);
	}

	/** From the main menu: New game, Yes over a saved game, then the game type (0 simple, 1 with transfers). */
	static void newGame(int gameType) {
		boolean saved = MainMenu.hasSavedGame;
		chooseMenuItem(1);
		if (saved) {
			press(DOWN);
			press(SELECT);
			pause(400);
		}
		press(gameType == 1 ? DOWN : UP);
		press(SELECT);
		waitFor("the deal", () -> GameScreen2.gameLogic != null && GameScreen2.gameLogic.seatCount == 2);
	}

	/** A new simple game whose deal, with this seed, gives the player the lowest trump, the eight of suit 1. */
	static TrickAi seededGame() {
		if (GameScreen2.gameLogic != null) {
			toMainMenu();
		}
		GameScreen.instance.random = new Random(1);
		newGame(0);
		TrickAi game = GameScreen2.gameLogic;
		waitFor("the deal", () -> game.phase == 2 && game.boardSettled && GameScreen2.mode == 1 && selectedCard() != -1);
		return game;
	}

	/** From the table: the in-game menu's Main menu item. */
	static void toMainMenu() {
		openGameMenu();
		chooseGameMenuItem(3);
		waitFor("the main menu", GameDriver::menuReady);
	}

	/** Closes a message that waits for the left soft key, or a finished game, so that the in-game menu opens. */
	static void clearTable() {
		while (GameScreen2.discarding || GameScreen2.message == GameScreen2.takeText || GameScreen2.gameLogic.phase >= 7) {
			press(SOFT_LEFT);
			waitFor("the table", () -> GameScreen2.gameLogic != null);
		}
	}

	static void openGameMenu() {
		clearTable();
		pause(300);
		press(SOFT_RIGHT);
		pause(400);
	}

	static void chooseGameMenuItem(int item) {
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(SELECT);
	}

	/**
	 * Puts a saved game in place and loads it with Continue, as a player who left the game at the
	 * start of an attack: where[i] is the location of card i, the table is empty.
	 */
	static TrickAi continueFrom(int[] where, int mode, int attacker, int defender) {
		if (GameScreen2.gameLogic == null) {
			newGame(0);
		}
		openGameMenu();
		writeSave(where, mode, attacker, defender);
		chooseGameMenuItem(3);
		chooseMenuItem(0);
		waitFor("the saved game", () -> GameScreen2.gameLogic != null && GameScreen2.gameLogic.trumpSuit == TRUMP
				&& isSavedDeck(GameScreen2.gameLogic));
		return GameScreen2.gameLogic;
	}

	static boolean isSavedDeck(TrickAi game) {
		for (int i = 0; i < 36; i++) {
			if (game.suits[i] != i / 9 || game.ranks[i] != i % 9) {
				return false;
			}
		}
		return true;
	}

	/** Locations for a save: every card in the discard but the ones named, given as card, place pairs. */
	static int[] deal(int... cardAndPlace) {
		int[] where = new int[36];
		java.util.Arrays.fill(where, DISCARD);
		for (int i = 0; i < cardAndPlace.length; i += 2) {
			where[cardAndPlace[i]] = cardAndPlace[i + 1];
		}
		return where;
	}

	/** Writes BD.SAVEGAME in the layout TrickAi saves and loads. */
	static void writeSave(int[] where, int mode, int attacker, int defender) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		try {
			for (int i = 0; i < 36; i++) {
				out.writeInt(i / 9);
				out.writeInt(i % 9);
				out.writeInt(where[i]);
			}
			out.writeInt(TRUMP);
			out.writeInt(mode);
			out.writeInt(2);
			out.writeInt(attacker);
			out.writeInt(attacker);
			out.writeInt(defender);
			for (int i = 0; i < 12; i++) {
				out.writeInt(-1);
			}
			out.writeInt(2);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		RecordStoreUtil.saveToStore("BD.SAVEGAME", bo);
	}

	/** The card the player's selection frame is on, or -1. */
	static int selectedCard() {
		int slot = GameScreen2.selectedSlot;
		return slot == -1 ? -1 : GameScreen2.slotCards[slot];
	}

	/** Waits until the table has settled and the logic takes its next step. */
	static void waitSettled() {
		waitFor("the table to settle", () -> !GameScreen2.busy && GameScreen2.gameLogic.boardSettled);
		pause(200);
	}

	static void press(int keyCode) {
		GameScreen.instance.keyPressed(keyCode);
		pause(150);
		GameScreen.instance.keyReleased(keyCode);
		pause(150);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
