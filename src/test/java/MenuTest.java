/*
 * Walks the menu lists and the text screen through Phone's key presses and checks titles, rows,
 * scrolling and the records the settings write. The MIDlet is started before each test, and
 * records 2 to 5 are written directly to set up stored high scores, settings and saved games.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 5 to 7, and the menu that RESUME shifts. */
public class MenuTest extends Phone {

	/**
	 * Joins only the first lineCount lines, the ones the wrapped text fills.
	 */
	String shownText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < midlet.textCanvas.lineCount; i++)
			text.append(midlet.textCanvas.lines[i]);
		return text.toString();
	}

	@Test
	public void highScoreShowsTheLargerOfStoredAndSessionScore() throws Exception {
		midlet.saveString("5000", 2, false);
		menu();
		choose("INFO");
		choose("HIGH SCORE");
		waitFor(() -> shows(midlet.textCanvas));
		assertEquals("HIGH SCORE", midlet.textCanvas.title);
		assertEquals("5000", shownText().trim());

		byte[] save = position(2, new int[] { 102, 103 }, new int[] { 104 }, new int[0], new int[0]);
		// Score bytes show in thousands, so this saved 10 reads as 10000, which beats the stored
		// 5000.
		save[YOUR_SCORE] = 10;
		resume(save);
		// Options, three KEY_8 presses to row 3, Pause, then LEFT_SOFT leave the game for the
		// menu.
		press(RIGHT_SOFT, KEY_8, KEY_8, KEY_8, LEFT_SOFT);
		waitFor(() -> shows(midlet.menuList));
		choose("INFO");
		choose("HIGH SCORE");
		assertEquals("10000", shownText().trim());
	}

	@Test
	public void textsWrapScrollAndOkGoesBack() throws Exception {
		menu();
		choose("INFO");
		choose("HELP");
		assertEquals(Arrays.asList("HOW TO PLAY", "RULES", "SCORING"), labels());
		choose("HOW TO PLAY");
		waitFor(() -> shows(midlet.textCanvas));
		TextCanvas text = midlet.textCanvas;
		assertEquals("HOW TO PLAY", text.title);
		assertTrue(text.lines[0].startsWith("1)This game "));
		boolean newLineStartsItem = false;
		for (int i = 0; i < text.lineCount; i++) {
			// Each wrapped line, without its trailing spaces, must fit within 128 pixels in the
			// canvas font.
			assertTrue(text.lines[i], text.font.stringWidth(text.lines[i].trim()) <= 128);
			newLineStartsItem |= text.lines[i].startsWith("2)To pick ");
		}
		assertTrue("a new line starts after \\n", newLineStartsItem);
		assertTrue(shownText().endsWith("MS- Mobile score "));

		// UP at the top keeps the offset at 0, and each DOWN then moves it by one line.
		press(UP);
		assertEquals(0, text.scrollOffset);
		press(DOWN, DOWN);
		assertEquals(2, text.scrollOffset);
		// More DOWN presses than there are lines, to show that scrolling stops at the end.
		for (int i = 0; i < text.lineCount; i++)
			press(DOWN);
		assertEquals("stops at the last line", text.lineCount, text.visibleEnd);
		int last = text.scrollOffset;
		press(UP);
		assertEquals(last - 1, text.scrollOffset);

		press(LEFT_SOFT);
		waitFor(() -> shows(midlet.menuList));
		assertEquals("HELP", midlet.menuList.title);

		menu();
		choose("ABOUT US");
		assertEquals("ABOUT US", text.title);
		assertTrue(shownText().startsWith("Copyright"));
		menu();
		choose("INFO");
		choose("DISCLAIMER");
		assertEquals("DISCLAIMER", text.title);
		assertTrue(text.lineCount > 5);
	}

	@Test
	public void settingsAreStoredPreselectedAndSoundIsReadAtGameStart() throws Exception {
		menu();
		choose("SETTINGS");
		assertEquals(Arrays.asList("SOUND", "VIBRATION"), labels());
		choose("SOUND");
		assertEquals("SOUND", midlet.menuList.title);
		assertEquals(Arrays.asList("ON", "OFF"), labels());
		assertEquals(0, midlet.menuList.getSelectedIndex());
		choose("OFF");
		// Choosing OFF stores "1" in record 3 and returns to SETTINGS.
		assertEquals("1", midlet.readString(3));
		assertEquals("SETTINGS", midlet.menuList.title);
		choose("SOUND");
		assertEquals("the stored OFF is pre-selected", 1, midlet.menuList.getSelectedIndex());
		press(RIGHT_SOFT);
		assertEquals("SETTINGS", midlet.menuList.title);

		choose("VIBRATION");
		assertEquals("VIBRATION", midlet.menuList.title);
		choose("OFF");
		assertEquals("1", midlet.readString(4));
		choose("VIBRATION");
		assertEquals(1, midlet.menuList.getSelectedIndex());

		assertTrue(midlet.soundEnabled);
		startGame("NEW GAME");
		assertTrue("sound is read again at game start", !midlet.soundEnabled);
	}

	@Test
	public void resumeRowShiftsTheMenu() throws Exception {
		// One zero byte in record 5 means no saved game, so with no RESUME row, row 2 is INFO.
		midlet.saveRecord(new byte[1], 5, false);
		menu();
		press(DOWN, DOWN, SELECT);
		assertEquals("INFO", midlet.menuList.title);

		midlet.saveRecord(position(1, new int[] { 102 }, new int[] { 103 }, new int[0], new int[0]), 5, false);
		menu();
		assertEquals(Arrays.asList("RESUME", "NEW GAME", "LEVELS", "INFO", "SETTINGS", "ABOUT US"), labels());
		// With RESUME first, the same presses land on LEVELS instead.
		press(DOWN, DOWN, SELECT);
		assertEquals("LEVELS", midlet.menuList.title);
		assertEquals(Arrays.asList("LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4", "LEVEL 5"), labels());

		// a menu with no rows: up and down leave the phone answering keys
		serially(midlet::clearMenu);
		// press waits for each key on the event thread, so the test fails here if the empty list
		// stops key handling.
		press(UP, DOWN);
		assertEquals(0, midlet.menuList.getSelectedIndex());
	}
}
