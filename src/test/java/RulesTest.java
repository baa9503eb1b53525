/*
 * Each rule is checked without pressing keys: a save is written, a fresh TrickAi loads it, cards
 * are set into the table slots, and then refreshHints or step runs. The results are read from the
 * hints TrickAi leaves in GameScreen2, such as slotEnabled, cardStates, toCard and mode. The slots
 * hold attacks at even indexes and covers at odd ones, and a -1 leaves a slot empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules in TrickAi, through its public calls as GameScreen2 makes them: loadGame, refreshHints
 * and step. A game is started and left in the in-game menu, so that its table is set up and its
 * thread waits. Card c is suit c / 9, rank c % 9; suit 3 is trumps.
 */
public class RulesTest extends GameDriver {

	@BeforeClass
	public static void start() {
		startGame(0);
		newGame(0);
		waitFor("the deal", () -> GameScreen2.gameLogic.phase == 2);
		openGameMenu();
	}

	/** A game loaded from a save, then the given cards put on the table from the discard. */
	static TrickAi game(int mode, int attacker, int defender, int[] where, int... table) {
		writeSave(where, mode, attacker, defender);
		// Built on the running game's table, so its hints land in the same GameScreen2 arrays that
		// playable reads.
		TrickAi game = new TrickAi(GameScreen2.gameLogic.table);
		assertTrue(game.loadGame());
		for (int i = 0; i < table.length; i++) {
			game.slots[i] = table[i];
		}
		game.refreshHints();
		return game;
	}

	/** The cards of the player's hand that are enabled, in card order. */
	static List<Integer> playable() {
		List<Integer> cards = new ArrayList<>();
		for (int i = 0; i < GameScreen2.slotCount; i++) {
			if (GameScreen2.slotEnabled[GameScreen2.slotCards[i]]) {
				cards.add(GameScreen2.slotCards[i]);
			}
		}
		// Sorted so that the expected lists can be written in card order.
		cards.sort(null);
		return cards;
	}

	@Test
	public void coverIsTheSameSuitHigherOrATrumpOverANonTrump() {
		// The attack is card 4, the ten of suit 0. The ace 8 beats it, and so do the trumps 28, 29
		// and 33. Card 1 is lower and card 13 is of another suit. Over card 30, the trump nine,
		// only the trump queen 33 is left.
		int[] hand = deal(1, HAND, 8, HAND, 13, HAND, 29, HAND, 28, HAND, 33, HAND, 20, PHONE, 21, PHONE, 35, PILE);
		game(0, PHONE, HAND, hand, 4);
		assertEquals("over the ten of suit 0", Arrays.asList(8, 28, 29, 33), playable());
		game(0, PHONE, HAND, hand, 30);
		assertEquals("over the nine of trumps", Arrays.asList(33), playable());
	}

	@Test
	public void attackerAddsOnlyTheLeadRankWhileTheDefenderHasMoreCardsThanOpenAttacks() {
		// The attack is the six 9. Only the sixes 0 and 27 may join it, and only while the phone's
		// two cards outnumber the one open attack. With one card left, nothing may be added.
		game(0, HAND, PHONE, deal(0, HAND, 27, HAND, 1, HAND, 20, PHONE, 21, PHONE, 35, PILE), 9);
		assertEquals(Arrays.asList(0, 27), playable());
		game(0, HAND, PHONE, deal(0, HAND, 27, HAND, 1, HAND, 20, PHONE, 35, PILE), 9);
		assertEquals(Arrays.asList(), playable());
	}

	@Test
	public void throwInTakesAnyRankOnTheTableUntilSixAttacks() {
		// The six 9 is covered by the seven 10, so sixes and sevens may be thrown in: 0 and 19
		// qualify, while the ten 4 does not.
		int[] where = deal(0, HAND, 19, HAND, 4, HAND, 20, PHONE, 21, PHONE, 22, PHONE, 35, PILE);
		TrickAi game = game(0, HAND, PHONE, where, 9, 10);
		game.phase = 4;
		game.turnStart = HAND;
		game.boardSettled = true;
		game.step();
		assertEquals("the player's turn to throw in", 3, GameScreen2.mode);
		assertEquals(Arrays.asList(0, 19), playable());
		// Fills all 12 slots with 9, 10 and then 25 to 34: six attacks, so no more may be thrown
		// in.
		for (int i = 0; i < 12; i++) {
			game.slots[i] = i < 2 ? 9 + i : 23 + i;
		}
		game.refreshHints();
		assertEquals(Arrays.asList(), playable());
	}

	@Test
	public void transferOnlyInGameTypeOneWhenTheNextPlayerHoldsEnough() {
		// A cardStates value of 1 marks the six 9 as one that may pass the attack on. That needs
		// game type 1 and a phone left with at least as many cards as there would be attacks,
		// which is two here.
		game(1, PHONE, HAND, deal(9, HAND, 20, PHONE, 21, PHONE, 35, PILE), 0);
		assertEquals(1, GameScreen2.cardStates[9]);
		game(0, PHONE, HAND, deal(9, HAND, 20, PHONE, 21, PHONE, 35, PILE), 0);
		assertEquals(0, GameScreen2.cardStates[9]);
		game(1, PHONE, HAND, deal(9, HAND, 20, PHONE, 35, PILE), 0);
		assertEquals("the phone would hold fewer cards than the attacks", 0, GameScreen2.cardStates[9]);

		// The phone holds the six 9 and passes the attack on into slot 2, which makes it the
		// attacker, because the player's two cards can meet two attacks.
		TrickAi game = game(1, HAND, PHONE, deal(1, HAND, 2, HAND, 9, PHONE, 20, PHONE, 35, PILE), 0);
		game.phase = 3;
		game.boardSettled = true;
		game.step();
		assertEquals("the phone passes the attack on", 9, GameScreen2.toCard[2]);
		assertEquals(PHONE, game.lastSeat);
		assertEquals(HAND, game.nextSeat);
		// toCard keeps its value between calls, so it is cleared before the next case is read.
		GameScreen2.toCard[2] = -1;
		game = game(1, HAND, PHONE, deal(1, HAND, 9, PHONE, 20, PHONE, 35, PILE), 0);
		game.phase = 3;
		game.boardSettled = true;
		game.step();
		assertEquals("the player holds too few cards", -1, GameScreen2.toCard[2]);
		assertEquals(HAND, game.lastSeat);
	}

	@Test
	public void thePhoneCoversWhenOnlyTheRankOrderFindsACoverForEveryAttack() {
		// the trump jack would go on the six of suit 0 first, leaving nothing for the jack of suit 1
		TrickAi game = game(0, HAND, PHONE, deal(2, PHONE, 32, PHONE, 20, HAND, 35, PILE), 0, -1, 14);
		game.phase = 3;
		game.boardSettled = true;
		// Cleared so that the assertion reads this step's choice and no earlier one.
		GameScreen2.toCard[1] = -1;
		game.step();
		assertEquals("the eight of suit 0 covers the six", 2, GameScreen2.toCard[1]);
	}

	@Test
	public void afterATakenTrickTheAttackerDrawsFirstAndTheTakerLast() {
		// The player attacked with card 0 and the phone took it. With 4 pile cards, both seats
		// draw, the attacker first. The player attacks again.
		int[] where = deal(1, HAND, 2, HAND, 3, HAND, 20, PHONE, 21, PHONE, 27, PILE, 28, PILE, 29, PILE, 35, PILE);
		TrickAi game = game(0, HAND, PHONE, where, 0);
		game.phase = 6;
		game.boardSettled = true;
		game.step();
		assertArrayEquals(new int[] {HAND, PHONE, -1, -1}, game.candidates);
		assertEquals("the taker loses the attack", HAND, game.lastSeat);

		for (int card = 4; card < 7; card++) {
			where[card] = HAND;
		}
		game = game(0, HAND, PHONE, where, 0);
		game.phase = 6;
		game.boardSettled = true;
		game.step();
		assertArrayEquals("a full hand draws nothing", new int[] {PHONE, -1, -1, -1}, game.candidates);
	}

	@Test
	public void saveReadsBackEqualAndAShortOrMissingSaveIsRefused() {
		TrickAi game = new TrickAi(GameScreen2.gameLogic.table);
		game.startGame(1, 2, -1);
		for (int card = 0; card < 12; card++) {
			// Cards 0 to 11 alternate between the two hands.
			game.locations[card] = card % 2;
		}
		game.trumpSuit = game.suits[35];
		game.lastSeat = PHONE;
		game.nextSeat = HAND;
		game.phase = 2;
		// With saveRequested set and phase 2, step writes BD.SAVEGAME.
		game.saveRequested = true;
		game.boardSettled = true;
		game.step();
		TrickAi loaded = new TrickAi(GameScreen2.gameLogic.table);
		assertTrue(loaded.loadGame());
		assertArrayEquals(game.suits, loaded.suits);
		assertArrayEquals(game.ranks, loaded.ranks);
		assertArrayEquals(game.locations, loaded.locations);
		assertArrayEquals(game.slots, loaded.slots);
		assertEquals(game.trumpSuit, loaded.trumpSuit);
		assertEquals(1, loaded.mode);
		assertEquals(2, loaded.seatCount);
		assertEquals(PHONE, loaded.lastSeat);
		assertEquals(HAND, loaded.nextSeat);
		assertEquals(2, loaded.phase);

		// A full save as writeSave lays it out is 127 ints, 508 bytes, so 100 bytes is too short
		// to load.
		RecordStoreUtil.saveBytes("BD.SAVEGAME", new byte[100]);
		assertFalse(new TrickAi(GameScreen2.gameLogic.table).loadGame());
		RecordStoreUtil.deleteStore("BD.SAVEGAME");
		assertFalse(new TrickAi(GameScreen2.gameLogic.table).loadGame());
	}
}
