/*
 * Starts the MIDlet on its menu with Phone.start, presses the right soft key, and checks that the
 * bridge no longer reports this MIDlet as current.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: Exit from MENU. */
public class ExitTest {

	@Test
	public void exitFromMenuEndsTheMidlet() throws Exception {
		MainClass midlet = Phone.start();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
