/*
 * Runs the main menu and its screens in name order on one MIDlet started with sound on: the start
 * state, navigation, options, help and about, the site link, and pause with resume. Each test
 * starts on the menu where the one before it left it. job12 sets the speed back to 2 because the
 * later tests rely on that pace.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

/** The main menu and its screens, on one started game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameDriver {

	@BeforeClass
	public static void start() {
		// Yes to sound, which job01 sees as cfg[0] equal to 1.
		startGame(1);
	}

	@Test
	public void job01StartAsksForSoundThenShowsTheMenu() {
		assertEquals(1, BD.cfg[0]);
		assertTrue(menuReady());
		// no save game yet: Continue is hidden and New game is selected
		assertFalse(MainMenu.menuItemEnabled[0]);
		assertEquals(1, MainMenu.selectedIndex);
		for (int i = 1; i < 7; i++) {
			assertTrue("item " + i, MainMenu.menuItemEnabled[i]);
		}
	}

	@Test
	public void job02MenuWrapsSkipsHiddenItemsAndSelectsWithEitherKey() {
		// UP from item 1 wraps to the last item, 6. DOWN from 6 passes over the disabled Continue
		// and lands on 1.
		press(UP);
		assertEquals(6, MainMenu.selectedIndex);
		press(DOWN);
		assertEquals("Continue is skipped", 1, MainMenu.selectedIndex);
		press(DOWN);
		press(DOWN);
		assertEquals(3, MainMenu.selectedIndex);
		// The right soft key selects just as SELECT does. selectedIndex goes to -1 while the menu
		// slides out and returns to 3 once About is shown.
		press(SOFT_RIGHT);
		waitFor("About to open", () -> MainMenu.selectedIndex == -1);
		waitFor("About", () -> MainMenu.selectedIndex == 3);
		pause(400);
		press(SELECT);
		waitFor("the main menu", GameDriver::menuReady);
		assertEquals(3, MainMenu.selectedIndex);
	}

	@Test
	public void job12OptionsChangeSoundSortAndSpeedAndAreSaved() {
		byte[] before = BD.cfg.clone();
		chooseMenuItem(2);
		// The first option flips sound at once. The next two DOWN, SELECT pairs flip cfg[1] and
		// step cfg[4] on by one modulo 3, so the fast speed 2 becomes 0.
		press(SELECT);
		assertEquals("sound applies at once", 1 - before[0], BD.cfg[0]);
		press(DOWN);
		press(SELECT);
		press(DOWN);
		press(SELECT);
		press(SOFT_RIGHT);
		waitFor("the main menu", GameDriver::menuReady);
		// Level and game type, cfg[2] and cfg[3], are untouched, and leaving the options writes
		// the same five bytes to BD.CONFIG.
		assertArrayEquals(new byte[] {(byte) (1 - before[0]), (byte) (1 - before[1]), before[2], before[3], (byte) ((before[4] + 1) % 3)},
				BD.cfg);
		assertArrayEquals(BD.cfg, RecordStoreUtil.readBytes("BD.CONFIG"));
		BD.cfg[4] = 2;
	}

	@Test
	public void job13AboutAndHelpScrollWhenLongerThanAPage() {
		chooseMenuItem(4);
		press(SELECT);
		waitFor("the main menu", GameDriver::menuReady);
		// Wraps both texts as the screens do, at 148 pixels. With a 10-pixel menu font and an
		// 8-pixel sprite font, a page holds (204 - 28 - 10 - 8 - 14) / 8 = 18 lines.
		int[][] helpLines = MainMenu.spriteFont.splitLines(MainMenu.helpText, 148);
		int[][] aboutLines = MainMenu.spriteFont.splitLines(MainMenu.aboutText, 148);
		int page = (204 - 28 - MainMenu.menuFont.lineHeight - MainMenu.spriteFont.lineHeight - 14) / MainMenu.spriteFont.lineHeight;
		assertTrue("help needs the scroll bar", helpLines.length > page);
		assertTrue("about fits a page", aboutLines.length <= page);
		for (int[] line : helpLines) {
			assertTrue(MainMenu.spriteFont.widthOf(line) <= 148);
		}
		chooseMenuItem(3);
		press(SOFT_RIGHT);
		waitFor("the main menu", GameDriver::menuReady);
	}

	@Test
	public void job14SiteLinkHandsTheUrlToThePlatformAndShowsItOnlyWhenTheRequestFails() {
		assertEquals("http://localhost/", MainMenu.siteUrl);
		assertTrue(MainMenu.menuItemEnabled[5]);
		List<String> requests = new Vector<>();
		// Message listeners receive the text the emulator reports for a platform request, and the
		// test checks only that it ends with the URL.
		Message.addListener((level, title, text, error) -> requests.add(text));
		chooseMenuItem(5);
		waitFor("the platform request", () -> !requests.isEmpty());
		assertTrue(requests.get(0).endsWith(" http://localhost/"));
		// A request that succeeds returns to the menu without any key press.
		waitFor("the main menu, with no key pressed", GameDriver::menuReady);

		MicroEmulator host = MIDletBridge.getMicroEmulator();
		// A dynamic proxy over the host whose platformRequest throws ConnectionNotFoundException
		// and which forwards every other method to the real host, so that the failure path shows
		// the site screen.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MicroEmulator.class},
				(proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						throw new ConnectionNotFoundException();
					}
					return method.invoke(host, args);
				}));
		try {
			chooseMenuItem(5);
			assertFalse("the site screen waits for a key", menuReady());
			press(SELECT);
			waitFor("the main menu", GameDriver::menuReady);
		} finally {
			// Restored even when an assertion fails, since the later tests share this host.
			MIDletBridge.setMicroEmulator(host);
		}
	}

	@Test
	public void job16ResumeKeepsTheThreadAndRestartsTheMenuMusic() throws Exception {
		// The players object in use now, so that a reload on resume can be told apart from it.
		Object tracks = GameScreen.music.players;
		// pauseApp plus a different current Displayable stand for the app being sent to the
		// background, and the canvas then reports itself hidden.
		MIDletBridge.getMIDletAccess(BD.midlet).pauseApp();
		BD.display.setCurrent(new Form("elsewhere"));
		waitFor("the canvas to hide", () -> GameScreen.instance.hidden);
		pause(500);
		// On startApp the music must get new players instead of keeping the old ones, and the menu
		// must still react to keys.
		MIDletBridge.getMIDletAccess(BD.midlet).startApp();
		waitFor("the menu music to load again", () -> GameScreen.music.players != tracks && GameScreen.music.players != null);
		assertNotSame(tracks, GameScreen.music.players);
		pause(1000);
		int selected = MainMenu.selectedIndex;
		press(DOWN);
		assertTrue("the game thread still runs the menu", MainMenu.selectedIndex != selected);
	}
}
