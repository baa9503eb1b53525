/*
 * Leaves through the main menu's Exit item twice: No returns to the menu, Yes ends the app. The
 * sound answer is written to BD.CONFIG only when the app is destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit from the main menu ends the app. */
public class QuitTest extends GameDriver {

	@Test
	public void job15QuitIsConfirmedSavesTheConfigAndEndsTheApp() {
		startGame(1);
		assertTrue("the sound answer is not saved yet", RecordStoreUtil.readBytes("BD.CONFIG") == null);
		chooseMenuItem(6);
		press(SELECT);
		waitFor("the main menu after No", GameDriver::menuReady);
		chooseMenuItem(6);
		press(DOWN);
		press(SELECT);
		waitFor("the app to end", () -> BD.main == null);
		assertEquals(0, BD.midletState);
		assertEquals("saved on destroy", 1, RecordStoreUtil.readBytes("BD.CONFIG")[0]);
	}
}
