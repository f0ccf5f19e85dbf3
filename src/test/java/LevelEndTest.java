import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 11 and 12: the end of a level and of the game, and the clips played then. */
public class LevelEndTest extends Phone {

	/** Resumes a game where the player's last card, a 2, is claimed as a 2 and so ends the level. */
	void winLevel(int level, int yourScore) throws InterruptedException {
		byte[] position = position(level, new int[] { 102 }, new int[] { 103, 104, 105 }, new int[0], new int[0]);
		position[YOUR_SCORE] = (byte) yourScore;
		resume(position);
		claimFirstCardAs(2);
		press(KEY_5, KEY_5);
	}

	/**
	 * The soft key labels the table shows. Paint clears and sets them each frame, so each is read
	 * once: a frame caught half-way reads as not yet.
	 */
	boolean softKeys(String left, String right) {
		Command leftKey = midlet.gameCanvas.leftCommand, rightKey = midlet.gameCanvas.rightCommand;
		return leftKey != null && left.equals(leftKey.getLabel()) && rightKey != null
				&& right.equals(rightKey.getLabel());
	}

	@Test
	public void anEmptyHandWinsTheLevelAndNextDealsTheNextLevel() throws Exception {
		midlet.saveString("0", 3, false);
		Player startClip = midlet.player;
		winLevel(1, 0);
		waitFor(() -> softKeys("Next", "Pause"));
		assertEquals(5000, CardGameCanvas.yourScore);
		assertEquals(0, CardGameCanvas.mobileScore);
		// paint starts the end clip after it sets the soft keys: the player is read once a try
		waitFor(() -> {
			Player endClip = midlet.player;
			return endClip != null && endClip != startClip && endClip.getState() == Player.STARTED;
		});

		press(RIGHT_SOFT);
		waitFor(() -> shows(midlet.menuList));
		assertEquals("RESUME", labels().get(0));
		assertEquals(1, midlet.readRecord(5)[LEVEL_OVER]);

		startGame("RESUME");
		press(LEFT_SOFT);
		byte[] save = saved();
		assertEquals(2, save[LEVEL]);
		assertEquals(30, cards(save, MINE).size());
		assertEquals(30, cards(save, MOBILE).size());
		assertEquals(5, save[YOUR_SCORE]);
	}

	@Test
	public void theGameEndsAtFifteenThousandOrAfterLevelFive() throws Exception {
		midlet.saveString("0", 2, false);
		winLevel(3, 10);
		waitFor(() -> softKeys("Menu", "Exit"));
		assertEquals(15000, CardGameCanvas.yourScore);
		press(LEFT_SOFT);
		waitFor(() -> shows(midlet.menuList));
		assertEquals("the high score is kept", "15000", midlet.readString(2));
		assertArrayEquals("the saved game is cleared", new byte[1], midlet.readRecord(5));
		assertEquals(Arrays.asList("NEW GAME", "LEVELS", "INFO", "SETTINGS", "ABOUT US"), labels());

		leaveGame();
		midlet.saveString("1", 3, false);
		Player lastClip = midlet.player;
		winLevel(5, 0);
		waitFor(() -> softKeys("Menu", "Exit"));
		assertEquals(5000, CardGameCanvas.yourScore);
		assertSame("no clip with sound off", lastClip, midlet.player);
		press(LEFT_SOFT);
		waitFor(() -> shows(midlet.menuList));
		assertEquals("a lower score leaves the high score", "15000", midlet.readString(2));
	}
}
