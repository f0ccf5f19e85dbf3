/*
 * Times the first launch through Phone.start, which waits for the menu, and checks what the launch
 * wrote to the empty store: "1" in record 1, "0" in records 2 to 4, and a single zero byte in
 * record 5, so no RESUME row is shown.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 1: the first launch, on an empty record store. */
public class StartTest {

	@Test
	public void firstLaunchCreatesTheRecordsThenShowsSplashAndMenu() throws Exception {
		long started = System.currentTimeMillis();
		MainClass midlet = Phone.start();
		long toMenu = System.currentTimeMillis() - started;

		// The launch, splash included, must take more than 3000 ms to reach the menu.
		assertTrue("the splash stays about 4 s, took " + toMenu, toMenu > 3000);
		assertTrue("the splash ran its 40 ticks", midlet.splashCanvas.ticks > 40);
		assertEquals("MENU", midlet.menuList.title);
		assertEquals(Arrays.asList("NEW GAME", "LEVELS", "INFO", "SETTINGS", "ABOUT US"), Phone.labels());
		assertEquals("1", midlet.readString(1));
		assertEquals("0", midlet.readString(2));
		assertEquals("0", midlet.readString(3));
		assertEquals("0", midlet.readString(4));
		assertArrayEquals(new byte[] { 0 }, midlet.readRecord(5));
		assertTrue(midlet.soundEnabled);
		assertNotNull("the start clip was played", midlet.player);
	}
}
