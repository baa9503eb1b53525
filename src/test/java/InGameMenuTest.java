/*
 * Takes one game through each in-game menu item in turn: toggling sound, resuming, saying No and
 * then Yes to a restart, returning to the main menu, continuing the saved game and exiting. The
 * MIDlet is started inside the test method itself, and the checks at the end read the static state
 * the ended app leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu on the right soft key; its last item ends the app. */
public class InGameMenuTest extends GameDriver {

	@Test
	public void job10InGameMenuResumesRestartsTogglesSoundLeavesAndExits() {
		startGame(0);
		BD.cfg[4] = 0;
		TrickAi game = seededGame();
		// The seeded deal's suits, kept so that the restart can be shown to reshuffle.
		int[] deck = game.suits.clone();

		openGameMenu();
		chooseGameMenuItem(2);
		assertEquals("sound toggled", 1, BD.cfg[0]);
		// Item 2 now carries the second label of titleItemsAlt.
		assertSame(GameScreen2.titleItemsAlt[1], GameScreen2.titleItems[2]);
		// Two presses of UP from item 2 reach item 0, which resumes the game.
		press(UP);
		press(UP);
		press(SELECT);
		int selected = selectedCard();
		press(RIGHT);
		assertNotEquals("resumed: the table takes keys again", selected, selectedCard());

		openGameMenu();
		chooseGameMenuItem(1);
		pause(400);
		press(SELECT);
		pause(400);
		assertEquals("No keeps the game", 2, game.phase);
		// restart while the card just played is still flying to the table
		GameScreen.instance.keyPressed(SELECT);
		waitFor("the card to fly", () -> GameScreen2.busy);
		GameScreen.instance.keyReleased(SELECT);
		pause(60);
		press(SOFT_RIGHT);
		pause(300);
		chooseGameMenuItem(1);
		pause(400);
		press(DOWN);
		press(SELECT);
		// The restart reuses the same TrickAi: 6 cards in each hand and 24 in the pile make up all
		// 36.
		waitFor("a new deal", () -> game.phase == 2 && game.countInLocation(HAND) == 6 && game.countInLocation(PHONE) == 6);
		assertSame(game, GameScreen2.gameLogic);
		assertTrue("reshuffled", !java.util.Arrays.equals(deck, game.suits));
		assertEquals("no card of the old game on the table", 24, game.countInLocation(PILE));

		toMainMenu();
		assertTrue("the game saved at its first attack can be continued", MainMenu.menuItemEnabled[0]);
		chooseMenuItem(0);
		waitFor("the table", () -> GameScreen2.gameLogic != null);
		openGameMenu();
		// Item 4 asks first, and DOWN picks Yes.
		chooseGameMenuItem(4);
		pause(400);
		press(DOWN);
		press(SELECT);
		waitFor("the app to end", () -> BD.main == null);
		assertEquals(0, BD.midletState);
		assertNull(GameScreen.music);
	}
}
