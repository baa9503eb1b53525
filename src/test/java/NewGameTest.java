/*
 * Drives new games, the first moves of a deal and Continue through the menus, in name order on one
 * MIDlet started with sound off. job03 leaves a saved game behind, and the later tests start over
 * through seededGame, which first goes back to the main menu whenever a game is on the table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New games from the main menu, the first attack of a dealt game and Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest extends GameDriver {

	@BeforeClass
	public static void start() {
		startGame(0);
	}

	@Test
	public void job03NewGameConfirmsOverASaveAsksTheTypeAndStartsAtLevelZero() {
		// A nonzero level, which a new game must reset to 0.
		BD.cfg[2] = 3;
		// Type 1 is the game with transfers, and the choice is kept in cfg[3] and in BD.CONFIG.
		newGame(1);
		assertEquals(0, BD.cfg[2]);
		assertEquals(1, BD.cfg[3]);
		assertEquals(1, GameScreen2.gameLogic.mode);
		assertEquals(1, RecordStoreUtil.readBytes("BD.CONFIG")[3]);
		// The game saves at its first attack, so Continue is enabled once the menu is back.
		waitFor("the save at the first attack", () -> RecordStoreUtil.hasRecords("BD.SAVEGAME"));
		toMainMenu();
		assertTrue(MainMenu.menuItemEnabled[0]);
		// With a save present, New game asks first, and SELECT on the default answer is No.
		chooseMenuItem(1);
		press(SELECT);
		waitFor("the main menu after No", GameDriver::menuReady);
		chooseMenuItem(1);
		// DOWN and SELECT answer Yes, and then UP picks type 0.
		press(DOWN);
		press(SELECT);
		pause(400);
		press(UP);
		press(SELECT);
		waitFor("the deal", () -> GameScreen2.gameLogic != null && GameScreen2.gameLogic.seatCount == 2);
		assertEquals(0, BD.cfg[3]);
		assertEquals(0, GameScreen2.gameLogic.mode);
		assertEquals(0, RecordStoreUtil.readBytes("BD.CONFIG")[3]);
	}

	@Test
	public void job04DealThenAttackWithTheLeadRankAndEndItWithTheLeftSoftKey() {
		TrickAi game = seededGame();
		assertEquals(6, game.countInLocation(HAND));
		assertEquals(6, game.countInLocation(PHONE));
		assertEquals("the last pile card names the trump", game.suits[35], game.trumpSuit);
		assertEquals(PILE, game.locations[35]);
		assertEquals(35, GameScreen2.trumpIndex);
		// Finds the lowest trump held by either seat (locations 0 and 1), because its holder
		// leads. With seed 1 that holder is the player.
		int lowest = -1;
		for (int card = 0; card < 36; card++) {
			if (game.locations[card] < 2 && game.suits[card] == game.trumpSuit && (lowest == -1 || game.ranks[card] < game.ranks[lowest])) {
				lowest = card;
			}
		}
		assertEquals("the lowest trump attacks", game.locations[lowest], game.lastSeat);
		assertEquals(HAND, game.lastSeat);

		int first = selectedCard();
		// Rank 2 is an eight, the lowest card that is not a trump in this hand.
		assertEquals("the lowest card that is not a trump is preselected", 2, game.ranks[first]);
		press(RIGHT);
		assertNotEquals(first, selectedCard());
		press(LEFT);
		assertEquals(first, selectedCard());
		press(SELECT);
		waitFor("the attack on the table", () -> game.slots[0] == first);
		waitSettled();
		assertTrue("the flight from the hand owes no pause", GameScreen2.pauseTicks >= 0);
		// While the player is adding, only hand cards of the lead rank stay enabled.
		for (int i = 0; i < GameScreen2.slotCount; i++) {
			int card = GameScreen2.slotCards[i];
			assertEquals("only the lead rank may follow", game.ranks[card] == 2, GameScreen2.slotEnabled[card]);
		}
		assertEquals(2, game.ranks[selectedCard()]);
		// The left soft key ends the attack at one card, so the phone must act on that card alone
		// and slot 2 stays empty.
		press(SOFT_LEFT);
		waitFor("the phone to cover or take", () -> game.slots[1] != -1 || GameScreen2.message == GameScreen2.takeText);
		assertEquals("one card attacked", -1, game.slots[2]);
	}

	@Test
	public void job11ContinueLoadsTheGameSavedAtTheStartOfTheAttack() {
		TrickAi game = seededGame();
		waitFor("the save", () -> RecordStoreUtil.hasRecords("BD.SAVEGAME"));
		// Copied before leaving, because the loaded game is a new TrickAi that has to match them.
		int[] suits = game.suits.clone(), ranks = game.ranks.clone(), locations = game.locations.clone();
		toMainMenu();
		chooseMenuItem(0);
		waitFor("the saved game", () -> GameScreen2.gameLogic != null && GameScreen2.gameLogic.phase == 2);
		TrickAi loaded = GameScreen2.gameLogic;
		assertArrayEquals(suits, loaded.suits);
		assertArrayEquals(ranks, loaded.ranks);
		assertArrayEquals(locations, loaded.locations);
		assertEquals(HAND, loaded.lastSeat);
		// Six cards in the hand give six selection slots.
		assertEquals(6, GameScreen2.slotCount);
	}
}
