import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The end of a game and the final scenes, from games saved with the pile empty. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest extends GameDriver {

	@BeforeClass
	public static void start() {
		startGame(0);
	}

	/** The player leads the trump ace, the phone cannot cover it and takes it: the player is out of cards. */
	static TrickAi win(int level) {
		TrickAi game = continueFrom(deal(35, HAND, 0, PHONE), 0, HAND, PHONE);
		BD.cfg[2] = (byte) level;
		waitFor("the attack", () -> GameScreen2.mode == 1 && selectedCard() == 35);
		press(SELECT);
		waitFor("I take", () -> GameScreen2.message == GameScreen2.takeText);
		pause(300);
		press(SOFT_LEFT);
		waitFor("the win", () -> GameScreen2.overlayData == GameScreen2.winData);
		assertEquals(7, game.phase);
		return game;
	}

	/** The phone leads its last card, the trump ace, and the player takes it. */
	static TrickAi loss(int level) {
		TrickAi game = continueFrom(deal(35, PHONE, 0, HAND, 10, HAND), 0, PHONE, HAND);
		BD.cfg[2] = (byte) level;
		waitFor("the phone's attack", () -> game.slots[0] == 35 && game.phase == 3 && game.boardSettled);
		press(SOFT_LEFT);
		waitFor("the loss", () -> GameScreen2.overlayData == GameScreen2.loseData);
		assertEquals(8, game.phase);
		return game;
	}

	static void nextGameAfter(TrickAi ended, int level) {
		press(SOFT_LEFT);
		waitFor("the next game", () -> GameScreen2.gameLogic != null && GameScreen2.gameLogic != ended
				&& GameScreen2.gameLogic.seatCount == 2);
		assertEquals("the new deal offers no move of the last game", 0, GameScreen2.mode);
		assertEquals(level, BD.cfg[2]);
		assertFalse("the save game is deleted", RecordStoreUtil.hasRecords("BD.SAVEGAME"));
		assertEquals(level, RecordStoreUtil.readBytes("BD.CONFIG")[2]);
	}

	@Test
	public void job08GameEndsWonLostOrDrawnAndMovesTheLevel() {
		nextGameAfter(win(2), 3);
		nextGameAfter(loss(3), 2);
		// the player leads the six of clubs, the phone covers it with its last card: both are out
		TrickAi game = continueFrom(deal(0, HAND, 1, PHONE), 0, HAND, PHONE);
		waitFor("the attack", () -> GameScreen2.mode == 1 && selectedCard() == 0);
		press(SELECT);
		waitFor("Beaten", () -> GameScreen2.discarding);
		press(SOFT_LEFT);
		waitFor("the draw", () -> GameScreen2.overlayData == GameScreen2.drawData);
		assertEquals(9, game.phase);
		nextGameAfter(game, 2);
	}

	@Test
	public void job09WinningPastTheLastLevelShowsCreditsAndLosingBelowTheFirstShowsGameOver() {
		TrickAi won = win(4);
		press(SOFT_LEFT);
		waitFor("the credits", () -> GameScreen2.gameLogic == null && MainMenu.menuItemSlide != null && GameScreen.sceneState == 0);
		assertEquals("continue starts at the first level", 0, BD.cfg[2]);
		pause(500);
		press(SELECT);
		assertFalse("the credits wait for a soft key", menuReady());
		press(SOFT_LEFT);
		waitFor("the main menu", GameDriver::menuReady);

		TrickAi lost = loss(0);
		assertNotSame(won, lost);
		press(SOFT_LEFT);
		waitFor("the curtain", () -> GameScreen2.gameLogic == null && MainMenu.menuItemSlide != null && GameScreen.sceneState == 0);
		assertEquals(0, BD.cfg[2]);
		pause(1500);
		press(SOFT_LEFT);
		assertFalse("the game over text waits for select", menuReady());
		press(SELECT);
		waitFor("the main menu", GameDriver::menuReady);
	}
}
