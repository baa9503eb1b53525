import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/*
 * Class that handles main menu.
 */
public final class MainMenu
{
	/**
	 * All menu state is static and shared with the other screens. Constructing an instance loads
	 * it and releaseResources drops it, so only one menu is live at a time.
	 */
	public static GameScreen canvas; //level canvas
	public static Graphics graphics; //canvas graphics
	public static FrameTimer frameTimer; //speed and time control 
	public static BitmapFont menuFont, spriteFont; //fonts
	public static Image backgroundImage; //background copied from level canvas
	public static Image menuLogo, menuLine, menuBullet; //logo and decorations images
	public static int logoX, logoY, logoHeight, logoVelocity; //logo coords, and movement vars
	public static int menuLineX, menuLineHeight, bulletWidth, bulletHeight; //images info
	public static int[][] menuItemData;
	public static int[] menuItemX, menuItemY, menuItemSlide, menuItemWidth;
	public static boolean[] menuItemEnabled;
	public static int[] helpText, aboutText; //help and about texts
	public static int[][] messageLines; //site URL message
	public static int[] soundLabel, sortLabel, speedLabel; //config labels
	public static int[] soundPrompt; //sound question
	public static int[] quitPrompt; //quit message
	public static int[][] yesNoOptions; //yes or no options
	public static int[][] soundAnswers; //sound answers in intro screen
	public static int[] creditsText, exitText, continuePrompt, softKeys, gameTypePrompt; //credits, end text, prompts and softkeys
	public static int[][] gameTypeOptions; //game type options
	public static int[][] soundOptions, sortOptions, speedOptions; //choices for config
	public static int headerHeight, menuAreaHeight, selectedIndex; //info
	public static boolean splashShown = false, hasSavedGame; //if user has a saved progress 
	public static String siteUrl; //URL of the site
	
	//Init the main menu resources.
	public MainMenu()
	{
		//copy dispatcher and load background image
		canvas = BD.main;
		graphics = canvas.graphics;
		backgroundImage = GameScreen.background;
		
		//check for saved game and URL
		hasSavedGame = RecordStoreUtil.hasRecords("BD.SAVEGAME");
		// A missing SiteURL property leaves this null, which later disables item 5 in layoutMenu.
		siteUrl = BD.midlet.getAppProperty("SiteURL");
		
		//select initial option
		selectedIndex = hasSavedGame ? 0 : 1;
		
		//load logo and sizes
		menuLogo = BaseCanvas.loadImage("/menulogo.png");
		logoHeight = menuLogo.getHeight();
		// The logo is drawn at y = 4, so the header keeps 4 px above and below it. With a 40 px
		// logo the header is 48 and the menu area is 204 - 48 = 156.
		headerHeight = 8 + logoHeight;
		menuAreaHeight = 204 - headerHeight;
		
		//load decoration and sizes
		menuLine = BaseCanvas.loadImage("/menuline.png");
		menuLineX = (176 - menuLine.getWidth()) / 2;
		menuLineHeight = menuLine.getHeight();
		menuBullet = BaseCanvas.loadImage("/menubullet.png");
		bulletWidth = menuBullet.getWidth();
		bulletHeight = menuBullet.getHeight();
		
		//assign dispatcher fonts
		spriteFont = GameScreen.font;
		menuFont = new BitmapFont("mfont");
		
		//init time control
		frameTimer = new FrameTimer(20);
		
		//init menu text
		menuItemX = new int[7];
		menuItemY = new int[7];
		menuItemSlide = new int[7];
		menuItemWidth = new int[7];
		menuItemEnabled = new boolean[7];
		menuItemData = new int[7][];
		
		//read information
		DataArchive archive, menuArchive;
		archive = new DataArchive("game", null); //read raw data
		
		//read main menu help texts
		helpText = archive.readArray(201);
		aboutText = archive.readArray(200);
		
		//read site URL info
		messageLines = spriteFont.splitLines(archive.readArray(110), 168);
		
		//read config options
		soundLabel = spriteFont.decode(archive.readArray(60));
		sortLabel = spriteFont.decode(archive.readArray(63));
		speedLabel = spriteFont.decode(archive.readArray(66));
		// Like every text handed to splitLines in this class, this stays raw; only strings drawn
		// or measured directly are decoded.
		soundPrompt = archive.readArray(120); //no decoding!!!
		
		//yes or no prompts
		quitPrompt = archive.readArray(150);
		yesNoOptions = new int[2][];
		yesNoOptions[0] = spriteFont.decode(archive.readArray(131));
		yesNoOptions[1] = spriteFont.decode(archive.readArray(132));
		
		//logo options
		soundAnswers = new int[2][];
		soundAnswers[0] = spriteFont.decode(archive.readArray(121));
		soundAnswers[1] = spriteFont.decode(archive.readArray(122));
		
		//credits and exit texts
		creditsText = archive.readArray(180);
		exitText = archive.readArray(181);
		
		//softkeys and continue text
		softKeys = spriteFont.decode(archive.readArray(11));
		continuePrompt = archive.readArray(140);
		
		//game type text and options
		gameTypePrompt = archive.readArray(160);
		gameTypeOptions = new int[2][];
		gameTypeOptions[0] = spriteFont.decode(archive.readArray(161));
		gameTypeOptions[1] = spriteFont.decode(archive.readArray(162));
		
		//sound, card sort and speed options
		soundOptions = new int[2][];
		soundOptions[0] = spriteFont.decode(archive.readArray(61));
		soundOptions[1] = spriteFont.decode(archive.readArray(62));
		sortOptions = new int[2][];
		sortOptions[0] = spriteFont.decode(archive.readArray(64));
		sortOptions[1] = spriteFont.decode(archive.readArray(65));
		speedOptions = new int[3][];
		speedOptions[0] = spriteFont.decode(archive.readArray(67));
		speedOptions[1] = spriteFont.decode(archive.readArray(68));
		speedOptions[2] = spriteFont.decode(archive.readArray(69));
		
		//release
		archive.close();
		
		//read menu entries
		menuArchive = new DataArchive("game", menuFont); //read mapped font version
		
		//read each item, compute widths and enable
		for(int i = 0;i < 7;i++)
		{
			//read IDs
			menuItemData[i] = menuArchive.readArray(100 + i);
			
			//compute widths
			menuItemWidth[i] = menuFont.widthOf(menuItemData[i]);
			
			//compute positions
			menuItemX[i] = (176 - menuItemWidth[i]) / 2;
			
			//default is enabled
			menuItemEnabled[i] = true;	
		}
		
		//release archive
		menuArchive.close();
		
		//free memory
		System.gc();
	}
	
	//Free all menu resources on exit.
	public static final void releaseResources()
	{
		// This must run only after the constructor, since menuFont.release() is called through the
		// field. GameScreen.background and GameScreen.font are only dereferenced here, not
		// released.
		menuItemX = menuItemY = menuItemSlide = menuItemWidth = null;
		menuItemEnabled = null;
		menuItemData = null;
		helpText = aboutText = null;
		messageLines = null;
		quitPrompt = null;
		yesNoOptions = null;
		softKeys = null;
		creditsText = exitText = null;
		continuePrompt = null;
		gameTypePrompt = null;
		gameTypeOptions = null;
		soundLabel = sortLabel = speedLabel = null;
		soundOptions = sortOptions = speedOptions = null;
		soundPrompt = null;
		soundAnswers = null;
		frameTimer = null;
		menuFont.release();
		menuFont = null;
		spriteFont = null;
		backgroundImage = null;
		menuLogo = menuLine = menuBullet = null;
		graphics = null;
		canvas = null;
	}
	
	//Select a simple modal option.
	public static final int selectOption(Image image,int[] title,int[][] options,int idx)
	{
		//bound index
		idx = (idx > options.length - 1) ? 0 : idx;
		
		//init timer
		FrameTimer timer = new FrameTimer(20);
		
		//init and copy
		canvas = BD.main;
		graphics = canvas.graphics;
		
		//clear keys
		canvas.waitForKeys(false);
		
		//compute x's of title
		int[][] titleLines;
		titleLines = GameScreen.font.splitLines(title, 168);
		int[] titleX = new int[titleLines.length];
		for(int i = 0;i < titleLines.length;i++)
			titleX[i] = (176 - GameScreen.font.widthOf(titleLines[i])) / 2;
		
		//compute x's of options
		int[] optionX = new int[options.length];
		for(int i = 0;i < options.length;i++)
			optionX[i] = (176 - GameScreen.font.widthOf(options[i])) / 2;
		
		//compute height and position of the menu
		int menuHeight = (1 + titleLines.length + (options.length << 1)) * GameScreen.font.lineHeight;
		int menuY = (204 - menuHeight) / 2;
				
		//blink timer and value
		int blinkTimer = 0, blinkState = 0;
	
		//exit flag and key state
		int exitFlag = 0, keyStates = 0;
				
		//time control
		timer.reset();
		
		//interactive loop
		do
		{
			//begin control
			timer.markNow();
			
			//handle input
			int ks = canvas.getKeyStates();
			// Input acts only when the key state changes, so holding a key moves the cursor one
			// step and does not repeat.
			if(ks != keyStates)
			{
				//previous
				if((ks & GameCanvas.UP_PRESSED) != 0)
				{
					if(idx > 0) --idx; 
				}
	
				//next
				if((ks & GameCanvas.DOWN_PRESSED) != 0)
				{
					if(idx < options.length - 1) ++idx;			
				}
								
				//press
				if((ks & 0x2100) != 0)
				{
					exitFlag = 1; //exit, return
				}
				
				keyStates = ks;
			}
			
			// The tick counts loop passes, not drawn frames. The selected entry shows sprite frame
			// 1 for 5 ticks, then frame 0 for 5 ticks.
			blinkTimer = (blinkTimer + 1) % 10;

			//draw
			if(timer.needsWait())
			{
				//clean up and background
				graphics.setClip(0, 0, 176, 204);
				graphics.drawImage(image, 0, 0, 0);
			
				int y = menuY;
				
				//menu title
				for(int i = 0;i < titleLines.length;i++)
				{
					GameScreen.font.drawSprite(graphics, titleX[i], y, 0, titleLines[i]);
					y += GameScreen.font.lineHeight;
				}

				// This leaves a two-line gap between the title and the first option.
				y += GameScreen.font.lineHeight << 1;

				//menu options
				for(int i = 0;i < options.length;i++)
				{
					blinkState = (i == idx && (blinkTimer / 5) % 2 == 0) ? 1 : 0;
					GameScreen.font.drawSprite(graphics, optionX[i], y, blinkState, options[i]);
					y += GameScreen.font.lineHeight << 1;
				}
				
				//update screen
				canvas.flushGraphics();
			}
			
			//finish frame
			timer.waitForFrame();
		}
		while(exitFlag == 0);
				
		//garbage collect
		System.gc();
		
		//wait for keys on exit
		canvas.waitForKeys(false);
		
		//"exit" and return
		return idx;
	}
	
	//Draw a main menu frame.
	private static void drawMenu()
	{
		//clean up, background and logo
		graphics.setClip(0, 0, 176, 204);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		graphics.drawImage(menuLogo, logoX, logoY, 0);
				
		//menu items
		for(int i = 0;i < 7;i++)
		{
			//only enabled items
			if(menuItemEnabled[i])
			{
				//decorator underlying and button decorations
				if(i == selectedIndex)
				{
					// This centres the underline on the text row, for example (16 - 4) / 2 = 6 px
					// below the item top.
					int compensation = (menuFont.lineHeight - menuLineHeight) / 2;
					
					//underlying
					int y = menuItemY[i] + compensation;
					graphics.setClip(0, 0, 176, 204);
					graphics.drawImage(menuLine, menuLineX, y, 0);

					compensation = (menuFont.lineHeight - bulletHeight) / 2;
					
					//button
					y = menuItemY[i] + compensation;
					// The left bullet sits two bullet widths left of the text, which leaves one
					// bullet width of gap. The right one at x + 3w + width mirrors it. With text
					// 80 wide and w = 6, the text spans 48..128, the bullets sit at 36 and 134.
					int x = ((176 - menuItemWidth[i]) / 2) - (bulletWidth << 1);
					
					graphics.drawImage(menuBullet, x, y, 0);
					graphics.drawImage(menuBullet, x + (bulletWidth * 3) + menuItemWidth[i], y, 0);
				}
				
				menuFont.drawSprite(graphics, menuItemX[i], menuItemY[i], 0, menuItemData[i]);
			}
		}
		
		//paint softkeys if menu controls are enabled 
		if(selectedIndex > -1)
			canvas.drawSoftLabel(softKeys, true, 0);
		
		//present to screen
		canvas.flushGraphics();
	}
	
	//Layout the main menu.
	private static void layoutMenu(boolean appearing)
	{
		//vertical centering
		int items = 7;
		
		//move logo
		logoX = (176 - menuLogo.getWidth()) / 2;
		logoY = 4;
		logoVelocity = 0;
		
		if(appearing)
		{
			// This runs the hide motion ahead of time without drawing, so runMenuTransition(true)
			// can replay it backwards. With height 30, y goes 4, 2, -2, -8, -16, -26, -38 while
			// velocity reaches 12.
			do
			{
				logoVelocity += 2;
				logoY -= logoVelocity;
			}
			while(logoY > -menuLogo.getHeight());
		}
		
		//enable continue if we have a saved game
		menuItemEnabled[0] = hasSavedGame;
		
		//enable site url
		menuItemEnabled[5] = (siteUrl != null);

		//proper enabled items count
		if(!menuItemEnabled[0]) --items;
		if(!menuItemEnabled[5]) --items;
		
		//compute slide spacing
		int itemHeight = menuFont.lineHeight;
		
		//compute space to spend
		int space = (menuAreaHeight - itemHeight) / items;
		
		//compute and center
		int y, spacePlus = (menuAreaHeight - ((items - 1) * space) - itemHeight) / 2;
		y = headerHeight + spacePlus;
		
		//position them
		for(int i = 0;i < 7;i++)
		{
			menuItemY[i] = y;
			// Start offsets are -14 for item 0 down to -2 for item 6. Slides grow by 2 per step
			// and only move an item once positive, so lower items start first. All values stay
			// even, which the exact == 0 test later relies on.
			menuItemSlide[i] = -((7 - i) << 1);
			
			// A disabled item keeps the Y of the next enabled one but is never drawn or selected.
			if(menuItemEnabled[i]) y += space;
		}
		
		//move items out of the screen
		if(appearing)
		{
			do
			{
				for(int i = 0;i < 7;i++)
				{
					if(menuItemSlide[i] > 0)
						menuItemY[i] += menuItemSlide[i];
	
					menuItemSlide[i] += 2;
				}
			}
			while(menuItemY[0] < 204);
		}
	}
	
	//Move the menu elements a frame.
	private static void runMenuTransition(boolean showInside)
	{
		//layout
		layoutMenu(showInside);
		
		//fast backup
		int selectedCopy = selectedIndex;
		
		//do not allow controls here
		selectedIndex = -1;
		
		//loop flag
		boolean looping;
		
		//time control
		frameTimer.reset();
		
		//interactive loop
		do
		{
			//begin control
			frameTimer.markNow();
			
			//transition
			if(showInside)
			{
				// Each step exactly undoes one step of the hide loop in layoutMenu, so the logo
				// lands back on y = 4 with velocity 0.
				if(logoVelocity > 0)
				{
					logoY += logoVelocity;
					logoVelocity -= 2;
				}
				
				for(int i = 0;i < 7;i++)
				{
					// Decrementing before moving is the inverse of the hide loop's
					// move-then-increment, so every item returns to its layout Y.
					menuItemSlide[i] -= 2;
					if(menuItemSlide[i] > 0)
						menuItemY[i] -= menuItemSlide[i];
				}
				
				// Item 6 started sliding first and holds the largest slide, so it is the last to
				// reach 0.
				looping = !(menuItemSlide[6] == 0 && logoVelocity == 0);
			}
			else
			{
				// The logo starts rising only once item 0 has begun to slide, which happens 8
				// steps after item 6.
				if(menuItemSlide[0] > 0)
				{
					if(logoY > -logoHeight)
					{
						logoVelocity += 2;
						logoY -= logoVelocity;
					}
				}
				
				for(int i = 0;i < 7;i++)
				{
					// Items already below the screen stop updating, so their slides stop growing.
					if(menuItemY[i] < 204)
					{
						if(menuItemSlide[i] > 0)
							menuItemY[i] += menuItemSlide[i];

						menuItemSlide[i] += 2;
					}
				}
				
				looping = !(menuItemY[0] >= 204 && logoY <= -logoHeight);
			}
			
			//draw
			if(frameTimer.needsWait())
				drawMenu();
			
			//finish frame
			frameTimer.waitForFrame();
		}
		while(looping);
		
		//restore
		selectedIndex = selectedCopy;
	}
	
	//Scrollable text arrays.
	private static void runScrollList(int[] header,int[] data)
	{
		//split data
		int[][] dataLines = spriteFont.splitLines(data, 148);
		int[] dataX = new int[dataLines.length];
		for(int i = 0;i < dataLines.length;i++)
			dataX[i] = (176 - spriteFont.widthOf(dataLines[i])) / 2;
		
		//init and center
		int y = 28 + menuFont.lineHeight + spriteFont.lineHeight;
		int pageHeight = (204 - y - 14) / spriteFont.lineHeight; 
		int scrollIndex = 0, exitFlag = 0;
		int lineCount = dataLines.length, x = (176 - menuFont.widthOf(header)) / 2;
		
		//vertical centering
		if(lineCount < pageHeight)
			y += (204 - y - (lineCount * spriteFont.lineHeight)) / 2; 
		
		//compute scroll box info
		int scrollAreaHeight = pageHeight * spriteFont.lineHeight;
		int scrollBoxX = 163, scrollBoxY = y;
		
		//clear keys
		canvas.waitForKeys(false);
		
		//interactive loop
		frameTimer.reset();
		do
		{
			//begin control
			frameTimer.markNow();
			
			//handle input
			int ks = canvas.getKeyStates();
			
			//previous
			if((ks & GameCanvas.UP_PRESSED) != 0)
			{
				// Unlike the other screens, this is level-triggered: holding a key scrolls one
				// line per loop pass.
				if(scrollIndex > 0) --scrollIndex; 
			}

			//next
			if((ks & GameCanvas.DOWN_PRESSED) != 0)
			{
				// Scrolling stops once the last line is on the page, so scrollIndex never exceeds
				// lineCount - pageHeight.
				if(scrollIndex + pageHeight < lineCount) ++scrollIndex;			
			}
							
			//exit
			if((ks & 0x2100) != 0)
			{
				exitFlag = 1;
			}
			
			//draw
			if(frameTimer.needsWait())
			{
				//clean up, background and options and header
				graphics.setClip(0, 0, 176, 204);
				graphics.drawImage(backgroundImage, 0, 0, 0);
				menuFont.drawSprite(graphics, x, 14, 0, header);
				
				int n = (lineCount < pageHeight) ? lineCount : pageHeight;
				
				//render text lines
				for(int i = 0;i < n;i++)
				{
					spriteFont.drawSprite(graphics, dataX[i + scrollIndex], y + i * spriteFont.lineHeight, 0, dataLines[i + scrollIndex]);
				}
				
				//draw scroll bar if needed
				if(lineCount > pageHeight)
				{
					//draw box
					graphics.setClip(0, 0, 176, 204);
					graphics.setColor(0x4F0016);
					graphics.fillRect(scrollBoxX, scrollBoxY, 4, scrollAreaHeight);
					
					//draw marker
					int markerX = scrollBoxX + ((4 - bulletWidth) / 2);
					// This runs only when lineCount > pageHeight, so the divisor is at least 1.
					// With a 130 px bar, a 6 px bullet, 20 lines and 13 per page, index 7 puts the
					// marker at 124, the bar's bottom.
					int markerY = scrollBoxY + ((scrollAreaHeight - bulletHeight) * scrollIndex / (lineCount - pageHeight));
					
					graphics.drawImage(menuBullet, markerX, markerY, 0);
				}
				
				//present to buffer
				canvas.drawSoftLabel(softKeys, true, 0);
				//update screen
				canvas.flushGraphics();
			}
			
			//finish frame
			frameTimer.waitForFrame();
		}
		while(exitFlag == 0);
				
		//garbage collect
		System.gc();
		
		//wait for keys on exit
		canvas.waitForKeys(false);
		
		frameTimer.reset();
	}
	
	//Open site URL and show error (if needed).
	private static void openSiteUrl()
	{
		boolean success;
		Font errorFont;
		int y = 0;
		
		//try open
		try
		{
			// The result only tells whether the MIDlet must exit first. Any exception counts as a
			// failed request and falls through to the error screen.
			BD.midlet.platformRequest(siteUrl);
			success = true;
		}
		catch(Throwable t)
		{
			success = false;
		}
		
		//show error
		if(!success)
		{
			//wait for keys
			canvas.waitForKeys(false);
			
			//get font
			errorFont = Font.getDefaultFont();
			
			//prepare background
			graphics.setClip(0, 0, 176, 204);
			graphics.drawImage(backgroundImage, 0, 0, 0);

			//show error
			y = (204 - (((1 + messageLines.length) * spriteFont.lineHeight) + errorFont.getHeight())) / 2;
			for(int i = 0;i < messageLines.length;i++)
			{
				spriteFont.drawSprite(graphics, (176 - spriteFont.widthOf(messageLines[i])) / 2, y, 0, messageLines[i]);
				y += spriteFont.lineHeight;
			}
			y += spriteFont.lineHeight;
			
			//show the URL
			graphics.setClip(0, 0, 176, 204);
			graphics.setColor(0x00FFFFFF);
			graphics.setFont(errorFont);
			graphics.drawString(siteUrl, (176 - errorFont.stringWidth(siteUrl)) / 2, y, 0);
			
			//update screen
			canvas.flushGraphics();
			
			//wait and clear
			canvas.waitForKeys(true);
			canvas.waitForKeys(false);
		}
	}
	
	//Run options screen.
	private static boolean runOptionsScreen()
	{
		//highlight and change flags
		boolean lit = false, changeFlag = false;
		
		//clear keys
		canvas.waitForKeys(false);
		
		//prepare
		int[] titleText = menuItemData[2];
		int titleX = (176 - menuFont.widthOf(titleText)) / 2;
		int[][] labels = new int[][] {soundLabel, sortLabel, speedLabel};
		// The screen edits copies of config bytes 0, 1 and 4 and writes them back only after exit,
		// except sound.
		int[] settings = new int[] {BD.cfg[0], BD.cfg[1], BD.cfg[4]};
		int[][][] options = new int[][][] {soundOptions, sortOptions, speedOptions};
	
		//compute sizes
		int extra = spriteFont.lineHeight / 2;
		// Each setting takes a label, half a line, the value, half a line and two lines. That is
		// about four lines each, so twelve lines in total.
		int height = (3 * spriteFont.lineHeight) * 4;
		int y = 14 + menuFont.lineHeight + (190 - menuFont.lineHeight - height) / 2;
		
		//setting index and blink
		int index = 0, blink = 0;
		
		//exit flag and key state
		int exit = 0, keyStates = 0;
		
		//time control
		frameTimer.reset();
		
		//interactive loop
		do
		{
			//begin control
			frameTimer.markNow();
			
			//handle input
			int ks = canvas.getKeyStates();
			if(ks != keyStates)
			{
				//previous
				if((ks & GameCanvas.UP_PRESSED) != 0)
				{
					if(index > 0) --index;
				}
				
				//next
				if((ks & GameCanvas.DOWN_PRESSED) != 0)
				{
					if(index < 2) ++index;
				}
				
				//change setting
				if((ks & GameCanvas.FIRE_PRESSED) != 0)
				{
					//cycle between speeds			
					if(index == 2) 
					{
						// Speed cycles through 0, 1, 2; the other settings toggle between 0 and
						// 1.
						++settings[index];
						if(settings[index] > 2)
							settings[index] = 0;
					}
					else //other config options
					{
						settings[index] = 1 - settings[index];
						
						//change music immediately!!!
						if(index == 0)
						{
							// Sound is written to the config at once so the music reacts while the
							// screen is still open.
							BD.cfg[0] = (byte) settings[index];
							GameScreen.music.play(0, 1, BD.cfg[0]);
						}
					}

					changeFlag = true;
				}
				
				//press
				if((ks & 0x2000) != 0)
				{
					exit = 1;
				}
				
				keyStates = ks;
			}
			

			blink = ((blink + 1) % 10);
			
			//draw
			if(frameTimer.needsWait())
			{
				//clean up, background and options and header
				graphics.setClip(0, 0, 176, 204);
				graphics.drawImage(backgroundImage, 0, 0, 0);
				menuFont.drawSprite(graphics, titleX, 14, 0, titleText);
				
				int itemY = y;
				
				//render options
				for(int i = 0;i < 3;i++)
				{
					lit = (i == index) && (((blink / 5) % 2) == 0);
					spriteFont.drawSprite(graphics, (176 - spriteFont.widthOf(labels[i])) / 2, itemY, lit ? 1 : 0, labels[i]);
					itemY += spriteFont.lineHeight + extra;
					spriteFont.drawSprite(graphics, (176 - spriteFont.widthOf(options[i][settings[i]])) / 2, itemY, lit ? 1 : 0, options[i][settings[i]]);
					itemY += extra + (spriteFont.lineHeight << 1);
				}
				
				//present to buffer
				canvas.drawSoftLabel(softKeys, true, 0);
				//update screen
				canvas.flushGraphics();
			}
			
			//finish frame
			frameTimer.waitForFrame();
		}
		while(exit == 0);
		
		//copy
		BD.cfg[0] = (byte) settings[0];
		BD.cfg[1] = (byte) settings[1];
		BD.cfg[4] = (byte) settings[2];

		//clear keys
		canvas.waitForKeys(false);
		
		//time control
		frameTimer.reset();
		
		//return
		return changeFlag;
	}

	//Show the splash screens.
	private static void showSplashScreens()
	{
		//logos
		for(int i = 1;true;i++)
		{
			Image img = null;
			
			//try load
			try
			{
				System.gc();
				img = Image.createImage("/logo" + i + ".png");
				
				//paint and update
				graphics.setClip(0, 0, 176, 204);
				graphics.drawImage(backgroundImage, 0, 0, 0);
				graphics.drawImage(img, (176 - img.getWidth()) / 2, (204 - img.getHeight()) / 2, 0);
				canvas.flushGraphics();
				
				//stall
				try
				{
					Thread.sleep(3000);
				}
				catch(Exception x)
				{
					
				}
				
			}
			catch(Exception x)
			{
				break;
			}
			finally
			{
				img = null;
			}
		}

		//sound question screen!!!
		int index = BD.cfg[0];
		index = selectOption(backgroundImage, soundPrompt, soundAnswers, index);
		BD.cfg[0] = (byte) index; //copy to active array
		
		//start the menu music
		GameScreen.music.play(0,  -1, BD.cfg[0]);
		
		//splash
		try
		{
			System.gc();
			// A missing or unloadable splash is skipped silently.
			Image img = Image.createImage("/splash.png");
			
			//paint and update
			graphics.setClip(0, 0, 176, 204);
			graphics.setColor(0x00000000);
			graphics.fillRect(0, 0, 176, 204);
			graphics.drawImage(img, (176 - img.getWidth()) / 2, (204 - img.getHeight()) / 2, 0);
			canvas.flushGraphics();
			
			//stall
			try
			{
				Thread.sleep(3000);
			}
			catch(Exception x)
			{
				
			}
					
		}
		catch(Exception x)
		{
			
		}
		
		//release memory
		System.gc();
	}
	
	//Restart the menu music.
	private static void startMenuMusic()
	{
		//stop current music
		GameScreen.music.stopCurrent();
		
		//wait until the canvas is shown again
		do 
		{
			BaseCanvas.sleepTick();
		}
		while(canvas.hidden);
		
		GameScreen.music.loadMidi("/menu.mid");
		GameScreen.music.play(0, 1, BD.cfg[0]);
	}

	//Curtain animation.
	private static void runCurtainAnimation()
	{
		//move flag
		boolean move = false;
		
		//init a line array
		int[] line = new int[21];
		// There are 21 strips of 10 px, covering 210 px, which is enough for the 204 px screen.
		// Strip i starts i steps late, so strip 20 is full after 30 steps, when the loop ends.
		for(int i = 0;i < line.length;i++)
			line[i] = -i;
		
		//time control
		frameTimer.reset();
		
		//do animation
		do
		{
			//begin control
			frameTimer.markNow();
			
			//move lines
			move = false;
			for(int i = 0;i < line.length;i++)
			{
				if(line[i] < 10)
				{
					move = true;
					++line[i];
				}
			}
			
			//draw
			if(frameTimer.needsWait())
			{
				for(int i = 0;i < line.length;i++)
				{
					if(line[i] > 0)
					{
						// The clip limits each redraw to a strip's current height.
						graphics.setClip(0, i * 10, 176, line[i]);
						graphics.drawImage(backgroundImage, 0, 0, 0);
					}
				}
				
				canvas.flushGraphics();
			}
			
			//finish frame
			frameTimer.waitForFrame();
		}
		while(move);
		
		frameTimer.reset();
	}
	
	//Run credit screen.
	private static void runCreditsScroll()
	{
		//clear keys
		canvas.waitForKeys(false);
		int[][] creditLines = spriteFont.splitLines(creditsText, 148);
		int[][] helpLines = spriteFont.splitLines(helpText, 148);
		
		//credits background
		Image credits = BaseCanvas.loadImage("/gmback.png");
		
		//sync
		int delay = 100;
		int y = (204 - (creditLines.length * spriteFont.lineHeight)) / 2;
		int helpY = 204;
		
		//end flag and key state
		int blink = 0, end = 0;
		
		//time control
		frameTimer.reset();
		
		//interactive loop
		do
		{
			//begin control
			frameTimer.markNow();
			
			//handle input
			int ks = canvas.getKeyStates();
			if((ks & 0x6000) != 0)
			{
				end = 1;
			}
			
			//step
			if(delay > 0)
				--delay;
			else
			{
				--y;
				--helpY;
			}
			
			//blink timer
			blink = ((blink + 1) % 10);
			
			//draw
			if(frameTimer.needsWait())
			{
				
				//clean up, background
				graphics.setClip(0, 0, 176, 204);
				graphics.drawImage(credits, 0, 0, 0);

				int selectedFrame = (blink / 5) % 2;
				int ya = y;
				
				//draw credits
				for(int i = 0;i < creditLines.length;i++)
				{
					// Lines already above the top are skipped.
					if(ya + spriteFont.lineHeight > 0)
						spriteFont.drawSprite(graphics, (176 - spriteFont.widthOf(creditLines[i])) / 2, ya, selectedFrame, creditLines[i]);
					ya += spriteFont.lineHeight;
				}
				
				ya = helpY;
				
				//draw help
				for(int i = 0;i < helpLines.length;i++)
				{
					if(ya < 204 && ya + spriteFont.lineHeight > 0)
						spriteFont.drawSprite(graphics, (176 - spriteFont.widthOf(helpLines[i])) / 2, ya, 0, helpLines[i]);
					ya += (spriteFont.lineHeight << 1);
				}
				
				//end animation
				if(ya + spriteFont.lineHeight < 0) end = 1; 

				//update screen
				canvas.flushGraphics();
			}
			
			//finish frame
			frameTimer.waitForFrame();
		}
		while(end == 0);
				
		//garbage collect
		System.gc();
		
		//wait for keys on exit
		canvas.waitForKeys(false);
	}
	
	//Run main menu options.
	public static final int runMainMenu()
	{
		//clear keys
		canvas.waitForKeys(false);
		
		//start music from anywhere		
		GameScreen.music.loadMidi("/menu.mid");
		
		//show splash only once
		if(!splashShown)
		{
			splashShown = true;
			showSplashScreens();	
		}
		else
		{
			//ensure we are playing music
			GameScreen.music.play(0, -1, BD.cfg[0]);
		}
			
		//yes, this is the entry point for the credits scroll 
		if(GameScreen.sceneState != 0)
		{
			//force continue to be disabled
			BD.cfg[2] = 0;
			
			//run credits
			if(GameScreen.sceneState == 180)
			{
				// The state is cleared before running so the scene is not replayed on the next
				// menu entry.
				GameScreen.sceneState = 0;
				runCreditsScroll();
			}
			else if(GameScreen.sceneState == 181)
			{
				GameScreen.sceneState = 0;
				
				//curtain
				runCurtainAnimation();
				
				//show end and quit if user presses button
				selectOption(GameScreen.background, exitText, new int[][] {softKeys}, 0);
			}
		}
		
		//init timer
		frameTimer.reset();
		
		//init done flag and state
		boolean done = false;
		int keyStates = 0;
		
		//preload
		runMenuTransition(true);
		// This resets positions and slides to the resting layout with the logo velocity at 0.
		layoutMenu(false);
		
		//interactive loop
		do
		{
			//begin control
			frameTimer.markNow();
			
			//handle input
			int ks = canvas.getKeyStates();
			if(ks != keyStates)
			{
				//previous
				if((ks & GameCanvas.UP_PRESSED) != 0)
				{
					do
					{
						// Wraps around and skips disabled items. Items 1 to 4 and 6 are never
						// disabled, so the loop ends.
						if(--selectedIndex < 0) selectedIndex += 7; 
					}
					while(!menuItemEnabled[selectedIndex]);
				}
	
				//next
				if((ks & GameCanvas.DOWN_PRESSED) != 0)
				{
					do
					{
						if(++selectedIndex >= 7) selectedIndex -= 7;
					}
					while(!menuItemEnabled[selectedIndex]);
				}
								
				//press
				if((ks & 0x2100) != 0)
				{
					if(selectedIndex == 0)
					{
						done = true; //exit, return and continue game
					}
					else if(selectedIndex == 1)
					{
						//hide menu
						runMenuTransition(false);
						
						//yes, selected a new game, but we have a savegame --> ASK!!!!
						if(hasSavedGame)
						{
							// Only option 1 goes ahead, and the preselected option is 0.
							if(selectOption(backgroundImage, continuePrompt, yesNoOptions, 0) != 1)
							{
								//cancelled, so restore state, show menu and try again
								runMenuTransition(true);
							}
							else //set new game type and start
							{
								BD.cfg[3] = (byte) selectOption(backgroundImage, gameTypePrompt, gameTypeOptions, BD.cfg[3]);
								BD.cfg[2] = 0; //starting fresh
								// The config is persisted before the game starts, so the chosen
								// game type and the cleared continue flag survive.
								RecordStoreUtil.saveBytes("BD.CONFIG", BD.cfg);
								done = true; //exit
							}
						}
						else //no saved game, set game type anyways!!! and start
						{
							BD.cfg[3] = (byte) selectOption(backgroundImage, gameTypePrompt, gameTypeOptions, BD.cfg[3]);
							BD.cfg[2] = 0; //starting fresh
							RecordStoreUtil.saveBytes("BD.CONFIG", BD.cfg);
							done = true; //exit
						}
						
					}
					else if(selectedIndex == 6) //yes, choosing "quit" in menu or exiting
					{
						//hide menu
						runMenuTransition(false);
						
						if(selectOption(backgroundImage, quitPrompt, yesNoOptions, 0) == 1)
						{
							//yep, user wants to quit, so exit to native platform
							done = true;
						}
						else
						{
							//cancelled, so restore state, show menu and try again
							runMenuTransition(true);
						}
					}
					else if(selectedIndex == 4) //"HELP"
					{									
						//hide menu
						runMenuTransition(false);
						
						//display help
						runScrollList(menuItemData[selectedIndex], helpText);
						
						//show menu
						runMenuTransition(true);
					}
					else if(selectedIndex == 3) //"ABOUT"
					{									
						//hide menu
						runMenuTransition(false);
						
						//display about
						runScrollList(menuItemData[selectedIndex], aboutText);
						
						//show menu
						runMenuTransition(true);
					}
					else if(selectedIndex == 5) //site URL
					{
						//hide menu
						runMenuTransition(false);
						
						//do open
						openSiteUrl();
						
						//show menu
						runMenuTransition(true);
					}
					else if(selectedIndex == 2) //"OPTIONS"
					{						
						//hide menu
						runMenuTransition(false);
						
						//run options
						if(runOptionsScreen())
							RecordStoreUtil.saveBytes("BD.CONFIG", BD.cfg);
						
						//show menu
						runMenuTransition(true);
					}
				}
				
				keyStates = ks;
			}
			
			//restart music after the canvas was hidden
			if(canvas.hidden)
			{
				startMenuMusic();
			}
			
			//draw
			if(frameTimer.needsWait())
				drawMenu();
			
			//finish frame
			frameTimer.waitForFrame();
		}
		while(!done);
		
		//shutdown music
		GameScreen.music.unloadAll();
		
		//wait for keys on exit
		canvas.waitForKeys(false);
		
		//return selected option
		return selectedIndex;
	}
}
