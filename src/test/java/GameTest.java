/*
 * Plays rounds through Phone: a test writes a saved game with position or starts one from the
 * menu, presses keys on the table, then reads back what pauseApp stores through saved and cards.
 * Cards are ints of the form suit*100+rank, saved as a suit byte and a rank byte, so hands, pile
 * and shown cards are compared as lists.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Jobs 2 to 4 and 8 to 10: the deal, the player's turn, the options and the mobile's turn. */
public class GameTest extends Phone {

	/**
	 * Checks the suit*100+rank form: 305 gives suit 3 and rank 5 and passes, while 114 fails
	 * because rank 14 is above 13.
	 */
	static boolean valid(int card) {
		return card / 100 >= 1 && card / 100 <= 4 && card % 100 >= 1 && card % 100 <= 13;
	}

	static List<Integer> list(int... cards) {
		List<Integer> list = new ArrayList<Integer>();
		for (int card : cards)
			list.add(card);
		return list;
	}

	@Test
	public void newGameDealsTheWholeDeckTwentySixEach() throws Exception {
		startGame("NEW GAME");
		assertEquals("Pick", midlet.gameCanvas.leftCommand.getLabel());
		assertEquals("Options", midlet.gameCanvas.rightCommand.getLabel());
		byte[] save = saved();
		assertEquals(1, save[LEVEL]);
		List<Integer> mine = cards(save, MINE);
		List<Integer> mobile = cards(save, MOBILE);
		assertEquals(26, mine.size());
		assertEquals(26, mobile.size());
		Set<Integer> dealt = new HashSet<Integer>(mine);
		dealt.addAll(mobile);
		assertEquals("52 different cards", 52, dealt.size());
		for (int card : dealt)
			assertTrue(card + " is a card", valid(card));
		// Only ranks, card % 100, are compared, so 305 may come before 206 but 106 may not follow
		// 212.
		for (int i = 1; i < mine.size(); i++)
			assertTrue("the hand is sorted by rank", mine.get(i - 1) % 100 <= mine.get(i) % 100);
	}

	@Test
	public void levelThreeDealsFourMorePerLevelEach() throws Exception {
		startGame("LEVELS", "LEVEL 3");
		byte[] save = saved();
		assertEquals(3, save[LEVEL]);
		List<Integer> dealt = cards(save, MINE);
		// Level 3 gives each side 34 cards, 26 plus 8 more, and the first 26 of the mobile's list
		// are all different.
		assertEquals(34, dealt.size());
		assertEquals(34, cards(save, MOBILE).size());
		assertEquals(26, new HashSet<Integer>(cards(save, MOBILE).subList(0, 26)).size());
		dealt.addAll(cards(save, MOBILE));
		for (int card : dealt) {
			assertTrue(valid(card));
			assertTrue("the extras are a second deal", Collections.frequency(dealt, card) <= 2);
		}
	}

	@Test
	public void pauseSavesTheGameAndResumeRestoresItExactly() throws Exception {
		// Level 4 with all four lists filled, then scores and ranks set, so that Pause has many
		// fields to write back.
		byte[] position = position(4, new int[] { 101, 305, 212 }, new int[] { 102, 407 },
				new int[] { 103, 203 }, new int[] { 203 });
		position[YOUR_SCORE] = 10;
		position[MOBILE_SCORE] = 5;
		position[DECLARED_RANK] = position[LAST_RANK] = 3;
		position[TURN] = 2;
		resume(position);

		openOption(3);
		waitFor(() -> shows(midlet.menuList));
		assertEquals("RESUME", labels().get(0));
		// Apart from this byte, saving on Pause must give back exactly the bytes the game was
		// resumed from.
		position[25] = 3; // the options row Pause leaves selected
		assertArrayEquals(position, midlet.readRecord(5));

		// the phone pauses the MIDlet in play and starts it again: the table comes back and stays
		byte[] table = position(1, new int[] { 101, 305 }, new int[] { 102 }, new int[0], new int[0]);
		resume(table);
		// Both calls run in one task on the event thread, so no paint comes between the pause and
		// the restart.
		serially(() -> {
			midlet.pauseApp();
			midlet.startApp();
		});
		waitFor(() -> shows(midlet.loadingCanvas));
		waitFor(() -> shows(midlet.gameCanvas));
		// The wait gives the splash time to replace the table; the table and its save must still
		// be as resumed.
		Thread.sleep(1500);
		assertTrue("the splash leaves the resumed table alone", shows(midlet.gameCanvas));
		assertArrayEquals(table, saved());
	}

	@Test
	public void pickedCardsAreClaimedOntoThePile() throws Exception {
		resume(position(1, new int[] { 102, 103, 104, 105 }, new int[] { 106, 206, 107 }, new int[0], new int[0]));
		// These keys leave 103 and 104 picked, as the asserts below check.
		press(RIGHT, RIGHT, KEY_5, KEY_5);
		openOption(1);
		// The rank picker starts at 1, so three DOWN presses reach 4 before LEFT_SOFT claims the
		// picked cards as 4s.
		press(DOWN, DOWN, DOWN, LEFT_SOFT);
		byte[] save = saved();
		assertEquals(list(102, 105), cards(save, MINE));
		assertTrue(cards(save, PILE).containsAll(list(103, 104)));
		assertEquals(4, save[LAST_RANK]);
	}

	@Test
	public void atMostEightArePickedAndBackReturnsThem() throws Exception {
		int[] hand = { 101, 102, 103, 104, 105, 106, 107, 108, 109, 110 };
		resume(position(1, hand, new int[] { 111 }, new int[0], new int[0]));
		// Nine picks on a ten-card hand: the ninth is refused with an alert, which the test
		// dismisses itself by making the table current again.
		for (int i = 0; i < 9; i++)
			press(KEY_5);
		waitFor(() -> midlet.display.getCurrent() instanceof Alert);
		assertEquals("You can select only 8 cards.", ((Alert) midlet.display.getCurrent()).getString());
		midlet.display.setCurrent(midlet.gameCanvas);
		waitFor(() -> shows(midlet.gameCanvas));

		openOption(1);
		assertEquals("Back", midlet.gameCanvas.rightCommand.getLabel());
		press(RIGHT_SOFT);
		// Back from the picker must leave the hand as dealt and the picked list, PICKED, empty.
		byte[] save = saved();
		assertEquals(list(hand), cards(save, MINE));
		assertEquals(0, save[FIRST_COUNT + PICKED]);
	}

	@Test
	public void aClaimOffTheRankInPlayIsRefusedNamingIt() throws Exception {
		byte[] position = position(1, new int[] { 102, 112 }, new int[] { 103, 104 }, new int[] { 212 },
				new int[] { 212 });
		position[DECLARED_RANK] = 12;
		position[TURN] = 2;
		resume(position);
		// Claiming 102 as rank 1 while Q (12) is declared is refused, and the alert names the rank
		// in play.
		claimFirstCardAs(1);
		waitFor(() -> midlet.display.getCurrent() instanceof Alert);
		assertEquals("Say according to turn or say pass and the turn is Q",
				((Alert) midlet.display.getCurrent()).getString());
		midlet.display.setCurrent(midlet.gameCanvas);
		waitFor(() -> shows(midlet.gameCanvas));

		// Two UP presses and LEFT_SOFT then make an accepted claim of Q: rank 12 is saved and 102
		// joins 212 on the pile.
		press(UP, UP, LEFT_SOFT);
		byte[] save = saved();
		assertEquals(12, save[LAST_RANK]);
		assertTrue(cards(save, PILE).containsAll(list(212, 102)));
	}

	@Test
	public void optionsCancelAndShowAll() throws Exception {
		resume(position(1, new int[] { 102, 103 }, new int[] { 104 }, new int[0], new int[0]));
		press(RIGHT_SOFT);
		assertEquals("Ok", midlet.gameCanvas.leftCommand.getLabel());
		// Four KEY_8 presses reach row 4, Cancel, which brings back the Pick and Options keys.
		press(KEY_8, KEY_8, KEY_8, KEY_8, LEFT_SOFT);
		assertEquals("Pick", midlet.gameCanvas.leftCommand.getLabel());
		assertEquals("Options", midlet.gameCanvas.rightCommand.getLabel());

		openOption(0);
		byte[] save = saved();
		// Row 0 sets the Show All byte at index 2 and leaves the hand as it was.
		assertEquals("Show All is up", 1, save[2]);
		assertEquals(list(102, 103), cards(save, MINE));
	}

	/** Resumes a game where the mobile's last claim, these cards said to be 5s, tops the pile, and doubts it. */
	static byte[] doubtFives(int... shown) throws InterruptedException {
		// The pile holds 108 under the two claimed cards; with rank 5 declared and TURN 3, row 2,
		// Doubt, is chosen.
		byte[] position = position(1, new int[] { 102, 103 }, new int[] { 104, 106 },
				new int[] { 108, shown[0], shown[1] }, shown);
		position[DECLARED_RANK] = 5;
		position[TURN] = 3;
		resume(position);
		openOption(2);
		return saved();
	}

	@Test
	public void doubtSendsThePileToWhoeverWasWrong() throws Exception {
		byte[] save = doubtFives(105, 205);
		// 105 and 205 really are 5s, so the doubter loses and the whole pile, 108 first, is
		// appended to the player's hand.
		assertEquals(list(102, 103, 108, 105, 205), cards(save, MINE));
		assertEquals(list(104, 106), cards(save, MOBILE));
		assertEquals(0, save[FIRST_COUNT + PILE]);

		// 207 and 307 are not 5s, so this time the mobile takes the pile.
		save = doubtFives(207, 307);
		assertEquals(list(102, 103), cards(save, MINE));
		assertEquals(list(104, 106, 108, 207, 307), cards(save, MOBILE));
		assertEquals(0, save[FIRST_COUNT + PILE]);
	}

	@Test
	public void mobileDoubtsALieThenClaimsItsMostHeldRank() throws Exception {
		resume(position(1, new int[] { 102, 103, 104 }, new int[] { 107, 207, 307, 407, 109 },
				new int[0], new int[0]));
		// The mobile holds all four 7s, so claiming 102 as a 7 is false, the case the mobile
		// doubts.
		claimFirstCardAs(7);
		press(KEY_5);
		press(KEY_5);
		byte[] save = saved();
		assertTrue("the player took the pile back", cards(save, MINE).contains(102));
		// Holding four 7s and one 9, the mobile claims 7; byte 40 counts the cards it showed, and
		// those same cards form the new pile.
		assertEquals(7, save[DECLARED_RANK]);
		List<Integer> shown = cards(save, SHOWN);
		assertEquals(save[40], shown.size());
		assertTrue(shown.size() >= 1);
		assertEquals(shown, cards(save, PILE));
		assertEquals(5 - shown.size(), cards(save, MOBILE).size());

		// resumed at its "Doubt?" prompt in a doubt round: the frames that wait for a key change nothing
		byte[] prompt = position(1, new int[] { 103, 104 }, new int[] { 107, 207, 307, 407, 109 },
				new int[] { 102 }, new int[] { 102 });
		prompt[PLAYER_TURN] = prompt[20] = 0;
		prompt[8] = prompt[23] = 1; // doubt round, counted once
		prompt[10] = prompt[12] = prompt[13] = prompt[14] = 1; // shown, claim false, revealed, doubted
		prompt[29] = 1; // one card claimed
		prompt[LAST_RANK] = 7;
		prompt[SCREEN] = 6;
		resume(prompt);
		assertArrayEquals(prompt, saved());
	}

	@Test
	public void afterAPassTheMobileClaimsOrPasses() throws Exception {
		resume(position(1, new int[] { 102, 103 }, new int[] { 109, 209 }, new int[0], new int[0]));
		openOption(1);
		byte[] save = saved();
		// After the player passes, the mobile, holding only 9s, shows both and declares 9, so byte
		// 40 is 2.
		assertEquals("it plays all it holds of its only rank", list(109, 209), cards(save, SHOWN));
		assertEquals(9, save[DECLARED_RANK]);
		assertEquals(2, save[40]);

		byte[] position = position(1, new int[] { 102, 103 }, new int[] { 109, 110 }, new int[] { 104 },
				new int[0]);
		// With 4 declared and no 4 among 109 and 110, the mobile passes: byte 18 is set, the
		// declared rank clears and its hand stays whole.
		position[DECLARED_RANK] = 4;
		position[TURN] = 2;
		resume(position);
		openOption(1);
		save = saved();
		assertEquals("the mobile says pass", 1, save[18]);
		assertEquals(0, save[DECLARED_RANK]);
		assertEquals(list(109, 110), cards(save, MOBILE));
	}
}
