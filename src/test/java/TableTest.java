/*
 * Plays tricks with real key presses. Each test writes its own save at the start of an attack and
 * loads it with Continue, so no test depends on the table another test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tricks at the table, each from a game saved at the start of an attack and loaded with Continue.
 * Card c is suit c / 9, rank c % 9 (0 is a six, 8 an ace); suit 3 is trumps.
 */
public class TableTest extends GameDriver {

	@BeforeClass
	public static void start() {
		startGame(0);
	}

	@Test
	public void job05DefendCoversWithTheCheapestCardThenTakesWhatThePhoneThrowsIn() {
		// The phone leads the six 0. The player's seven 1 is the cheapest cover, cheaper than the
		// nine 3. The phone can then throw in only its seven 10, which matches a rank on the
		// table. The player holds nothing of suit 1 and no trump, so the seven cannot be covered.
		TrickAi game = continueFrom(deal(0, PHONE, 10, PHONE, 4, PHONE, 1, HAND, 3, HAND, 22, HAND, 30, PILE, 31, PILE, 35, PILE), 0,
				PHONE, HAND);
		waitFor("the phone's attack", () -> game.slots[0] == 0 && game.phase == 3 && game.boardSettled && selectedCard() != -1);
		assertEquals("the cheapest cover is preselected", 1, selectedCard());
		press(SELECT);
		waitFor("the phone to throw in a seven", () -> game.slots[1] == 1 && game.slots[2] == 10);
		waitSettled();
		assertEquals("nothing covers it", -1, selectedCard());
		press(SOFT_LEFT);
		waitFor("the cards in the hand", () -> game.locations[0] == HAND && game.locations[1] == HAND && game.locations[10] == HAND);
		assertTrue("the phone said it has nothing to add", GameScreen2.message == GameScreen2.nothingToAddText || game.phase == 1);
		// Card 4, a ten, matches no rank on the table, so it stays with the phone.
		assertEquals(PHONE, game.locations[4]);
	}

	@Test
	public void job06TransferPassesTheAttackOnWithACardOfTheLeadRank() {
		// In game type 1 the trump six 27 can either cover the six 0 or pass the attack on.
		// cardStates holds 2 for cover and 3 for transfer, and UP and DOWN switch between them.
		TrickAi game = continueFrom(deal(0, PHONE, 4, PHONE, 13, PHONE, 27, HAND, 1, HAND, 22, HAND, 30, PILE, 35, PILE), 1, PHONE, HAND);
		waitFor("the phone's attack", () -> game.slots[0] == 0 && game.phase == 3 && game.boardSettled && selectedCard() != -1);
		assertEquals(1, selectedCard());
		press(RIGHT);
		assertEquals("the trump six can cover or transfer", 27, selectedCard());
		assertEquals(3, GameScreen2.cardStates[27]);
		press(UP);
		assertEquals("cover chosen", 2, GameScreen2.cardStates[27]);
		press(DOWN);
		assertEquals("transfer chosen", 3, GameScreen2.cardStates[27]);
		press(SELECT);
		waitFor("the transfer", () -> game.slots[2] == 27);
		assertEquals(HAND, game.lastSeat);
		assertEquals(PHONE, game.nextSeat);
		// The phone holds no trump, so it cannot cover the passed trump six and has to take.
		waitFor("the phone to give up", () -> GameScreen2.message == GameScreen2.takeText);
		pause(300);
		press(SOFT_LEFT);
		waitFor("the phone to take", () -> game.locations[0] == PHONE && game.locations[27] == PHONE);
	}

	@Test
	public void job07BeatenTrickGoesToTheDiscardAndTheAttackerDrawsFirst() {
		// Nine cards are in the pile. After the cover, the player has 1 card and the phone 2. The
		// player draws 5 to reach six and the phone draws the other 4.
		TrickAi game = continueFrom(deal(0, HAND, 22, HAND, 1, PHONE, 4, PHONE, 13, PHONE, 27, PILE, 28, PILE, 29, PILE, 30, PILE, 31, PILE,
				32, PILE, 33, PILE, 34, PILE, 35, PILE), 0, HAND, PHONE);
		waitFor("the attack", () -> GameScreen2.mode == 1 && selectedCard() == 0);
		press(SELECT);
		waitFor("the Beaten message", () -> GameScreen2.discarding);
		assertEquals("the attack and its cover", 2, GameScreen2.discardCount);
		press(SOFT_LEFT);
		// A one-element array, because the lambda can only capture an effectively final variable.
		// It records the player's count at the moment the phone first goes past 2 cards.
		int[] handWhenPhoneDrew = {-1};
		waitFor("the phone to draw", () -> {
			if (game.countInLocation(PHONE) > 2) {
				handWhenPhoneDrew[0] = game.countInLocation(HAND);
				return true;
			}
			return false;
		});
		assertEquals("the attacker fills up first", 6, handWhenPhoneDrew[0]);
		waitFor("both hands full", () -> game.countInLocation(PHONE) == 6);
		assertEquals(DISCARD, game.locations[0]);
		assertEquals(DISCARD, game.locations[1]);
		assertEquals("the defender who beat the trick attacks", PHONE, game.lastSeat);
		assertEquals(HAND, game.nextSeat);
	}
}
