import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 5 to 7, and the menu that RESUME shifts. */
public class MenuTest {

	MainClass midlet;

	@Before
	public void start() throws Exception {
		midlet = Phone.start();
	}

	@After
	public void leave() throws Exception {
		Phone.leaveGame();
	}

	String shownText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < midlet.textCanvas.lineCount; i++)
			text.append(midlet.textCanvas.lines[i]);
		return text.toString();
	}

	@Test
	public void highScoreShowsTheLargerOfStoredAndSessionScore() throws Exception {
		midlet.saveString("5000", 2, false);
		Phone.menu();
		Phone.choose("INFO");
		Phone.choose("HIGH SCORE");
		Phone.waitFor(() -> Phone.shows(midlet.textCanvas));
		assertEquals("HIGH SCORE", midlet.textCanvas.title);
		assertEquals("5000", shownText().trim());

		byte[] save = Phone.position(2, new int[] { 102, 103 }, new int[] { 104 }, new int[0], new int[0]);
		save[Phone.YOUR_SCORE] = 10;
		Phone.resume(save);
		Phone.press(Phone.RIGHT_SOFT, Phone.KEY_8, Phone.KEY_8, Phone.KEY_8, Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.shows(midlet.menuList));
		Phone.choose("INFO");
		Phone.choose("HIGH SCORE");
		assertEquals("10000", shownText().trim());
	}

	@Test
	public void textsWrapScrollAndOkGoesBack() throws Exception {
		Phone.menu();
		Phone.choose("INFO");
		Phone.choose("HELP");
		assertEquals(Arrays.asList("HOW TO PLAY", "RULES", "SCORING"), Phone.labels());
		Phone.choose("HOW TO PLAY");
		Phone.waitFor(() -> Phone.shows(midlet.textCanvas));
		TextCanvas text = midlet.textCanvas;
		assertEquals("HOW TO PLAY", text.title);
		assertTrue(text.lines[0].startsWith("1)This game "));
		boolean newLineStartsItem = false;
		for (int i = 0; i < text.lineCount; i++) {
			assertTrue(text.lines[i], text.font.stringWidth(text.lines[i].trim()) <= 128);
			newLineStartsItem |= text.lines[i].startsWith("2)To pick ");
		}
		assertTrue("a new line starts after \\n", newLineStartsItem);
		assertTrue(shownText().endsWith("MS- Mobile score "));

		Phone.press(Phone.UP);
		assertEquals(0, text.scrollOffset);
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, text.scrollOffset);
		for (int i = 0; i < text.lineCount; i++)
			Phone.press(Phone.DOWN);
		assertEquals("stops at the last line", text.lineCount, text.visibleEnd);
		int last = text.scrollOffset;
		Phone.press(Phone.UP);
		assertEquals(last - 1, text.scrollOffset);

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.shows(midlet.menuList));
		assertEquals("HELP", midlet.menuList.title);

		Phone.menu();
		Phone.choose("ABOUT US");
		assertEquals("ABOUT US", text.title);
		assertTrue(shownText().startsWith("Copyright"));
		Phone.menu();
		Phone.choose("INFO");
		Phone.choose("DISCLAIMER");
		assertEquals("DISCLAIMER", text.title);
		assertTrue(text.lineCount > 5);
	}

	@Test
	public void settingsAreStoredPreselectedAndSoundIsReadAtGameStart() throws Exception {
		Phone.menu();
		Phone.choose("SETTINGS");
		assertEquals(Arrays.asList("SOUND", "VIBRATION"), Phone.labels());
		Phone.choose("SOUND");
		assertEquals("SOUND", midlet.menuList.title);
		assertEquals(Arrays.asList("ON", "OFF"), Phone.labels());
		assertEquals(0, midlet.menuList.getSelectedIndex());
		Phone.choose("OFF");
		assertEquals("1", midlet.readString(3));
		assertEquals("SETTINGS", midlet.menuList.title);
		Phone.choose("SOUND");
		assertEquals("the stored OFF is pre-selected", 1, midlet.menuList.getSelectedIndex());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("SETTINGS", midlet.menuList.title);

		Phone.choose("VIBRATION");
		assertEquals("VIBRATION", midlet.menuList.title);
		Phone.choose("OFF");
		assertEquals("1", midlet.readString(4));
		Phone.choose("VIBRATION");
		assertEquals(1, midlet.menuList.getSelectedIndex());

		assertTrue(midlet.soundEnabled);
		Phone.startGame("NEW GAME");
		assertTrue("sound is read again at game start", !midlet.soundEnabled);
	}

	@Test
	public void resumeRowShiftsTheMenu() throws Exception {
		midlet.saveRecord(new byte[1], 5, false);
		Phone.menu();
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals("INFO", midlet.menuList.title);

		midlet.saveRecord(Phone.position(1, new int[] { 102 }, new int[] { 103 }, new int[0], new int[0]), 5, false);
		Phone.menu();
		assertEquals(Arrays.asList("RESUME", "NEW GAME", "LEVELS", "INFO", "SETTINGS", "ABOUT US"), Phone.labels());
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals("LEVELS", midlet.menuList.title);
		assertEquals(Arrays.asList("LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"), Phone.labels());
	}
}
