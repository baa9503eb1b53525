/*
 * Runs the rules and computer players of a card game for two to four seats over a 36-card deck.
 * One seat attacks, the next seat defends by covering each attack card, and the other seats may
 * add cards of ranks already on the table. Each card's suit, rank and location live in parallel
 * arrays indexed by card number, and the table holds up to six attack/cover pairs in slots. step
 * is called repeatedly and moves a phase machine (deal, refill, attack, defend, throw-in, trick
 * beaten or taken) forward by at most one move per call. The human's turns pass through
 * table.mode, table.result and the hint arrays that refreshHints fills. startGame sets up a new
 * deal, and loadGame restores the one saved on the step after each attack begins.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One instance drives one GameScreen2 table and shares its public fields with it; the human's
 * end-attack, take and pass choices arrive through table.result.
 */
public final class TrickAi {

    /**
     * Screen the moves are carried out on: placeCard, startMove and startDiscard move cards there,
     * and its mode, result, hint and count fields describe the human's turn.
     */
    public GameScreen2 table;

    /**
     * Suit 0 to 3 of each of the 36 cards, indexed by card number; after the shuffle in startGame
     * a card's number says nothing about its suit or rank.
     */
    public int[] suits;

    /**
     * Rank 0 to 8 of each card; a higher rank beats a lower one of the same suit, as isBeatenBy
     * and slotCost compare.
     */
    public int[] ranks;

    /**
     * Where each card is: 0 to 3 for a seat's hand, LOC_PILE for the draw pile, LOC_DISCARD for
     * beaten tricks; hand sizes are found by scanning this array.
     */
    public int[] locations;

    /**
     * Suit of card 35, set by chooseTrump and -1 until the deal ends; trumps beat any non-trump
     * and sort after every other card.
     */
    public int trumpSuit;

    /**
     * 1 enables passing an attack on to the next seat (transfer); startGame turns any other value
     * into 0.
     */
    public int mode;

    /**
     * Seats in play, 2 to 4, numbered from 0; seat 0 is made the human both by startGame and by
     * loadGame.
     */
    public int seatCount;

    /**
     * TURN_HUMAN, TURN_AI or TURN_NONE per seat; a TURN_NONE attacker or defender makes step wait
     * in place, and any TURN_NONE seat blocks saving and loading.
     */
    public int[] seatKinds;

    /**
     * Seat where the throw-in walk in step resumes: set to the attacker when THROW_IN starts, and
     * left on a seat that just added a card.
     */
    public int turnStart;

    /**
     * Current attacker (lastSeat) and defender (nextSeat); chooseTrump, the transfer in tryDefend
     * and advanceTurn move them.
     */
    public int lastSeat;
    public int nextSeat;

    /**
     * Set once the defender has given up covering and will take the table; tryDefend then plays
     * nothing and the throw-in ends as TRICK_TAKEN. Cleared when a new attack starts.
     */
    public boolean stalled;

    /**
     * Six pairs: slots[2k] is the k-th attack card and slots[2k+1] the card covering it, -1 when
     * empty; tryAttack, tryThrowIn and the transfer each fill the first empty attack position.
     */
    public int[] slots;
    /**
     * Refill queue of seats in draw order, -1 after the last; computeCandidates builds it and the
     * REFILL step consumes it from the front.
     */
    public int[] candidates;

    /**
     * One of DEAL to GAME_DRAWN; step branches on it and setPhase changes it.
     */
    public int phase;

    /**
     * Set once the human passed during the current throw-in, so evaluateSeat skips seat 0 until
     * the next THROW_IN clears it.
     */
    public boolean humanPassed;

    /**
     * Gate for step, which runs only while this is true; it is a public field and this class only
     * ever clears it.
     */
    public boolean boardSettled;

    /**
     * Number of the human's cards that refreshHints enabled; zero lets checkReset and evaluateSeat
     * pass or end the attack on the human's behalf.
     */
    public int playableCount;

    /**
     * In mode 1, whether the defender may still pass the attack on; set at each new attack and
     * cleared by the first cover tryDefend plays.
     */
    public boolean transferAllowed;

    /**
     * Set by setPhase on entering ATTACK; the next step that runs writes the save and clears it.
     */
    public boolean saveRequested = false;

    /**
     * Slots start at 0 rather than -1; startGame empties them with clearSlots(-1) and loadGame
     * reads them from the save.
     */
    public TrickAi(GameScreen2 screen) {
        super();
        table = screen;
        suits = new int[36];
        ranks = new int[36];
        locations = new int[36];
        slots = new int[12];
        seatKinds = new int[4];
        candidates = new int[4];
        // All four entries start at -1 so the refill queue begins empty.
        for (int i = 0; i < 4; ++i) {
            candidates[i] = -1;
        }
    }

    /**
     * Drops the screen and the card arrays; methods that read them afterwards would throw a
     * NullPointerException.
     */
    public final void release() {
        table = null;
        suits = null;
        ranks = null;
        locations = null;
        seatKinds = null;
        candidates = null;
    }

    /**
     * Phases for step: DEAL and REFILL draw cards, ATTACK through THROW_IN play one trick,
     * TRICK_BEATEN and TRICK_TAKEN clear it, and step has no branch for the last three, so play
     * stops there.
     */
    static private final int DEAL            = 0;
    static private final int REFILL          = 1;
    static private final int ATTACK          = 2;
    static private final int DEFEND          = 3;
    static private final int THROW_IN        = 4;
    static private final int TRICK_BEATEN    = 5;
    static private final int TRICK_TAKEN     = 6;
    static private final int GAME_WON        = 7;
    static private final int GAME_LOST       = 8;
    static private final int GAME_DRAWN      = 9;

    /**
     * Values of table.mode telling the screen which choice the human is making; updateState picks
     * ATTACK or DEFEND from the seats.
     */
    static private final int STATE_IDLE          = 0;
    static private final int STATE_ATTACK        = 1;
    static private final int STATE_DEFEND        = 2;
    static private final int STATE_THROW_IN      = 3;

    /**
     * Values of table.result for the human's end-attack, take or pass choice, reset to RESULT_NONE
     * once step or evaluateSeat has acted on them.
     */
    static private final int RESULT_NONE         = 0;
    static private final int RESULT_END_ATTACK   = 1;
    static private final int RESULT_TAKE         = 2;
    static private final int RESULT_PASS         = 3;

    /**
     * Highlight in table.cardStates: CARD_MATCH marks a card that can transfer, CARD_BOTH one that
     * can both transfer and cover.
     */
    static private final int CARD_DEFAULT = 0;
    static private final int CARD_MATCH   = 1;
    static private final int CARD_BOTH    = 3;

    /**
     * Choices for table.overlayIndex that refreshHints sets for each mode.
     */
    static private final int OVERLAY_NONE    = 0;
    static private final int OVERLAY_DISCARD = 1;
    static private final int OVERLAY_TAKE    = 2;
    static private final int OVERLAY_PASS    = 3;

    /**
     * Writes 127 ints in a fixed order: suit, rank and location of each card, then trump, mode,
     * seat count, turnStart, attacker, defender, the 12 slots and the phase; loadGame reads the
     * same order. Seat kinds, stalled and transferAllowed are not written, and write errors are
     * only printed.
     */
    private void saveGame() {
        int i;
        for (i = 0; i < seatCount; ++i) {
            if (seatKinds[i] == 2) {
                return;
            }
        }

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(bo);
        try {
            for (i = 0; i < 36; ++i) {
                s.writeInt(suits[i]);
                s.writeInt(ranks[i]);
                s.writeInt(locations[i]);
            }
            s.writeInt(trumpSuit);
            s.writeInt(mode);
            s.writeInt(seatCount);
            s.writeInt(turnStart);
            s.writeInt(lastSeat);
            s.writeInt(nextSeat);
            for (i = 0; i < 12; ++i) {
                s.writeInt(slots[i]);
            }
            s.writeInt(phase);
            RecordStoreUtil.saveToStore("BD.SAVEGAME", bo);
        } catch (Exception e) {
            System.err.println("Exception " + e.getMessage());
        }
    }

    /**
     * Returns false without changing state when any current seat is TURN_NONE or no save exists,
     * and false after an exception while reading. On success it rebuilds what the save lacks: the
     * human's hand list, pile and hand counts, seat 0 human and every other seat AI, and stalled
     * cleared.
     */
    public final boolean loadGame() {
        for (int i = 0; i < seatCount; ++i) {
            if (seatKinds[i] == 2) {
                return false;
            }
        }
        boolean loaded = false;
        if (!RecordStoreUtil.hasRecords("BD.SAVEGAME")) {
            return false;
        }
        DataInputStream ds = new DataInputStream(RecordStoreUtil.openStream("BD.SAVEGAME"));
        try {
            for (int i = 0; i < 36; ++i) {
                suits[i] = ds.readInt();
                ranks[i] = ds.readInt();
                locations[i] = ds.readInt();
            }
            trumpSuit = ds.readInt();
            mode = ds.readInt();
            seatCount = ds.readInt();
            turnStart = ds.readInt();
            lastSeat = ds.readInt();
            nextSeat = ds.readInt();
            for (int i = 0; i < 12; ++i) {
                slots[i] = ds.readInt();
            }
            phase = ds.readInt();
            // table.slotCards becomes the human's hand by card number in ascending order, padded
            // with -1; table.slotCount is its length.
            int[] slotCards = cardsInLocation(0);
            table.slotCount = slotCards.length;
            for (int i = 0; i < 36; ++i) {
                table.slotCards[i] = (i < table.slotCount ? slotCards[i] : -1);
            }
            table.remaining = countInLocation(4);
            for (int i = 0; i < seatCount; ++i) {
                seatKinds[i] = (i == 0 ? TURN_HUMAN : TURN_AI);
                table.slotCounts[i] = countInLocation(i);
            }
            stalled = false;
            // The save is made as an attack starts, when mode 1 always allows a transfer.
            transferAllowed = (mode == 1);
            // With no saved trump, the trump is chosen now from card 35 and the hands, which also
            // resets the attacker and defender.
            if (trumpSuit == -1) {
                chooseTrump();
            }
            // The face-up trump card is shown only while card 35 is still in the pile.
            table.trumpIndex = (locations[35] == 4 && trumpSuit != -1 ? 35 : -1);
            updateState();
            table.sortSlots();
            refreshHints();
            // boardSettled stays false so step waits until it is set again, and table.result is
            // cleared so an old choice is not acted on.
            boardSettled = false;
            table.result = RESULT_NONE;
            loaded = true;
        } catch (Exception e) {
        }
        System.gc();
        return loaded;
    }

    // entering the attack phase schedules a save of the game
    private void setPhase(int p) {
        phase = p;
        if (phase == ATTACK) {
            saveRequested = true;
        }
        boardSettled = false;
    }

    /**
     * Card 35 is the last card any draw reaches, because draws always take the lowest-numbered
     * pile card, so its suit becomes trump. With no trump in any hand, seat 0 attacks. The
     * defender is the next seat, wrapping past the last: with 3 seats and the lowest trump in seat
     * 2, lastSeat is 2 and nextSeat 0.
     */
    private void chooseTrump() {
        trumpSuit = suits[35];

        int bestIndex = -1;

        for (int iseat = 0; iseat < seatCount; ++iseat) {
            int[] slotCards = cardsInLocation(0 + iseat);
            for (int i = 0; i < slotCards.length; ++i) {
                if (suits[slotCards[i]] == trumpSuit) {
                    // isBeatenBy(candidate, best) is true when best outranks the candidate, so
                    // this keeps the lowest trump held by any seat. The holder of that card
                    // attacks first.
                    if (bestIndex == -1 || isBeatenBy(slotCards[i], bestIndex)) {
                        bestIndex = slotCards[i];
                    }
                }
            }
        }
        if (bestIndex != -1) {
            lastSeat = locations[bestIndex];
        } else {
            lastSeat = 0;
        }

        nextSeat = lastSeat + 1;
        if (nextSeat >= seatCount) {
            nextSeat -= seatCount;
        }
    }

    /**
     * Empties the table. With loc -1 the slots are just reset and the cards keep their locations;
     * with a seat in play or LOC_DISCARD each table card is moved there first. Any other loc, such
     * as LOC_PILE or a seat beyond seatCount, leaves the table as it is.
     */
    private void clearSlots(int loc) { 
        if ((loc > -1 && loc < 4 && loc < seatCount) || loc == LOC_DISCARD || loc == -1) {
            for (int i = 0; i < 12; ++i) {
                if (slots[i] != -1) {
                    if (loc != -1) {
                        locations[slots[i]] = loc;
                    }
                    slots[i] = -1;
                }
            }
        }
    }

    /**
     * Full scan of all 36 cards on every call; an unused location gives 0.
     */
    final public int countInLocation(int loc) {
        int count = 0;
        for (int i = 0; i < 36; ++i) {
            if (loc == locations[i]) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Locations 0 to 3 are the seat hands, 4 the pile and 6 the discard; the TURN_* values are the
     * seatKinds codes.
     */
    static private final int LOC_PILE = 4;
    static private final int LOC_DISCARD = 6;
    static private final int TURN_HUMAN = 0;
    static private final int TURN_AI = 1;
    static private final int TURN_NONE = 2;

    /**
     * Returns null rather than an empty array when nothing is there, otherwise card numbers in
     * ascending order; the DEAL and REFILL steps draw slotCards[0], the lowest-numbered pile card.
     */
    private int[] cardsInLocation(int loc) {
        int count = countInLocation(loc);
        if (count == 0) {
            return null;
        }
        int[] result = new int[count];
        count = 0;
        for (int i = 0; i < 36; ++i) {
            if (loc == locations[i]) {
                result[count] = i;
                count += 1;
            }
        }
        return result;
    }

    /**
     * True when card2 beats card1: a higher rank of the same suit, or any trump over a non-trump.
     * Different non-trump suits never beat each other, and only a higher trump beats a trump.
     * Example with trump suit 3: rank 0 of suit 3 beats rank 8 of suit 1, but rank 8 of suit 1
     * does not beat rank 0 of suit 2.
     */
    private boolean isBeatenBy(int card1, int card2) {
        if (suits[card2] == suits[card1]) {
            if (ranks[card2] > ranks[card1]) {
                return true;
            }
            return false;
        }
        if (suits[card1] != trumpSuit) {
            if (suits[card2] == trumpSuit) {
                return true;             
            }
            return false;
        }
        return false;
    }

    /**
     * Counts attack cards still uncovered across all six pairs.
     */
    private int countOpenSlots() {
        int count = 0;
        for (int i = 0; i < 6; ++i) {
            if (slots[i * 2] != -1 && slots[i * 2 + 1] == -1) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Sorts in place, ascending, by a key that adds 100 for trumps; a non-trump key is at most 35
     * in either order, so every trump lands after every non-trump. compare 0 orders by suit then
     * rank, any other value by rank then suit. Example with trump suit 3 and compare 1: rank 2 of
     * suit 1 scores 9, rank 0 of suit 3 scores 103. The parameter named slots hides the field
     * here.
     */
    private void sortCards(int[] slots, int compare) {
        if (slots == null) { return; }
        int len = slots.length;
        for (int i = 0; i < len - 1; ++i) {
            for (int j = i + 1; j < len; ++j) {
                if (compare == 0) {
                    int v1 = ranks[slots[i]] + suits[slots[i]] * 9 + (suits[slots[i]] == trumpSuit ? 100 : 0);
                    int v2 = ranks[slots[j]] + suits[slots[j]] * 9 + (suits[slots[j]] == trumpSuit ? 100 : 0);
                    if (v1 > v2) {
                        int t = slots[i];
                        slots[i] = slots[j];
                        slots[j] = t;
                    }
                } else {
                    int v1 = ranks[slots[i]] * 4 + suits[slots[i]] + (suits[slots[i]] == trumpSuit ? 100 : 0);
                    int v2 = ranks[slots[j]] * 4 + suits[slots[j]] + (suits[slots[j]] == trumpSuit ? 100 : 0);
                    if (v1 > v2) {
                        int t = slots[i];
                        slots[i] = slots[j];
                        slots[j] = t;
                    }
                }
            }                        
        }
    }

    /**
     * Price of covering the attack card in pair slotIndex with card, or Integer.MAX_VALUE when it
     * cannot. A higher card of the same suit costs the rank gap, a trump over a non-trump costs
     * its rank plus 9 minus the attack rank, and trump over trump takes the same-suit branch.
     * Example, attack rank 3 of suit 0, trump suit 2: rank 5 of suit 0 costs 2, rank 1 of suit 2
     * costs 7, rank 5 of suit 1 cannot cover.
     */
    private int slotCost(int card, int slotIndex) {
        if (slots[slotIndex * 2] == -1) {            
            return Integer.MAX_VALUE;
        }
        if (suits[card] == suits[slots[slotIndex * 2]]) {
            if (ranks[card] > ranks[slots[slotIndex * 2]]) {
                return ranks[card] - ranks[slots[slotIndex * 2]];
            } else {
                return Integer.MAX_VALUE;
            }
        }
        if (suits[card] == trumpSuit) {
            return ranks[card] + 9 - ranks[slots[slotIndex * 2]];
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Seats in play that still hold at least one card.
     */
    private int countOccupiedSeats() {
        int count = 0;
        for (int i = 0; i < seatCount; ++i) {
            if (countInLocation(i) > 0) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Closes a trick: queues the refill, checks for the end of the game, then picks the next
     * attacker and defender, passing over seats with no cards. noDiscard is true after a beaten
     * trick, when the defender becomes the attacker; after a taken trick the defender is passed
     * over.
     */
    private void advanceTurn(boolean noDiscard) {
        computeCandidates();
        setPhase(REFILL);
        int left;
        // The game ends only once the pile is empty and at most one seat still holds cards. If
        // that seat is 0, the human lost; if no seat holds cards, the phase is GAME_DRAWN.
        if (countInLocation(LOC_PILE) < 1 &&
            (left = countOccupiedSeats()) < 2) {
            if (left < 1) {
                setPhase(GAME_DRAWN);
            } else {
                if (countInLocation(0) > 0) {
                    setPhase(GAME_LOST);
                } else {
                    setPhase(GAME_WON);
                }
            }
        }
        // A finished game keeps its attacker and defender; only a running game picks new ones.
        if (phase != GAME_WON && phase != GAME_LOST && phase != GAME_DRAWN) {
            if (noDiscard) {
                // The old defender attacks even with an empty hand, and only the new defender is
                // searched for. Example, 3 seats, defender 1 beat the trick: lastSeat becomes 1
                // and nextSeat 2, or 0 if seat 2 holds no cards.
                lastSeat = nextSeat;
                nextSeat += 1;
                if (nextSeat >= seatCount) {
                    nextSeat -= seatCount;
                }
                for (int i = 0; i < seatCount - 1; ++i) {
                    if (countInLocation(nextSeat) > 0) {
                        break;
                    }
                    nextSeat += 1;
                    if (nextSeat >= seatCount) {
                        nextSeat -= seatCount;
                    }
                }
            } else {
                // The seat after the defender attacks and the seat after that defends, each moving
                // on past empty hands. Example, 3 seats, defender 1 took: lastSeat becomes 2 and
                // nextSeat 0.
                lastSeat = nextSeat + 1;
                if (lastSeat >= seatCount) {
                    lastSeat -= seatCount;
                }
                for (int i = 0; i < seatCount - 1; ++i) {
                    if (countInLocation(lastSeat) > 0) {
                        break;
                    }
                    lastSeat += 1;
                    if (lastSeat >= seatCount) {
                        lastSeat -= seatCount;
                    }
                }
                nextSeat = lastSeat + 1;
                if (nextSeat >= seatCount) {
                    nextSeat -= seatCount;
                }
                for (int i = 0; i < seatCount - 1; ++i) {
                    if (countInLocation(nextSeat) > 0) {
                        break;
                    }
                    nextSeat += 1;
                    if (nextSeat >= seatCount) {
                        nextSeat -= seatCount;
                    }
                }
            }
        }
    }

    /**
     * Builds the refill order from the attacker and defender of the trick just ended, since
     * advanceTurn calls it before moving the roles: the attacker first, then the other seats going
     * round from the attacker without the defender, and the defender last, each only while it
     * holds fewer than six cards. Example, 3 seats, attacker 1, defender 2, all short: 1, 0, 2.
     */
    private void computeCandidates() {
        int i;
        for (i = 0; i < seatCount; ++i) {
            candidates[i] = -1;
        }
        i = lastSeat + 1;
        if (i >= seatCount) {
            i -= seatCount;
        }
        int index = 0;
        if (countInLocation(lastSeat) < 6) {
            candidates[0] = lastSeat;
            index += 1;
        }
        for (int j = 0; j < seatCount - 1; ++j) {
            if (i != nextSeat && countInLocation(i) < 6) {
                candidates[index] = i;
                index += 1;
            }
            i += 1;
            if (i >= seatCount) {
                i -= seatCount;
            }
        }
        if (countInLocation(nextSeat) < 6) {
            candidates[index] = nextSeat;
        }
    }

    /**
     * Lets an AI attacker add one card and returns whether it did. ownCount is the defender's hand
     * minus the uncovered attacks, so nothing is added once the defender could not answer another
     * card. On an empty table the lowest card by rank then suit, non-trumps first, is led;
     * otherwise only a non-trump of the first attack card's rank may be added.
     */
    private boolean tryAttack(int seat) {
        int ownCount = countInLocation(nextSeat);
        for (int i = 0; i < 6; ++i) {
            if (slots[i * 2] != -1 && slots[i * 2 + 1] == -1) {
                ownCount -= 1;
            }
        }
        boolean result = false;

        if (countInLocation(seat) <= 0) {
            return false;
        }
        if (ownCount <= 0) {
            return false;
        }

        // Only the rank of slots[0] is matched here; the sorted hand makes the lowest such card
        // the one chosen.
        if (slots[0] != -1) {
            int[] slotCards = cardsInLocation(seat);
            sortCards(slotCards, 1); // rank, suit

            int slot = -1;
            for (int i = 0; i < slotCards.length; ++i) {
                if (ranks[slots[0]] == ranks[slotCards[i]] && suits[slotCards[i]] != trumpSuit) {
                    slot = i;
                    break;
                }
            }

            int minSlot;
            for (minSlot = 0; minSlot < 12; minSlot += 2) {
                if (slots[minSlot] == -1) {
                    break;
                }
            }

            // minSlot reaches 12 when all six attack positions are used, and slot stays -1 when no
            // card fits; either ends the attack.
            if (minSlot < 12 && slot > -1 && slots[minSlot] == -1 && ownCount > 0) {
                table.placeCard(minSlot, seat, slotCards[slot]);
                boardSettled = false;
                result = true;
            }
        } else {
            int[] slotCards = cardsInLocation(seat);
            sortCards(slotCards, 1); // rank, suit

            if (ownCount > 0) {
                result = true;
                table.placeCard(0, seat, slotCards[0]);
                boardSettled = false;
            }
        }
        return result;
    }

    /**
     * Plays at most one card for an AI defender: a transfer in mode 1 when possible, otherwise a
     * cover for the first uncovered attack, placed only if every uncovered attack can be covered
     * by a different hand card. It returns false without playing when the defender has already
     * given up, when nothing is left to cover, or when covering fails, and only the last sets
     * stalled.
     */
    private boolean tryDefend(int seat) {
        if (stalled) {
            return false;
        }
        int[] sval;

        int matchingCard = -1;
        int[] slotCards = cardsInLocation(seat);
        // In mode 1, while transferAllowed is set, a defender holding a non-trump of the first
        // attack card's rank may pass the attack on. It adds that card as a new attack, provided
        // the next seat with cards holds at least one more card than all the cards on the table.
        if (mode == 1 && transferAllowed && slotCards != null && slots[0] != -1) {
            for (int i = 0; i < slotCards.length; ++i) {
                if (ranks[slots[0]] == ranks[slotCards[i]] && suits[slotCards[i]] != trumpSuit) {
                    matchingCard = slotCards[i];
                    break;
                }
            }
            if (matchingCard != -1) {
                int nextCandidate = -1;
                for (int i = 0; i < seatCount; ++i) {
                    int candidate = nextSeat + 1 + i;
                    if (candidate >= seatCount) {
                        candidate -= seatCount;
                    }
                    if (countInLocation(candidate) > 0 && candidate != nextSeat) {
                        nextCandidate = candidate;
                        break;
                    }
                }
                if (nextCandidate != -1) {
                    // Example: two attack cards on the table, one covered, give neededCards 4, so
                    // the new defender must hold at least 4 cards.
                    int neededCards = 1;
                    int openSlot = -1;
                    for (int i = 0; i < 6; ++i) {
                        if (slots[i * 2] != -1) {
                            neededCards += 1;
                        } else {
                            if (openSlot == -1) {
                                openSlot = i;
                            }
                        }
                        if (slots[i * 2 + 1] != -1) {
                            neededCards += 1;
                        }
                    }
                    if (countInLocation(nextCandidate) >= neededCards && openSlot != -1) {
                        // The passed card goes from the old defender's hand into the first empty
                        // attack position and both roles move one seat on; table.mode is updated
                        // when the human becomes defender or attacker.
                        table.placeCard(openSlot * 2, nextSeat, matchingCard);
                        table.setMessage(GameScreen2.passedOnText);
                        lastSeat = nextSeat;
                        nextSeat = nextCandidate;
                        if (nextSeat == 0) {
                            table.mode = STATE_DEFEND;
                            refreshHints();
                        }
                        if (lastSeat == 0) {
                            table.mode = STATE_ATTACK;
                            refreshHints();
                        }
                        table.result = RESULT_NONE;
                        boardSettled = false;
                        return true;
                    }
                }
            }
        }

        // sval[rank] becomes 0 for each rank already on the table, so the first pass tries cards
        // of those ranks before all others, ordered by rank and suit with trumps last within each
        // group. Example, trump suit 3 and a rank-2 attack: rank 2 of suit 3 scores 111 and comes
        // before rank 6 of suit 0 at 1024.
        sval = new int[9];
        for (int i = 0; i < 9; ++i) {
            sval[i] = 1;
        }
        int firstOpen = -1;
        int bestCard = -1;

        for (int i = 0; i < 6; ++i) {
            if (slots[i * 2] != -1) {
                sval[ranks[slots[i * 2]]] = 0;
            }
            if (slots[i * 2 + 1] != -1) {
                sval[ranks[slots[i * 2 + 1]]] = 0;
            }
        }

        if (slotCards == null) {
            return false;
        }
        for (int i = 0; i < slotCards.length - 1; ++i) {
            for (int j = i + 1; j < slotCards.length; ++j) {
                int v1 = 1000 * sval[ranks[slotCards[i]]] + ranks[slotCards[i]] * 4 + suits[slotCards[i]] + 
                    (suits[slotCards[i]] == trumpSuit ? 100 : 0);
                int v2 = 1000 * sval[ranks[slotCards[j]]] + ranks[slotCards[j]] * 4 + suits[slotCards[j]] +
                    (suits[slotCards[j]] == trumpSuit ? 100 : 0);
                if (v1 > v2) {
                    int t = slotCards[i];
                    slotCards[i] = slotCards[j];
                    slotCards[j] = t;
                }
            }
        }

        boolean rightCard = true;
        // Two greedy passes: each uncovered attack in turn takes the first unused hand card that
        // can cover it, and used cards become -1. Pass 0 uses the table-rank-first order; if some
        // attack is left uncovered, pass 1 retries in plain rank-then-suit order. bestCard is the
        // card found for the first uncovered attack, and only that card is played now.
        for (int pass = 0; pass < 2; ++pass) {
            rightCard = true;
            for (int i = 0; i < 6; ++i) {
                if (slots[i * 2] == -1 || slots[i * 2 + 1] != -1) {
                    continue;
                }
                if (firstOpen == -1) {
                    firstOpen = i;
                }
                boolean found = false;
                for (int j = 0; j < slotCards.length; ++j) {
                    if (slotCards[j] == -1) {
                        continue;
                    }
                    if (slotCost(slotCards[j], i) != Integer.MAX_VALUE) {
                        if (firstOpen == i && bestCard == -1) {
                            bestCard = slotCards[j];
                        }
                        slotCards[j] = -1;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    rightCard = false;
                    break;
                }
            }
            if (rightCard) {
                break;
            } else {
                slotCards = cardsInLocation(seat);
                sortCards(slotCards, 1); // rank, suit
                bestCard = -1;
            }
        }

        // A cover is placed only when there is both an uncovered attack and a card for it; after
        // it tryDefend makes no transfer until the next attack sets transferAllowed again.
        if (rightCard) {
            if (firstOpen != -1 && bestCard != -1) {
                table.placeCard(firstOpen * 2 + 1, seat, bestCard);
                boardSettled = false;
                transferAllowed = false;
            } else {
                rightCard = false;
            }
        } else {
            // Neither pass covered every open attack, so the defender stops defending for this
            // trick.
            stalled = true;
            if (seatKinds[seat] != TURN_HUMAN) {
                table.setMessage(GameScreen2.takeText);
            }
        }
        return rightCard;
    }

    /**
     * Recomputes what the human may do in the current table.mode: enables cards in
     * table.slotEnabled, counts them in playableCount, preselects one in table.selectedSlot (an
     * index into the human's hand list table.slotCards) and picks the overlay. In STATE_IDLE every
     * card is enabled and none is counted.
     */
    final public void refreshHints() {
        playableCount = 0;
        for (int i = 0; i < 36; ++i) {
            table.slotEnabled[i] = (table.mode == STATE_IDLE);
            table.cardStates[i] = CARD_DEFAULT;
        }
        table.selectedSlot = -1;
        table.overlayIndex = 0;
        int ownCount;

        // For attack and throw-in this is how many more cards the defender could still answer, its
        // hand minus the uncovered attacks; the defend branch does not use it.
        ownCount = countInLocation(nextSeat);
        if (table.mode == STATE_ATTACK ||
            table.mode == STATE_THROW_IN) {
            for (int i = 0; i < 6; ++i) {
                if (slots[i * 2] != -1 && slots[i * 2 + 1] == -1) {
                    ownCount -= 1;
                }
            }
        }
        if (table.mode == STATE_DEFEND) {
            boolean canCover = false;
            int openSlot = -1;
            table.overlayIndex = OVERLAY_TAKE;
            boolean matched = false;
            // Transfer hint: when the next seat with cards holds more cards than the uncovered
            // attacks, every human card of the first attack card's rank is marked CARD_MATCH and
            // enabled, and the first one found is preselected.
            if (mode == 1 && transferAllowed && slots[0] != -1) {
                int nextCandidate = -1;
                for (int i = 0; i < seatCount; ++i) {
                    int candidate = nextSeat + 1 + i;
                    if (candidate >= seatCount) {
                        candidate -= seatCount;
                    }
                    if (countInLocation(candidate) > 0 && candidate != nextSeat) {
                        nextCandidate = candidate;
                        break;
                    }
                }
                if (nextCandidate != -1) {
                    int neededCards = 1;
                    for (int i = 0; i < 6; ++i) {
                        if (slots[i * 2] != -1 && slots[i * 2 + 1] == -1) {
                            neededCards += 1;
                        }
                    }
                    int[] ownCards;
                    if (countInLocation(nextCandidate) >= neededCards && (ownCards = cardsInLocation(0)) != null) {
                        for (int j = 0; j < ownCards.length; ++j) {
                            if (ranks[slots[0]] == ranks[ownCards[j]]) {
                                table.cardStates[ownCards[j]] = CARD_MATCH;
                                table.slotEnabled[ownCards[j]] = true;
                                playableCount += 1;
                                if (table.selectedSlot == -1) {
                                    for (int k = 0; k < table.slotCount; ++k) {
                                        if (table.slotCards[k] == ownCards[j]) {
                                            table.selectedSlot = k;
                                            break;
                                        }
                                    }
                                }
                                matched = true;
                            }
                        }
                    }
                }
            }

            // The hand here is seat nextSeat's, which is 0 in this mode. Covering is offered only
            // if the greedy check that tryDefend uses in its second pass can cover every uncovered
            // attack with distinct cards.
            canCover = true;
            int[] slotCards = cardsInLocation(nextSeat);
            sortCards(slotCards, 1);

            for (int j = 0; j < 6; ++j) {
                if (slots[j * 2] == -1) {
                    break;
                }
                if (slots[j * 2 + 1] == -1) {
                    if (openSlot == -1) {
                        openSlot = j;
                    }
                    boolean found = false;
                    for (int i = 0; i < slotCards.length; ++i) {
                        if (slotCards[i] == -1) {
                            continue;
                        }
                        if (slotCost(slotCards[i], j) == Integer.MAX_VALUE) {
                            continue;
                        }
                        found = true;
                        slotCards[i] = -1;
                        break;
                    }
                    if (!found) {
                        canCover = false;
                        break;
                    }
                }
            }

            if (openSlot == -1) {
                canCover = false;
            }
            // Every hand card able to cover the first uncovered attack is enabled, and the
            // cheapest by slotCost is preselected, replacing a transfer preselection. Example,
            // attack rank 3 of suit 0, trump suit 2: rank 4 of suit 0 (cost 1) is chosen over rank
            // 0 of suit 2 (cost 6).
            if (canCover) {
                int cost;
                int minCost = Integer.MAX_VALUE;
                for (int i = 0; i < table.slotCount; ++i) {
                    cost = slotCost(table.slotCards[i], openSlot);
                    if (cost == Integer.MAX_VALUE) {
                        continue;
                    }
                    if (cost < minCost) {
                        table.selectedSlot = i;
                        minCost = cost;
                    }
                    // Keeps a card already enabled for transfer from being counted twice.
                    if (!table.slotEnabled[table.slotCards[i]]) {
                        playableCount += 1;
                    }
                    table.slotEnabled[table.slotCards[i]] = true;
                    if (matched && table.cardStates[table.slotCards[i]] == CARD_MATCH) {
                        table.cardStates[table.slotCards[i]] = CARD_BOTH;
                    }
                }
            }
        } else if (table.mode == STATE_ATTACK) {
            // On an empty table every hand card is offered, otherwise only cards of the first
            // attack card's rank; the lowest non-trump rank is preselected, falling back to the
            // lowest enabled card when only trumps fit.
            if (ownCount > 0) {
                int minRank = Integer.MAX_VALUE;

                if (table.slotCount > 0) {
                    for (int i = 0; i < table.slotCount; ++i) {
                        if (slots[0] == -1 || ranks[slots[0]] == ranks[table.slotCards[i]]) {
                            if (ranks[table.slotCards[i]] < minRank && suits[table.slotCards[i]] != trumpSuit) {
                                minRank = ranks[table.slotCards[i]];
                                table.selectedSlot = i;
                            }
                            table.slotEnabled[table.slotCards[i]] = true;
                            playableCount += 1;
                        }
                    }
                    if (table.selectedSlot == -1) {
                        minRank = Integer.MAX_VALUE;
                        for (int i = 0; i < table.slotCount; ++i) {
                            if (table.slotEnabled[table.slotCards[i]]) {
                                if (ranks[table.slotCards[i]] < minRank) {
                                    minRank = ranks[table.slotCards[i]];
                                    table.selectedSlot = i;
                                }
                            }
                        }
                    }
                }
            }

            // The discard overlay appears only once the table holds an attack card.
            table.overlayIndex = (slots[0] != -1 ? OVERLAY_DISCARD : OVERLAY_NONE);
        } else if (table.mode == STATE_THROW_IN) {
            table.overlayIndex = OVERLAY_PASS;
            // Adding is offered only while the defender could answer another card and the sixth
            // attack position, slots[10], is still empty; any hand card whose rank appears
            // anywhere on the table is enabled.
            if (ownCount > 0 && slots[10] == -1) {
                int minRank = Integer.MAX_VALUE;
                int[] rankLocked = new int[9];
                for (int i = 0; i < 9; ++i) {
                    rankLocked[i] = 0;
                }
                for (int i = 0; i < 12; ++i) {
                    if (slots[i] != -1) {
                        rankLocked[ranks[slots[i]]] += 1;
                    }
                }
                int matching = 0;
                for (int i = 0; i < table.slotCount; ++i) {
                    if (rankLocked[ranks[table.slotCards[i]]] > 0) {
                        if (ranks[table.slotCards[i]] < minRank && suits[table.slotCards[i]] != trumpSuit) {
                            minRank = ranks[table.slotCards[i]];
                            table.selectedSlot = i;
                        }
                        table.slotEnabled[table.slotCards[i]] = true;
                        playableCount += 1;
                        matching += 1;
                    }
                }
                if (table.selectedSlot == -1 && matching > 0) {
                    minRank = Integer.MAX_VALUE;
                    for (int i = 0; i < table.slotCount; ++i) {
                        if (table.slotEnabled[table.slotCards[i]]) {
                            if (ranks[table.slotCards[i]] < minRank) {
                                minRank = ranks[table.slotCards[i]];
                                table.selectedSlot = i;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When the human is the attacker or the throw-in walk is on seat 0, and the human is attacking
     * or throwing in, it refreshes the hints; with no playable card it passes or ends the attack
     * for the human.
     */
    public final void checkReset() {
        if (lastSeat == 0 || turnStart == 0) {
            if (table.mode == STATE_THROW_IN || table.mode == STATE_ATTACK) {
                refreshHints();
                if (playableCount < 1) {
                    humanPassed = true;
                    table.result = (table.mode == STATE_THROW_IN ? RESULT_PASS : RESULT_END_ATTACK);
                }
            }
        }
    }

    /**
     * Starts a new game: a seat count outside 2 to 4 becomes 2, a mode other than 1 becomes 0, and
     * table cards are dropped without moving them. Seat 0 is human, seat assistSeat (when 1 to 3)
     * is TURN_NONE, the rest AI; all four entries are set even for seats not in play.
     */
    public final void startGame(int turnMode, int seats, int assistSeat) {
        mode = (turnMode == 1 ? turnMode : 0);
        seatCount = (seats > 1 && seats < 5 ? seats : 2);
        clearSlots(-1);
        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                seatKinds[i] = TURN_HUMAN;
            } else if (i == assistSeat) {
                seatKinds[i] = TURN_NONE;
            } else {
                seatKinds[i] = TURN_AI;
            }
        }
        lastSeat = 0;
        nextSeat = 0;
        trumpSuit = -1;
        setPhase(DEAL);
        // Cards are built in order with suit i / 9 and rank i % 9, all in the pile, then shuffled
        // by swapping suit and rank of each position with position nextRandom(36), redrawn while
        // it equals the position itself; every card stays in the pile.
        for (int i = 0; i < 36; ++i) {
            suits[i] = i / 9;
            ranks[i] = i % 9;
            locations[i] = LOC_PILE;
        }
        for (int i = 0; i < 36; ++i) {
            int index;
            while ((index = GameScreen.instance.nextRandom(36)) == i) {}
            int ts = suits[i];           
            suits[i] = suits[index];
            suits[index] = ts;
            int tr = ranks[i];
            ranks[i] = ranks[index];
            ranks[index] = tr;
        }
        table.slotCount = 0;
        for (int i = 0; i < 4; ++i) {
            table.slotCounts[i] = 0;
        }
        // The deal starts with no human turn and no key result left from an earlier game.
        table.mode = STATE_IDLE;
        table.result = RESULT_NONE;
        // All 36 cards are in the pile at this point.
        table.remaining = countInLocation(LOC_PILE);
    }

    /**
     * Gives one seat its throw-in turn and returns 0 when a card was added, 1 when the seat adds
     * nothing, or 2 while waiting for the human to play or pass. An AI seat adds through
     * tryThrowIn; any seat that is neither AI nor human returns 1.
     */
    private int evaluateSeat(int index) {
        if (seatKinds[index] == TURN_AI) {
            if (tryThrowIn(index)) {
                return 0;
            }
            return 1;
        }
        if (seatKinds[index] == TURN_NONE || seatKinds[index] != TURN_HUMAN) {
            return 1;
        }
        // The human already passed in this round; humanPassed is cleared whenever THROW_IN is
        // entered.
        if (humanPassed) {
            return 1;
        }
        // The first visit switches the human into throw-in mode. Later visits wait until
        // table.result becomes RESULT_PASS.
        if (table.mode != STATE_THROW_IN) {
            table.mode = STATE_THROW_IN;
            refreshHints();
            if (playableCount < 1) {
                table.result = RESULT_PASS;
                humanPassed = true;
                return 1;
            }
            return 2;
        }
        if (table.result == RESULT_PASS) {
            table.result = RESULT_NONE;
            table.mode = STATE_IDLE;
            humanPassed = true;
            return 1;
        }
        return 2;
    }

    /**
     * Sets table.mode from the human's role; the defend test runs last, so it wins if seat 0 holds
     * both roles.
     */
    private void updateState() {
        table.mode = STATE_IDLE;
        if (lastSeat == 0) {
            table.mode = STATE_ATTACK;
        }
        if (nextSeat == 0) {
            table.mode = STATE_DEFEND;
        }
    }

    // true when no attacking card on the table is left uncovered
    private boolean allCovered() {
        // An empty table counts as all covered, and the first empty attack position ends the scan
        // with true.
        for (int i = 0; i < 6; ++i) {
            if (slots[i * 2] == -1) {
                return true;
            }
            if (slots[i * 2] != -1 && slots[i * 2 + 1] == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets an AI seat that is not defending add one card of a rank already on the table into the
     * first empty attack position. It adds nothing when the defender's hand is no bigger than the
     * uncovered attacks, when all six attack positions are used, or when no card scores above 0.
     */
    private boolean tryThrowIn(int index) {
        int emptySlot = -1;
        int openSlotCount = 0;

        for (int i = 0; i < 6; ++i) {
            if (slots[i * 2] == -1) {
                if (emptySlot == -1) {
                    emptySlot = i * 2;
                }
            }
            if (slots[i * 2] != -1 && slots[i * 2 + 1] == -1) {
                openSlotCount += 1;
            }
        }

        if (countInLocation(nextSeat) <= openSlotCount) {
            return false;
        }
        int[] tableRanks = new int[9];
        int[] handRanks = new int[9];
        boolean[] hasTrump = new boolean[9];

        for (int i = 0; i < 9; ++i) {
            tableRanks[i] = 0;
            handRanks[i] = 0;
            hasTrump[i] = false;
        }
        for (int i = 0; i < 6; ++i) {
            if (slots[i * 2] != -1) {
                tableRanks[ranks[slots[i * 2]]] += 1;
            }
            if (slots[i * 2 + 1] != -1) {
                tableRanks[ranks[slots[i * 2 + 1]]] += 1;
            }
        }
        int[] slotCards = cardsInLocation(index);
        for (int i = 0; i < slotCards.length; ++i) {
            if (suits[slotCards[i]] == trumpSuit) {
                hasTrump[ranks[slotCards[i]]] = true;
            }
            handRanks[ranks[slotCards[i]]] += 1;
        }

        int cardIndex = -1;
        int fitness = 0;

        // A card whose rank is on the table scores 1000, unless the seat holds a trump of that
        // rank: then, with more cards of that rank, non-trumps score 100 and the trump 0, and a
        // lone trump scores 0. The first card with the top score wins. Example, table rank 4, hand
        // holds rank 4 of suit 0 and of the trump suit: suit 0 scores 100 and is added.
        for (int i = 0; i < slotCards.length; ++i) {
            int slotFitness = 0;
            if (tableRanks[ranks[slotCards[i]]] > 0 && handRanks[ranks[slotCards[i]]] > 0) {
                slotFitness = 1000;
                if (hasTrump[ranks[slotCards[i]]]) {
                    if (handRanks[ranks[slotCards[i]]] > 1) {
                        slotFitness = (suits[slotCards[i]] == trumpSuit ? 0 : 100);
                    } else {
                        slotFitness = 0;
                    }
                }
            }
            if (slotFitness > fitness) {
                fitness = slotFitness;
                cardIndex = i;
            }
        }
        if (cardIndex != -1 && emptySlot != -1) {
            table.placeCard(emptySlot, index, slotCards[cardIndex]);
            boardSettled = false;
        } else {
            if (seatKinds[index] != TURN_HUMAN) {
                table.setMessage(GameScreen2.nothingToAddText);
            }
        }
        return cardIndex != -1 && emptySlot != -1;
    }

    /**
     * Moves the phase machine forward by at most one move per call; human turns are read from
     * table.result, and a TURN_NONE attacker or defender leaves it waiting in place.
     */
    public final void step() {
        // Runs only once boardSettled is set again. Every setPhase and card placement clears it, so
        // each step handles at most one move.
        if (!boardSettled) {
            return;
        }
        int[] slotCards = null;
        // Saving is deferred to the first step after entering ATTACK.
        if (saveRequested) {
            saveRequested = false;
            // This runs before the branches, so the save holds the state reached by the previous
            // step, including the trump chosen on the move to ATTACK.
            saveGame();
        }
        // Deals one card per step to the seat with the fewest cards, counting cards already moving
        // to it; ties go to the lowest seat, so two seats holding 3 each give the next card to
        // seat 0. Once every seat has six, trump and roles are chosen and the first attack starts.
        if (phase == DEAL) {
            slotCards = cardsInLocation(LOC_PILE);
            int amount = 6;
            int playerIndex = 0;
            for (int i = 0; i < seatCount; ++i) {
                int candidate = countInLocation(i) + table.countMoving(i);
                if (candidate < amount) {
                    playerIndex = i;
                    amount = candidate;
                }
            }
            if (amount < 6) {
                table.startMove(playerIndex, slotCards[0]);
            } else {
                if (mode == 1) {
                    transferAllowed = true;
                }
                setPhase(ATTACK);
                chooseTrump();
                stalled = false;
                updateState();
                table.remaining = countInLocation(LOC_PILE);
                table.trumpIndex = (locations[35] == LOC_PILE && trumpSuit != -1 ? 35 : -1);
            }
        } else if (phase == REFILL) {
            // Refills the queue head one card per step until it holds six, counting cards in
            // flight, then drops it from the queue. Example: the head holds 4; one step moves a
            // card (5), the next moves another, sees 6 and shifts. An empty pile or an empty queue
            // starts the next attack.
            if (candidates[0] != -1) {
                if ((slotCards = cardsInLocation(LOC_PILE)) != null) {
                    if (countInLocation(candidates[0]) + table.countMoving(candidates[0]) < 6) {
                        table.startMove(candidates[0], slotCards[0]);
                    }
                    if (countInLocation(candidates[0]) + table.countMoving(candidates[0]) > 5) {
                        for (int i = 0; i < 3; ++i) {
                            candidates[i] = candidates[i + 1];
                        }
                        candidates[3] = -1;
                        return;
                    }
                } else {
                    if (mode == 1) {
                        transferAllowed = true;
                    }
                    setPhase(ATTACK);
                    stalled = false;
                    updateState();
                }
                return;
            }
            if (mode == 1) {
                transferAllowed = true;
            }
            setPhase(ATTACK);
            stalled = false;
            updateState();
        } else if (phase == ATTACK) {
            // An AI attacker adds one card per step until tryAttack refuses; a human attacker ends
            // the attack only through RESULT_END_ATTACK. The defender does not respond until the
            // attack ends.
            if (seatKinds[lastSeat] == TURN_AI) {
                if (!tryAttack(lastSeat)) {
                    setPhase(DEFEND);
                }
            } else if (seatKinds[lastSeat] == TURN_NONE) {
                return;
            } else if (seatKinds[lastSeat] == TURN_HUMAN) {
                if (table.result == RESULT_END_ATTACK) {
                    table.result = RESULT_NONE;
                    table.mode = STATE_IDLE;
                    setPhase(DEFEND);
                }
            }
        } else if (phase == DEFEND) {
            // When an AI defender plays nothing, the trick is beaten only if it is out of cards
            // and every attack is covered; otherwise the other seats may throw in. A human
            // defender goes to throw-in once all attacks are covered, or on RESULT_TAKE with
            // stalled set so the trick ends as taken.
            if (seatKinds[nextSeat] == TURN_AI) {
                if (!tryDefend(nextSeat)) {
                    int left = countInLocation(nextSeat);
                    if (left < 1 && countOpenSlots() == 0) {
                        setPhase(TRICK_BEATEN);
                    } else {
                        setPhase(THROW_IN);
                        // The walk starts at the attacker, so the attacker gets the first chance
                        // to add cards.
                        turnStart = lastSeat;
                        table.result = RESULT_NONE;
                        humanPassed = false;
                    }
                }
            } else if (seatKinds[nextSeat] == TURN_NONE) {
                return;
            } else if (seatKinds[nextSeat] == TURN_HUMAN) {
                if (allCovered()) {
                    setPhase(THROW_IN);
                    humanPassed = false;
                    turnStart = lastSeat;
                    table.result = RESULT_NONE;
                    return;
                }
                if (table.result == RESULT_TAKE) {
                    setPhase(THROW_IN);
                    humanPassed = false;
                    turnStart = lastSeat;
                    table.result = RESULT_NONE;
                    stalled = true;
                }
            }   
        } else if (phase == THROW_IN) {
            // Walks up to seatCount seats from turnStart, passing over the defender and empty
            // hands. An AI card (0) stops the walk with turnStart on that seat, so that seat is
            // asked first next step; a waiting human (2) stops it too. Only a full walk in which
            // nobody adds ends the throw-in.
            boolean nextFound = false;
            int state = 1;
            for (int i = 0; i < seatCount; ++i) {
                if (turnStart != nextSeat && countInLocation(turnStart) > 0) {
                    if ((state = evaluateSeat(turnStart)) == 0) {
                        nextFound = true;
                        break;
                    }
                }
                // A passed-over seat leaves state as the last evaluated value, which is 1 at that
                // point, so it never stops the walk.
                if (state == 2) {
                    break;
                }
                turnStart += 1;
                if (turnStart >= seatCount) {
                    turnStart -= seatCount;
                }
            }
            // After a full walk: a defender that gave up takes; uncovered attacks send play back
            // to DEFEND, or to TRICK_TAKEN when the defender has no cards; otherwise the trick is
            // beaten.
            if (!nextFound && state != 2) {
                if (stalled) {
                    setPhase(TRICK_TAKEN);
                    return;
                }
                if (countOpenSlots() > 0) {
                    if (countInLocation(nextSeat) > 0) {
                        setPhase(DEFEND);
                    } else {
                        setPhase(TRICK_TAKEN);
                    }
                } else {
                    setPhase(TRICK_BEATEN);
                }
            }
        } else if (phase == TRICK_BEATEN) {
            // Table cards go to the discard and the defender attacks next.
            table.startDiscard(LOC_DISCARD);
            clearSlots(LOC_DISCARD);
            advanceTurn(true);
        } else if (phase == TRICK_TAKEN) {
            // Table cards join the defender's hand and the defender is passed over for the next
            // attack.
            table.startDiscard(nextSeat);
            clearSlots(nextSeat);
            advanceTurn(false);
        }
    }

}
