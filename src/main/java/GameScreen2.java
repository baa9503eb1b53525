/*
 * Runs the in-game screen of a 36-card trick game on a 176 x 204 MIDP GameCanvas. It loads the
 * sprite sheets and text sprites, keeps all board state in static fields and drives a frame loop
 * in runGame. Each frame reads keys, lets handleKeys send the selected hand card to the table,
 * advances animations in updateBoard and calls gameLogic.step while no pause ticks or busy flag
 * hold it back; render draws everything from the same fields. startMove, placeCard and
 * startDiscard launch animations and set a card's gameLogic.locations entry to 7 until updateBoard
 * writes where it lands. runTitleMenu and runMessage are nested blocking loops that share
 * frameClock and animTick with the game loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All members are static, so the constructor must run before any other method, and release leaves
 * them null until it runs again.
 */
public final class GameScreen2
{
    public static GameScreen canvas;
    public static Graphics graphics;
    public static FrameTimer frameClock;
    public static TrickAi gameLogic;

    /**
     * Both card sheets hold 9 columns indexed by gameLogic.ranks and 4 rows indexed by
     * gameLogic.suits; the trump sheet has one column per suit and the digit strip one column per
     * digit 0 to 9.
     */
    public static Image tableImage, menuBackground, levelImage, digitsImage, defenderImage, trumpImage, smallCardImage, bigCardImage, coverImage;
    public static int bigCardWidth, bigCardHeight, smallCardWidth, smallCardHeight;
    public static int trumpWidth, trumpHeight, digitWidth, digitHeight;

    /**
     * Card index of the face-up trump shown beside the deck; render skips the trump area while it
     * is -1.
     */
    public static int trumpIndex = -1;

    /**
     * Hand cards in display order; only the first slotCount entries count, and -1 marks a card
     * already sent to the table whose gap updateBoard has not yet closed.
     */
    public static int[] slotCards;
    /**
     * slotEnabled and cardStates are indexed by card index (0 to 35), not by hand position, so
     * they are read as slotEnabled[slotCards[i]].
     */
    public static boolean[] slotEnabled;
    public static int[] cardStates;
    public static int slotCount;
    /**
     * Cards per location, indexed by the location value a card flies to; render and startMove read
     * entry 1 to lay out the row of covers at the top of the screen.
     */
    public static int[] slotCounts;
    /**
     * Cards left in the deck; startMove lowers it by one per dealt card and render uses it for the
     * stack and its number.
     */
    public static int remaining;

    /**
     * 0 makes handleKeys ignore every key; 1, 2 and 3 choose which table slots the fire key may
     * fill.
     */
    public static int mode = 0;
    /**
     * Set by handleKeys on key bit 0x4000: mode 1 sets 1 only when table slot 0 holds a card,
     * modes 2 and 3 store their own number.
     */
    public static int result;
    /**
     * Index into menuSprites of the soft-key label render draws; 0 selects the null entry and
     * draws none.
     */
    public static int overlayIndex = 0;
    /**
     * Frames during which runGame skips gameLogic.step; startMove, placeCard and startDiscard add
     * to it and runGame removes one per frame.
     */
    public static int pauseTicks = 0;

    public static int moveSpeed = 0;
    /**
     * Deal animations, sized flightSlots[cfg[4]]: movingCard holds the target location or -1 when
     * free, moveSource the card index and moveProgress the frames flown.
     */
    public static int[] moveToX, moveToY, movingCard, moveSource, moveProgress;
    /**
     * Flights from a hand onto the table, one per table slot 0 to 11, each lasting
     * flightFrames[cfg[4]] frames.
     */
    public static int[] startX, startY, toCard, toSlot, toProgress;

    /**
     * Cards leaving the table; discardOffset is a per-card delay that then becomes speed, and
     * discardMode -1 means no discard runs.
     */
    public static int[] discardX, discardY, discardOffset, discardCard;
    public static int discardMode;
    public static int discardCount;
    public static boolean discarding = false;

    public static int[] message;
    public static int messageTimer;

    /**
     * Per hand position, pixels a card is drawn below its row; updateBoard lowers it by moveSpeed
     * each frame until 0, so new cards rise into place.
     */
    public static int[] slotOffsets;
    /**
     * Hand position with the highlight; -1 makes handleKeys return before arrow and fire handling.
     */
    public static int selectedSlot = -1;

    /**
     * Rebuilt by updateBoard each frame: true while a card flies to the table or a discard runs;
     * it blocks handleKeys, gameLogic.step and the soft-key label.
     */
    public static boolean busy = false;
    public static BitmapFont font;

    public static int[][] menuSprites;
    public static int[][] buttonSprites;
    public static int[] nothingToAddText, takeText, passedOnText, beatenText;
    public static int[] winData, loseData, drawData;

    /**
     * Items of the in-game menu; entry 2 is swapped between the two titleItemsAlt arrays by
     * cfg[0].
     */
    public static int[][] titleItems;
    public static int[][] titleItemsAlt;
    public static int[][] menuButtons;
    public static int[] overlayData;
    public static int[] exitPrompt, restartPrompt;

    /**
     * Frame counter that wraps from 199 to 0; (animTick % 10) / 5 blinks every 5 frames and
     * (animTick % 6) / 3 every 3.
     */
    public static int animTick = 0;
    /**
     * pulse bounces between 0 and 29 in runGame and feeds lerpColor with a total of 30 for the
     * highlight frames.
     */
    public static int pulse, pulseStep;

    /**
     * Builds the shared state once: it takes the canvas and font from the main screen, creates the
     * 36-card arrays with every card enabled and in state 0, loads the images and reads the text
     * sprites from the "game" archive.
     */
    public GameScreen2()
    {
        canvas = BD.main;
        graphics = canvas.graphics;
        frameClock = new FrameTimer(20);
        gameLogic = new TrickAi(this);

        slotCards = new int[36];
        slotEnabled = new boolean[36];
        cardStates = new int[36];
        for (int i = 0; i < 36; i++)
        {
            slotEnabled[i] = true;
            cardStates[i] = 0;
        }
        slotCounts = new int[4];

        bigCardImage = BaseCanvas.loadImage("/bcard.png");
        // Cell sizes come from the sheet sizes, so a sheet 288 pixels wide gives cards 32 pixels
        // wide.
        bigCardWidth = bigCardImage.getWidth() / 9;
        bigCardHeight = bigCardImage.getHeight() / 4;

        smallCardImage = BaseCanvas.loadImage("/scard.png");
        smallCardWidth = smallCardImage.getWidth() / 9;
        smallCardHeight = smallCardImage.getHeight() / 4;

        tableImage = GameScreen.background;
        // The table overlay picture is picked by cfg[2], so a value of 3 loads "/3.png"; runGame
        // changes cfg[2] after a win or loss.
        levelImage = BaseCanvas.loadImage("/" + BD.cfg[2] + ".png");
        menuBackground = BaseCanvas.loadImage("/gmback.png");
        coverImage = BaseCanvas.loadImage("/scover.png");
        defenderImage = BaseCanvas.loadImage("/defender.png");

        trumpImage = BaseCanvas.loadImage("/trump.png");
        trumpWidth = trumpImage.getWidth() / 4;
        trumpHeight = trumpImage.getHeight();
        digitsImage = BaseCanvas.loadImage("/digits.png");
        digitWidth = digitsImage.getWidth() / 10;
        digitHeight = digitsImage.getHeight();

        font = GameScreen.font;

        // The first archive is opened without the font and the button texts go through
        // font.decode; the second is opened with the font and its arrays are kept as read.
        DataArchive rs = new DataArchive("game", null);
        exitPrompt = rs.readArray(150);
        restartPrompt = rs.readArray(170);
        menuButtons = new int[2][];
        menuButtons[0] = font.decode(rs.readArray(131));
        menuButtons[1] = font.decode(rs.readArray(132));
        rs.close();

        rs = new DataArchive("game", font);
        nothingToAddText = rs.readArray(23);
        takeText = rs.readArray(22);
        passedOnText = rs.readArray(24);
        beatenText = rs.readArray(25);
        menuSprites = new int[4][];
        // Left null so that overlayIndex 0 stands for no label.
        menuSprites[0] = null;
        for (int i = 1; i < 4; i++)
        {
            menuSprites[i] = rs.readArray(10 + i);
        }
        buttonSprites = new int[2][];
        buttonSprites[0] = rs.readArray(26);
        buttonSprites[1] = rs.readArray(27);
        winData = rs.readArray(30);
        loseData = rs.readArray(31);
        drawData = rs.readArray(32);
        overlayData = null;
        titleItems = new int[5][];
        for (int i = 0; i < 5; i++)
        {
            titleItems[i] = rs.readArray(50 + i);
        }
        // Record 55 and the original record 52 become the two choices for menu item 2, and cfg[0],
        // which must be 0 or 1, picks the one shown.
        titleItemsAlt = new int[2][];
        titleItemsAlt[0] = rs.readArray(55);
        titleItemsAlt[1] = titleItems[2];
        titleItems[2] = titleItemsAlt[BD.cfg[0]];
        System.gc();
        pulse = 0;
        pulseStep = 1;
    }

    /**
     * Drops the images, text arrays and game logic; afterwards drawing or game calls would reach
     * null fields until the constructor runs again.
     */
    public final static void release()
    {
        tableImage = null;
        levelImage = null;
        bigCardImage = null;
        smallCardImage = null;
        coverImage = null;
        trumpImage = null;
        digitsImage = null;
        defenderImage = null;
        menuBackground = null;
        font = null;
        nothingToAddText = null;
        takeText = null;
        passedOnText = null;
        beatenText = null;
        menuSprites = null;
        buttonSprites = null;
        titleItemsAlt = null;
        titleItems = null;
        winData = null;
        loseData = null;
        drawData = null;
        overlayData = null;
        exitPrompt = null;
        restartPrompt = null;
        menuButtons = null;
        slotCards = null;
        slotEnabled = null;
        slotCounts = null;
        gameLogic.release();
        gameLogic = null;
        frameClock = null;
    }

    /**
     * Integer step from a to b over total frames, truncated toward a. With a 146, b 20, t 3 and
     * total 9 it gives 146 + (-126 * 3) / 9 = 104; t equal to total gives b.
     */
    private static int lerp(int a, int b, int t, int total)
    {
        return a + (b - a) * t / total;
    }

    // Blends two RGB colours channel by channel.
    private static int lerpColor(int c0, int c1, int t, int total)
    {
        int r0 = (c0 >> 16) & 0xFF;
        int g0 = (c0 >> 8) & 0xFF;
        int b0 = c0 & 0xFF;
        int r1 = (c1 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = c1 & 0xFF;
        // With pulse 15 of 30 from 0xFF00FF to 0xFF0000, blue becomes 255 + (-255 * 15) / 30 =
        // 128, so the result is 0xFF0080.
        int r2 = (r0 + (r1 - r0) * t / total) & 0xFF;
        int g2 = (g0 + (g1 - g0) * t / total) & 0xFF;
        int b2 = (b0 + (b1 - b0) * t / total) & 0xFF;
        return r2 * 0x10000 + g2 * 0x100 + b2;
    }

    /**
     * Per-game state: 12 table slots in even/odd pairs and flightSlots[cfg[4]] parallel deal
     * animations. It must run before render or updateBoard.
     */
    private static void initBoard()
    {
        int i;
        slotOffsets = new int[36];
        for (i = 0; i < 36; i++)
        {
            slotOffsets[i] = 0;
        }
        // -1 in toCard marks a table slot with no card flying to it; render and updateBoard skip
        // those.
        toCard = new int[12];
        toSlot = new int[12];
        toProgress = new int[12];
        startX = new int[12];
        startY = new int[12];
        for (i = 0; i < 12; i++)
        {
            toCard[i] = -1;
            toSlot[i] = -1;
            toProgress[i] = 0;
        }
        // Pixels per frame for a hand card rising from the screen bottom (204) to row limits[0] in
        // flightFrames frames. If limits[0] were 150 and the size 9, moveSpeed would be 6 and a new
        // card would start 54 pixels low.
        moveSpeed = (204 - Layout.limits[0]) / Layout.flightFrames[BD.cfg[4]];
        movingCard = new int[Layout.flightSlots[BD.cfg[4]]];
        moveToX = new int[Layout.flightSlots[BD.cfg[4]]];
        moveToY = new int[Layout.flightSlots[BD.cfg[4]]];
        moveSource = new int[Layout.flightSlots[BD.cfg[4]]];
        moveProgress = new int[Layout.flightSlots[BD.cfg[4]]];
        for (i = 0; i < Layout.flightSlots[BD.cfg[4]]; i++)
        {
            movingCard[i] = -1;
            moveSource[i] = -1;
            moveProgress[i] = -1;
        }
        // The contents need no clearing, because only the first discardCount entries are ever
        // read.
        discardX = new int[12];
        discardY = new int[12];
        discardOffset = new int[12];
        discardCard = new int[12];
        discardCount = 0;
        discardMode = -1;
        message = null;
    }

    /**
     * Drops the per-game arrays; render, updateBoard, startMove and placeCard read them, so
     * initBoard must run before they are used again.
     */
    private static void clearBoard()
    {
        movingCard = null;
        moveToX = null;
        moveToY = null;
        moveSource = null;
        moveProgress = null;
        toCard = null;
        toSlot = null;
        toProgress = null;
        startX = null;
        startY = null;
        discardX = null;
        discardY = null;
        discardOffset = null;
        discardCard = null;
        message = null;
    }

    /**
     * Clips to one cell and shifts the whole sheet so the cell for the card's rank and suit lands
     * on (x, y). Indices outside 0 to 35, -1 included, draw nothing; callers reset the clip after
     * it.
     */
    private static void drawSmallCard(int x, int y, int cardIndex)
    {
        if ((cardIndex > -1) && (cardIndex < 36))
        {
            graphics.setClip(x, y, smallCardWidth, smallCardHeight);
            graphics.drawImage(smallCardImage,
                    x - gameLogic.ranks[cardIndex] * smallCardWidth,
                    y - gameLogic.suits[cardIndex] * smallCardHeight, 0);
        }
    }

    private static void drawBigCard(int x, int y, int cardIndex)
    {
        if ((cardIndex > -1) && (cardIndex < 36))
        {
            graphics.setClip(x, y, bigCardWidth, bigCardHeight);
            graphics.drawImage(bigCardImage,
                    x - gameLogic.ranks[cardIndex] * bigCardWidth, y
                            - gameLogic.suits[cardIndex] * bigCardHeight, 0);
        }
    }

    /**
     * Draws only the last two digits. Value 123 gives v 23 and draws "2" then "3"; value 7 draws
     * one digit. Without leftAlign the digits end at x instead of starting there.
     */
    private static void drawNumber(int value, int x, int y, boolean leftAlign)
    {
        int v = value % 100;
        int digits = (v > 9) ? 2 : 1;
        if (!leftAlign)
        {
            x -= digits * digitWidth;
        }
        if (digits == 2)
        {
            graphics.setClip(x, y, digitWidth, digitHeight);
            graphics.drawImage(digitsImage, x - digitWidth * (v / 10), y, 0);
            x += digitWidth;
        }
        graphics.setClip(x, y, digitWidth, digitHeight);
        graphics.drawImage(digitsImage, x - digitWidth * (v % 10), y, 0);
    }

    /**
     * Draws one frame back to front: table, deck and trump, table or discard cards, flights, the
     * cover row at the top, the hand and then texts. With flush false the frame is left for the
     * caller to finish, as runMessage does.
     */
    private static void render(boolean flush)
    {
        int i;
        int count = 0;
        int x = 146;
        int y = 88;

        graphics.setClip(0, 0, 176, 204);
        graphics.drawImage(tableImage, 0, 0, 0);
        graphics.drawImage(levelImage, 0, 0, 0);

        // With fewer than 2 cards left the trump suit icon is drawn; with at least one left the
        // trump card covers it, so the icon shows alone only after the deck is empty.
        if (trumpIndex != -1)
        {
            if (remaining < 2)
            {
                graphics.setClip(134, 88, trumpWidth, trumpHeight);
                graphics.drawImage(trumpImage, 134
                        - gameLogic.suits[trumpIndex] * trumpWidth, 88, 0);
            }
            if (remaining > 0)
            {
                drawSmallCard(134, 88, trumpIndex);
            }
        }

        // The stack shows at most 4 covers, count minus 1, each 2 pixels right and 2 up from the
        // last; 3 cards left draw 2 covers and the number 3.
        if (remaining > 1)
        {
            if (remaining < 5)
            {
                count = remaining;
            } else
            {
                count = 5;
            }
            graphics.setClip(0, 0, 176, 204);
            for (i = 0; i < count - 1; i++)
            {
                graphics.drawImage(coverImage, x, y, 0);
                x += 2;
                y -= 2;
            }
            drawNumber(remaining, 148, 90, true);
        }

        // Table cards and discards share the slot positions, so a running discard replaces the
        // table view.
        if (discardCount == 0)
        {
            boolean drawnMask = false;
            for (int tableSlot = 0; tableSlot < 12; tableSlot++)
            {
                if (gameLogic.slots[tableSlot] != -1)
                {
                    drawSmallCard(Layout.slotPositions[tableSlot][0], Layout.slotPositions[tableSlot][1], gameLogic.slots[tableSlot]);
                    // Frames the first even slot that holds a card while its odd partner is empty,
                    // in a colour running from magenta to red with pulse.
                    if ((!drawnMask) && ((tableSlot % 2) == 0) && (gameLogic.slots[tableSlot] != -1) && (gameLogic.slots[tableSlot + 1] == -1))
                    {
                        drawnMask = true;
                        int maskColor = lerpColor(0xFF00FF, 0xFF0000, pulse, 30);
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(maskColor);
                        graphics.drawRect(Layout.slotPositions[tableSlot][0] - 2, Layout.slotPositions[tableSlot][1] + slotOffsets[tableSlot] - 3, smallCardWidth + 3, smallCardHeight + 5);
                        graphics.drawRect(Layout.slotPositions[tableSlot][0] - 3, Layout.slotPositions[tableSlot][1] + slotOffsets[tableSlot] - 2, smallCardWidth + 5, smallCardHeight + 3);
                    }
                }
            }
        } else
        {
            for (i = 0; i < discardCount; i++)
            {
                if (discardCard[i] != -1)
                {
                    drawSmallCard(discardX[i], discardY[i], discardCard[i]);
                }
            }
        }

        for (i = 0; i < 12; i++)
        {
            if (toCard[i] != -1)
            {
                drawSmallCard(
                        lerp(startX[i], Layout.slotPositions[i][0], toProgress[i], Layout.flightFrames[BD.cfg[4]]),
                        lerp(startY[i], Layout.slotPositions[i][1], toProgress[i], Layout.flightFrames[BD.cfg[4]]),
                        toCard[i]);
            }
        }

        graphics.setClip(0, 0, 176, 204);
        // Covers are laid from x 171 - width leftward, spaced to fit 114 pixels and never wider
        // than a card: width 20 and 6 cards give (114 - 20) / 5 = 18.
        if (slotCounts[1] > 0)
        {
            int spacing = smallCardWidth;
            if (slotCounts[1] > 1)
            {
                spacing = (114 - smallCardWidth) / (slotCounts[1] - 1);
                if (spacing > smallCardWidth)
                    spacing = smallCardWidth;
            }

            int startX = 171 - smallCardWidth;
            for (i = 0; i < slotCounts[1]; i++)
            {
                graphics.drawImage(coverImage, startX, 5, 0);
                startX -= spacing;
            }
            // After the loop startX is one step past the last cover, so startX + spacing puts the
            // marker on the leftmost cover.
            if (gameLogic.nextSeat == 1)
            {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawImage(defenderImage, startX + spacing, 5, 0);
            }
        }

        graphics.setClip(0, 0, 176, 204);
        for (i = 0; i < Layout.flightSlots[BD.cfg[4]]; i++)
        {
            if (movingCard[i] != -1)
            {
                // Dealt cards fly from the deck top at (146, 88) toward moveToX/moveToY.
                x = lerp(146, moveToX[i], moveProgress[i], Layout.flightFrames[BD.cfg[4]]);
                y = lerp(88, moveToY[i], moveProgress[i], Layout.flightFrames[BD.cfg[4]]);
                graphics.drawImage(coverImage, x, y, 0);
            }
        }

        // The hand is spaced to fit 150 pixels, capped at one card width, then centred. Width 30
        // and 6 cards give step 120 / 5 = 24 and x = (176 - 30 - 120) / 2 = 13.
        if (slotCount > 0)
        {
            int spread = 150 - bigCardWidth;
            int stepX = bigCardWidth;
            if (slotCount > 1)
                stepX = spread / (slotCount - 1);
            if (stepX > bigCardWidth)
                stepX = bigCardWidth;
            x = (176 - bigCardWidth - stepX * (slotCount - 1)) / 2;

            // With drawHints every card sits on row limits[0]; otherwise enabled cards move to row
            // limits[1], showing which ones may be played.
            boolean drawHints = (gameLogic.playableCount == slotCount) || (mode == 0);
            int selectedX = -1;
            for (i = 0; i < slotCount; i++)
            {
                if (slotCards[i] != -1)
                {
                    y = Layout.limits[drawHints == false && slotEnabled[slotCards[i]] ? 1 : 0];
                    drawBigCard(x, y + slotOffsets[i], slotCards[i]);
                    if ((selectedSlot == i) && (slotEnabled[slotCards[i]]))
                    {
                        selectedX = x;
                        int maskColor = lerpColor(0xFF0000, 0xFFFF00, pulse, 30);
                        graphics.setClip(0, 0, 176, 204);
                        graphics.setColor(maskColor);
                        graphics.drawRect(x - 2, y + slotOffsets[i] - 3, bigCardWidth + 3, bigCardHeight + 5);
                        graphics.drawRect(x - 3, y + slotOffsets[i] - 2, bigCardWidth + 5, bigCardHeight + 3);
                        // States 2 and 3 show two buttons stacked above the card and blink only
                        // the one matching the state; state 1 shows and blinks only the second
                        // button.
                        if ((cardStates[slotCards[i]] == 2) || (cardStates[slotCards[i]] == 3))
                        {
                            y = y - font.lineHeight * 2 - 2;
                            int offset = (animTick % 6) / 3;
                            int state = (cardStates[slotCards[i]] == 2) ? 0 : 1;
                            font.drawSprite(graphics, x, y, (state == 0) ? offset % 2 : 0, buttonSprites[0]);
                            font.drawSprite(graphics, x, y + 1 + font.lineHeight, (state == 1) ? offset % 2 : 0, buttonSprites[1]);
                        } else if (cardStates[slotCards[i]] == 1)
                        {
                            font.drawSprite(graphics, x, y - font.lineHeight - 1, ((animTick % 6) / 3) % 2, buttonSprites[1]);
                        }
                    }
                }
                x += stepX;
            }
            if (selectedX > -1)
            {
                // Redraw the selected card on top of its neighbours
                y = Layout.limits[drawHints == false && slotEnabled[slotCards[selectedSlot]] ? 1 : 0];
                drawBigCard(selectedX, y + slotOffsets[selectedSlot], slotCards[selectedSlot]);
                int maskColor = lerpColor(0xFF0000, 0xFFFF00, pulse, 30);
                graphics.setClip(0, 0, 176, 204);
                graphics.setColor(maskColor);
                graphics.drawRect(selectedX - 2, y + slotOffsets[selectedSlot] - 3, bigCardWidth + 3, bigCardHeight + 5);
                graphics.drawRect(selectedX - 3, y + slotOffsets[selectedSlot] - 2, bigCardWidth + 5, bigCardHeight + 3);

            }
        }

        // comp alternates between 0 and 1 every 5 frames and makes the labels blink.
        int comp = (animTick % 10) / 5;
        comp %= 2;

        if (message != null)
        {
            font.drawSprite(graphics, 65, 37, 0, message);
        }
        // The soft-key label appears only on flushed frames with no text overlay, no discard
        // message and no card flying to the table.
        if ((overlayData == null) && (flush) && (discarding == false) && (overlayIndex != 0) && (!busy))
        {
            canvas.drawSoftLabel(menuSprites[overlayIndex], false, comp);
        }
        // End-of-game text is centred on the 176 x 204 screen, with menuSprites[1] at the right
        // soft key.
        if (overlayData != null)
        {
            int xx = (176 - font.widthOf(overlayData)) / 2;
            int yy = (204 - font.lineHeight) / 2;

            font.drawSprite(graphics, xx, yy, comp, overlayData);
            canvas.drawSoftLabel(menuSprites[1], true, 0);
        }
        if (flush)
        {
            canvas.flushGraphics();
        }
    }

    /**
     * Number of deal animations heading for location target; 0 when none.
     */
    public static final int countMoving(int target)
    {
        int count = 0;
        for (int i = 0; i < Layout.flightSlots[BD.cfg[4]]; i++)
        {
            if (movingCard[i] == target)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Deals one card face down from the deck: target 0 flies to the centre of the hand row, any
     * other target to the leftmost cover position of the top row as spaced for the current
     * slotCounts[1].
     */
    public static final void startMove(int target, int slot)
    {
        int stepX, i;
        // Takes the first free animation slot. If all flightSlots slots are in use, the call
        // changes nothing.
        for (i = 0; i < Layout.flightSlots[BD.cfg[4]]; i++)
        {
            if (movingCard[i] == -1)
            {
                if (target == 0)
                {
                    moveToX[i] = (176 - bigCardWidth) / 2;
                    moveToY[i] = Layout.limits[1];
                } else
                {
                    moveToX[i] = 171 - smallCardWidth;
                    if (slotCounts[1] > 1)
                    {
                        stepX = (114 - smallCardWidth) / (slotCounts[1] - 1);
                        if (stepX > smallCardWidth)
                            stepX = smallCardWidth;
                        // With 3 covers and width 20 the step is (114 - 20) / 2 = 47, capped to
                        // 20, so moveToX is 151 - 40 = 111.
                        moveToX[i] -= (stepX * (slotCounts[1] - 1));
                    }
                    moveToY[i] = 5;
                }
                // A locations value of 7 marks a card in flight. Its final location is written in
                // updateBoard when the animation ends.
                gameLogic.locations[slot] = 7;
                movingCard[i] = target;
                moveProgress[i] = 0;
                moveSource[i] = slot;
                // The logic pauses dealPauses frames per dealt card. The deck count drops as soon
                // as the card leaves.
                pauseTicks += Layout.dealPauses[BD.cfg[4]];
                remaining--;
                return;
            }
        }
    }

    /**
     * Starts the flight of cardIndex onto table slot tableSlot; location 0 is the player's hand,
     * anything else starts at (114, 5) at the top with an added pause. A tableSlot outside 0 to 11
     * does nothing.
     */
    public static final void placeCard(int tableSlot, int location, int cardIndex)
    {
        if ((tableSlot > -1) && (tableSlot < 12))
        {
            gameLogic.locations[cardIndex] = 7;
            toCard[tableSlot] = cardIndex;
            toSlot[tableSlot] = location;
            toProgress[tableSlot] = 0;
            // The count drops at launch, but slots is filled only when the card lands.
            slotCounts[location]--;
            int stepX, i;
            if (location == 0)
            {
                // Hand start: the centre of the hand row, replaced by the card's own x as render
                // lays it out; if the card is not in slotCards the centre is kept.
                startX[tableSlot] = (176 - bigCardWidth) / 2;
                startY[tableSlot] = Layout.limits[1];
                for (i = 0; i < slotCount; i++)
                {
                    if (slotCards[i] == cardIndex)
                    {
                        // Leaves a -1 gap rather than shifting the hand, so render keeps the other
                        // cards in place until updateBoard closes the gap on landing.
                        slotCards[i] = -1;
                        stepX = 150 - bigCardWidth;
                        int stepX2 = bigCardWidth;
                        if (slotCount > 1)
                            stepX2 = stepX / (slotCount - 1);
                        if (stepX2 > bigCardWidth)
                            stepX2 = bigCardWidth;
                        startX[tableSlot] = (176 - bigCardWidth - stepX2 * (slotCount - 1)) / 2;
                        startX[tableSlot] += (i * stepX2);
                        return;
                    }
                }
            } else
            {
                pauseTicks += Layout.dealPauses[BD.cfg[4]];
                startX[tableSlot] = 114;
                startY[tableSlot] = 5;
            }
        }
    }

    /**
     * Exchange sort of the hand, ascending by a key where trumps add 100 and so go last; with no
     * trumpSuit set, the suit of card 35 counts as trump. cfg[1] 1 groups by suit (suit * 9 +
     * rank), any other value by rank (rank * 4 + suit).
     */
    public static final void sortSlots()
    {
        int trump = (gameLogic.trumpSuit == -1) ? gameLogic.suits[35] : gameLogic.trumpSuit;
        int s1, s2;

        for (int pass = 0; pass < slotCount - 1; pass++)
        {
            for (int tableSlot = pass + 1; tableSlot < slotCount; tableSlot++)
            {
                if (BD.cfg[1] == 1)
                {
                    s1 = gameLogic.ranks[slotCards[pass]] + (gameLogic.suits[slotCards[pass]] * 9) + ((gameLogic.suits[slotCards[pass]] == trump) ? 100 : 0);
                    s2 = gameLogic.ranks[slotCards[tableSlot]] + (gameLogic.suits[slotCards[tableSlot]] * 9) + ((gameLogic.suits[slotCards[tableSlot]] == trump) ? 100 : 0);
                } else
                {
                    s1 = gameLogic.ranks[slotCards[pass]] * 4 + gameLogic.suits[slotCards[pass]] + ((gameLogic.suits[slotCards[pass]] == trump) ? 100 : 0);
                    s2 = gameLogic.ranks[slotCards[tableSlot]] * 4 + gameLogic.suits[slotCards[tableSlot]] + ((gameLogic.suits[slotCards[tableSlot]] == trump) ? 100 : 0);
                }
                if (s1 > s2)
                {
                    // slotOffsets is swapped with the card so a card still rising keeps its height
                    // at its new place.
                    int tmp = slotCards[pass];
                    slotCards[pass] = slotCards[tableSlot];
                    slotCards[tableSlot] = tmp;
                    tmp = slotOffsets[pass];
                    slotOffsets[pass] = slotOffsets[tableSlot];
                    slotOffsets[tableSlot] = tmp;
                }
            }
        }
    }

    /**
     * Moves every table card, in slot order, into the discard animation and empties the table.
     * Target 6 also shows beatenText as a blocking message.
     */
    public static final void startDiscard(int target)
    {
        int i;
        discarding = (target == 6);
        discardMode = target;
        discardCount = 0;
        for (i = 0; i < 12; i++)
        {
            if (gameLogic.slots[i] != -1)
            {
                discardX[discardCount] = Layout.slotPositions[i][0];
                discardY[discardCount] = Layout.slotPositions[i][1];
                discardCard[discardCount] = gameLogic.slots[i];
                discardCount++;
                gameLogic.locations[gameLogic.slots[i]] = 7;
                gameLogic.slots[i] = -1;
            }
        }

        // Target 0 gives negative delays that shrink toward the last card, so the last card starts
        // first; other targets give 0, 3, 6 and so on, so the first card starts first.
        if (target == 0)
        {
            for (i = 0; i < discardCount; i++)
            {
                discardOffset[i] = -((discardCount - i) * 3);
            }
        } else
        {
            for (i = 0; i < discardCount; i++)
            {
                discardOffset[i] = i * 3;
            }
        }
        // One pause tick keeps gameLogic.step back until updateBoard starts marking the frames
        // busy.
        pauseTicks++;
        if (discarding)
        {
            runMessage(beatenText);
        }
    }

    /**
     * The text stays for 11 updateMessage calls, as the timer runs from 10 down to -1 before
     * message is cleared.
     */
    public final static void setMessage(int[] data)
    {
        message = data;
        messageTimer = 10;
    }

    // Advances all card animations by one frame and hands finished cards over to the game logic.
    private static void updateBoard()
    {
        int i, x;
        boolean idle = true;
        busy = false;
        int size = Layout.flightFrames[BD.cfg[4]];
        for (i = 0; i < Layout.flightSlots[BD.cfg[4]]; i++)
        {
            if (movingCard[i] == -1)
                continue;
            idle = false;
            moveProgress[i]++;
            // On arrival the card's location becomes the target and that location's count rises; a
            // hand card is appended below its row, then the hand is sorted and hints refreshed
            // because order and playable cards changed.
            if (moveProgress[i] >= size)
            {
                slotCounts[movingCard[i]]++;
                gameLogic.locations[moveSource[i]] = movingCard[i];
                if (movingCard[i] == 0)
                {
                    slotCount++;
                    slotCards[slotCount - 1] = moveSource[i];
                    slotOffsets[slotCount - 1] = size * moveSpeed;
                    sortSlots();
                    gameLogic.refreshHints();
                }
                movingCard[i] = -1;
            }
        }
        // Each frame a rising card climbs moveSpeed pixels, clamped at 0 so it stops exactly on
        // its row.
        for (i = 0; i < slotCount; i++)
        {
            if (slotOffsets[i] > 0)
            {
                idle = false;
                slotOffsets[i] -= moveSpeed;
                if (slotOffsets[i] < 0)
                    slotOffsets[i] = 0;
            }
        }
        int placed = 0;
        for (i = 0; i < 12; i++)
        {
            if (toCard[i] != -1)
            {
                idle = false;
                toProgress[i]++;
                if (toProgress[i] >= size)
                {
                    // Location 5 marks a card lying on the table; slots holds it only from now, so
                    // table logic sees it after the flight.
                    gameLogic.locations[toCard[i]] = 5;
                    gameLogic.slots[i] = toCard[i];
                    toCard[i] = -1;
                    if (toSlot[i] == 0)
                    {
                        // Close the gaps left in the hand by played cards
                        x = 0;
                        // x counts gaps passed and each gap shortens slotCount: [A, -1, B] with
                        // slotCount 3 sets x to 1 at k 1, copies B down and ends as [A, B] with
                        // slotCount 2.
                        for (int k = 0; k < slotCount; k++)
                        {
                            if (slotCards[k + x] == -1)
                            {
                                x++;
                                slotCount--;
                            }
                            if (x > 0)
                                slotCards[k] = slotCards[k + x];
                        }
                        gameLogic.refreshHints();
                        placed++;
                    }
                } else
                {
                    busy = true;
                }
            }
        }

        // The reset check runs only in a frame where exactly one hand card landed.
        if (placed == 1)
            gameLogic.checkReset();
        int discardsLeft = 0;
        if (discardMode != -1)
        {
            idle = false;
            // Mode 6 slides cards left off screen, mode 0 drops them below 204 back into the hand,
            // and any other mode lifts them above the top into slotCounts[mode]. The delay falls
            // by 2 per frame and then becomes speed, so cards accelerate by 2 pixels each frame.
            if (discardMode == 6)
            {
                for (i = 0; i < discardCount; i++)
                {
                    if (discardCard[i] != -1)
                    {
                        discardOffset[i] -= 2;
                        if (discardOffset[i] < 0)
                            discardX[i] += discardOffset[i];
                        if (discardX[i] < -smallCardWidth)
                        {
                            gameLogic.locations[discardCard[i]] = discardMode;
                            discardCard[i] = -1;
                        }
                        // Counted even when the card left in this pass, so the discard state
                        // resets one frame after the last card goes.
                        discardsLeft++;
                    }
                }
            } else if (discardMode == 0)
            {
                for (i = 0; i < discardCount; i++)
                {
                    if (discardCard[i] != -1)
                    {
                        discardOffset[i] += 2;
                        if (discardOffset[i] > 0)
                            discardY[i] += discardOffset[i];
                        if (discardY[i] > 204)
                        {
                            gameLogic.locations[discardCard[i]] = discardMode;
                            slotCount++;
                            slotCards[slotCount - 1] = discardCard[i];
                            slotOffsets[slotCount - 1] = size * moveSpeed;
                            discardCard[i] = -1;
                            slotCounts[discardMode]++;
                            sortSlots();
                            gameLogic.refreshHints();
                        }
                        discardsLeft++;
                    }
                }
            } else
            {
                for (i = 0; i < discardCount; i++)
                {
                    if (discardCard[i] != -1)
                    {
                        discardOffset[i] -= 2;
                        if (discardOffset[i] < 0)
                            discardY[i] += discardOffset[i];
                        if (discardY[i] < -smallCardHeight)
                        {
                            gameLogic.locations[discardCard[i]] = discardMode;
                            discardCard[i] = -1;
                            slotCounts[discardMode]++;
                        }
                        discardsLeft++;
                    }
                }
            }

            // discardsLeft counts discard cards still on screen. When none remain, the discard
            // state is reset. Otherwise busy and one more pause tick hold gameLogic.step back.
            if (discardsLeft == 0)
            {
                discardMode = -1;
                discardCount = 0;
                discarding = false;
            } else
            {
                busy = true;
                pauseTicks++;
            }
        }

        // idle stays true only if nothing moved this frame: no deal, no rising card, no card
        // flying to the table and no discard. The hint refresh and reset check then run once,
        // guarded by boardSettled.
        if ((idle) && (gameLogic.boardSettled == false))
        {
            gameLogic.refreshHints();
            gameLogic.checkReset();
            gameLogic.boardSettled = true;
        }
    }

    /**
     * On the first call after setMessage(takeText) it also opens runMessage with menuSprites[1],
     * blocking the game until key bit 0x4000 is pressed.
     */
    private static void updateMessage()
    {
        if ((message == takeText) && (messageTimer == 10))
        {
            runMessage(menuSprites[1]);
        }
        messageTimer--;
        if (messageTimer < 0)
        {
            message = null;
        }
    }

    private static void handleKeys(int keyMask)
    {
        if (mode == 0)
            return;

        // Bit 0x4000 only sets result; the fire key below places cards.
        if ((keyMask & 0x4000) != 0)
        {
            if (mode == 1)
            {
                if (gameLogic.slots[0] != -1)
                {
                    result = 1;
                }
            } else if (mode == 3)
            {
                result = 3;
            } else if (mode == 2)
            {
                result = 2;
            }
        }

        // Arrow and fire handling needs a highlighted card; with selectedSlot -1 only the 0x4000
        // result above applies.
        if (selectedSlot == -1)
            return;

        // When left and right are both held, right wins.
        int dir = 0;
        if ((keyMask & GameCanvas.LEFT_PRESSED) != 0)
        { //left
            dir = -1;
        }
        if ((keyMask & GameCanvas.RIGHT_PRESSED) != 0)
        { //right
            dir = 1;
        }

        int tableSlot, k;

        // Up and down switch only between states 2 and 3, and only when mode is 1 and
        // transferAllowed is set.
        if (gameLogic.mode == 1 && gameLogic.transferAllowed && selectedSlot != -1)
        {
            if (((keyMask & GameCanvas.UP_PRESSED) != 0) && (cardStates[slotCards[selectedSlot]] == 3))
            { //up
                cardStates[slotCards[selectedSlot]] = 2;
            }
            if (((keyMask & GameCanvas.DOWN_PRESSED) != 0) && (cardStates[slotCards[selectedSlot]] == 2))
            { //down
                cardStates[slotCards[selectedSlot]] = 3;
            }
        }
        if ((keyMask & GameCanvas.FIRE_PRESSED) != 0)
        { //fire
            tableSlot = -1;
            boolean transfer = false;
            // Modes 1 and 3 place on the first empty even slot. Mode 2 places there for states 3
            // and 1, which count as a transfer, and otherwise on the odd slot beside the first
            // even slot that holds a card with no partner.
            if ((mode == 1) || (mode == 3))
            {
                for (k = 0; k < 6; k++)
                {
                    if (gameLogic.slots[k * 2] == -1)
                    {
                        tableSlot = k * 2;
                        break;
                    }
                }
            } else if (mode == 2)
            {
                if ((cardStates[slotCards[selectedSlot]] == 3) || (cardStates[slotCards[selectedSlot]] == 1))
                {
                    transfer = true;
                    for (k = 0; k < 6; k++)
                    {
                        if (gameLogic.slots[k * 2] == -1)
                        {
                            tableSlot = k * 2;
                            break;
                        }
                    }
                } else
                {
                    for (k = 0; k < 6; k++)
                    {
                        if ((gameLogic.slots[k * 2] != -1) && (gameLogic.slots[k * 2 + 1] == -1))
                        {
                            tableSlot = k * 2 + 1;
                            break;
                        }
                    }
                }
            }

            // With no fitting slot the fire key changes nothing.
            if (tableSlot != -1)
            {
                placeCard(tableSlot, 0, slotCards[selectedSlot]);
                if (transfer)
                {
                    // Next player after the current defender who still holds cards
                    int nextDefender = -1;
                    // Walks the players after the defender, wrapping past seatCount. nextDefender
                    // stays -1 if none of them holds cards.
                    for (k = 0; k < gameLogic.seatCount; k++)
                    {
                        int playerIndex = gameLogic.nextSeat + 1 + k;
                        if (playerIndex >= gameLogic.seatCount)
                            playerIndex -= gameLogic.seatCount;
                        if (gameLogic.countInLocation(playerIndex) > 0)
                        {
                            nextDefender = playerIndex;
                            break;
                        }
                    }

                    // placeCard only sets toCard, so the slot just chosen still reads -1 in
                    // slots here.
                    int freePair = -1;
                    //find first free slot
                    for (k = 0; k < 6; k++)
                    {
                        if (gameLogic.slots[k * 2] == -1)
                        {
                            freePair = k;
                            break;
                        }
                    }

                    // Only when an even slot is still free does the defender move on; then
                    // lastSeat keeps the old defender and nextSeat becomes the next seat holding
                    // cards, or -1 if none does.
                    if (freePair != -1)
                    {
                        gameLogic.lastSeat = gameLogic.nextSeat;
                        gameLogic.nextSeat = nextDefender;
                    }

                } else if (mode == 2)
                {
                    // Covering a card in mode 2 turns off further transfers.
                    gameLogic.transferAllowed = false;
                }

            }
        }

        // Moves the highlight in dir, wrapping at both ends and skipping disabled cards; after
        // slotCount steps with no enabled card it is back where it started.
        int count = slotCount;
        if ((dir != 0) && (count > 0))
        {
            do
            {
                selectedSlot += dir;
                if (selectedSlot >= slotCount)
                    selectedSlot -= slotCount;
                if (selectedSlot < 0)
                    selectedSlot += slotCount;
                if (slotEnabled[slotCards[selectedSlot]])
                    break;
                count--;
            } while (count > 0);
        }
    }

    /**
     * Blocking menu loop over the board: up and down move the highlight, fire on item 2 toggles
     * cfg[0] and stays open, fire on any other item closes the menu and returns that item's index.
     * Keys act only when the key state changes.
     */
    private static int runTitleMenu()
    {
        int lastKeys, keyMask;
        canvas.waitForKeys(false);
        titleItems[2] = titleItemsAlt[BD.cfg[0]];
        // Each item is centred on its own width; item 2 is measured again after a toggle because
        // the two texts may differ in width.
        int[] offsetsX = new int[titleItems.length];
        for (int i = 0; i < titleItems.length; i++)
        {
            offsetsX[i] = (176 - font.widthOf(titleItems[i])) / 2;
        }
        boolean exitFlag = false;
        int selectedItem = 0;
        frameClock.reset();
        lastKeys = 0;

        do
        {
            frameClock.markNow();
            keyMask = canvas.getKeyStates();
            if (keyMask != lastKeys)
            {
                if (((keyMask & GameCanvas.UP_PRESSED) != 0) && (selectedItem > 0))
                {
                    selectedItem--;
                }
                if (((keyMask & GameCanvas.DOWN_PRESSED) != 0) && (selectedItem < titleItems.length - 1))
                {
                    selectedItem++;
                }
                if ((keyMask & GameCanvas.FIRE_PRESSED) != 0)
                {
                    if (selectedItem == 2)
                    {
                        BD.cfg[0] = (byte) (1 - BD.cfg[0]);
                        titleItems[2] = titleItemsAlt[BD.cfg[0]];
                        offsetsX[2] = (176 - font.widthOf(titleItems[2])) / 2;
                    } else
                    {
                        // Item 1 restarts the game with two seats after confirmation. Every
                        // other item closes the menu and returns its index: runGame leaves on 3
                        // and asks before exiting on 4.
                        if ((selectedItem == 1) && (MainMenu.selectOption(menuBackground, restartPrompt, menuButtons, 0) == 1))
                        {
                            // As runGame starts a game: cards still flying belong to the old one.
                            initBoard();
                            gameLogic.startGame(gameLogic.mode, 2, -1);
                        }
                        exitFlag = true;
                    }
                }
                lastKeys = keyMask;
            }
            if (frameClock.needsWait())
            {
                graphics.setClip(0, 0, 176, 204);
                graphics.drawImage(menuBackground, 0, 0, 0);
                int y = 85;
                for (int i = 0; i < titleItems.length; i++)
                {
                    int comp = (i == selectedItem) && (((animTick % 10) / 5) % 2 == 0) ? 1 : 0;
                    font.drawSprite(graphics, offsetsX[i], y, comp, titleItems[i]);
                    y += font.lineHeight;
                }
                canvas.flushGraphics();
            }
            animTick++;
            if (animTick >= 200)
                animTick = 0;
            frameClock.waitForFrame();
        } while (!exitFlag);
        // The clock is reset and marked so runGame's frame timing goes on from now and does not
        // count the time spent in the menu.
        System.gc();
        canvas.waitForKeys(false);
        frameClock.reset();
        frameClock.markNow();
        return selectedItem;
    }

    /**
     * Blocking loop that shows data as a blinking soft-key label over the current board until key
     * bit 0x4000 is held. It does not call updateBoard, so every animation stays frozen meanwhile.
     */
    private static void runMessage(int[] data)
    {
        int lastKeys, keyMask;
        canvas.waitForKeys(false);
        boolean exitFlag = false;
        frameClock.reset();
        lastKeys = 0;

        do
        {
            frameClock.markNow();
            keyMask = canvas.getKeyStates();
            exitFlag = (keyMask & 0x4000) != 0;
            if (frameClock.needsWait())
            {
                render(false);
                int comp = (animTick % 10) / 5;
                comp %= 2;
                canvas.drawSoftLabel(data, false, comp);
                canvas.flushGraphics();
            }
            animTick++;
            if (animTick >= 200)
                animTick = 0;
            frameClock.waitForFrame();
        } while (!exitFlag);
        // Clears discarding, set by startDiscard, so the soft-key label can show again.
        discarding = false;
        canvas.waitForKeys(false);
        frameClock.reset();
    }

    /**
     * Plays one game and reports whether another should follow: true only when the game ended in
     * phase 7, 8 or 9 and cfg[2] is still within 0 to 4 afterwards, false after leaving through
     * the menu.
     */
    public final static boolean runGame(int menuResult, int gameType, int seats)
    {
        int keyMask, lastKeys;

        initBoard();
        gameLogic.startGame(gameType, seats, -1);
        boolean exitFlag = false;

        // menuResult 0 tries to resume a save over the fresh start. If loading fails, the game is
        // started again.
        if ((menuResult == 0) && (!gameLogic.loadGame()))
        {
            gameLogic.startGame(gameType, seats, -1);
        }

        frameClock.reset();
        keyMask = 0;
        lastKeys = 0;
        int menuItem;
        do
        {
            frameClock.markNow();
            keyMask = canvas.getKeyStates();
            if (keyMask != lastKeys)
            {
                // Once the game has ended only key bits 0x6000 act, and they leave the loop;
                // before that bit 0x2000 opens the menu.
                if ((gameLogic.phase == 9) || (gameLogic.phase == 7) || (gameLogic.phase == 8))
                {
                    if ((keyMask & 0x6000) != 0)
                    {
                        exitFlag = true;
                    }
                } else
                {
                    if ((keyMask & 0x2000) != 0)
                    {
                        menuItem = runTitleMenu();
                        if (menuItem == 3)
                        {
                            exitFlag = true;
                            break;
                        }
                        if ((menuItem == 4) && (MainMenu.selectOption(menuBackground, exitPrompt, menuButtons, 0) == 1))
                        {
                            GameScreen.exitRequested = true;
                            exitFlag = true;
                            break;
                        }
                    }
                    if (!busy)
                        handleKeys(keyMask);
                }
                lastKeys = keyMask;
            }

            // Skips the frame's updates so the loop ends at its condition right away.
            if (exitFlag)
                continue;

            updateBoard();
            updateMessage();
            // Pause ticks and busy frames hold the logic back; pause ticks are only spent on
            // frames that are not busy-free.
            if ((pauseTicks > 0) || (busy))
            {
                if (pauseTicks > 0)
                    pauseTicks--;
            } else
            {
                if ((gameLogic.phase != 9) && (gameLogic.phase != 7) && (gameLogic.phase != 8))
                {
                    gameLogic.step();
                    // Phase 7 shows winData, phase 8 loseData and phase 9 drawData as a centred
                    // overlay; only 7 and 8 start a tune.
                    if (gameLogic.phase == 7)
                    {
                        overlayData = winData;
                        overlayIndex = 1;
                        GameScreen.music.loadMidi("/gog.mid");
                        GameScreen.music.play(0, 1, BD.cfg[0]);
                    }
                    if (gameLogic.phase == 8)
                    {
                        overlayData = loseData;
                        overlayIndex = 1;
                        GameScreen.music.loadMidi("/gob.mid");
                        GameScreen.music.play(0, 1, BD.cfg[0]);
                    }
                    if (gameLogic.phase == 9)
                    {
                        overlayData = drawData;
                        overlayIndex = 1;
                    }
                }
            }
            if (frameClock.needsWait())
            {
                render(true);
            }
            // pulse climbs from 0 to 29 and back down, turning when it passes 28 or drops below 1.
            pulse += pulseStep;
            if ((pulse < 1) || (pulse > 28))
            {
                pulseStep = -pulseStep;
            }
            animTick++;
            if (animTick >= 200)
                animTick = 0;
            frameClock.waitForFrame();
        } while (!exitFlag);
        clearBoard();
        canvas.waitForKeys(false);
        GameScreen.music.unloadAll();

        // A finished game deletes the save. Phase 7 raises cfg[2] and phase 8 lowers it, both
        // saved to the config; cfg[2] 4 raised to 5 sets sceneState 180 and returns false, and 0
        // lowered to -1 sets 181.
        if ((gameLogic.phase == 9) || (gameLogic.phase == 7) || (gameLogic.phase == 8))
        {
            RecordStoreUtil.deleteStore("BD.SAVEGAME");
            if (gameLogic.phase == 7)
            {
                BD.cfg[2]++;
                if (BD.cfg[2] > 4)
                {
                    GameScreen.sceneState = 180;
                }
                RecordStoreUtil.saveBytes("BD.CONFIG", BD.cfg);
            }
            if (gameLogic.phase == 8)
            {
                BD.cfg[2]--;
                if (BD.cfg[2] < 0)
                {
                    GameScreen.sceneState = 181;
                }
                RecordStoreUtil.saveBytes("BD.CONFIG", BD.cfg);
            }
            if ((BD.cfg[2] > -1) && (BD.cfg[2] < 5))
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }
}
