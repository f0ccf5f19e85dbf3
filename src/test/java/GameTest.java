import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2 to 4 and 8 to 10: the deal, the player's turn, the options and the mobile's turn. */
public class GameTest {

	MainClass midlet;

	@Before
	public void start() throws Exception {
		midlet = Phone.start();
	}

	@After
	public void leave() throws Exception {
		Phone.leaveGame();
	}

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
		Phone.startGame("NEW GAME");
		assertEquals("Pick", midlet.gameCanvas.leftCommand.getLabel());
		assertEquals("Options", midlet.gameCanvas.rightCommand.getLabel());
		byte[] save = Phone.saved();
		assertEquals(1, save[Phone.LEVEL]);
		List<Integer> mine = Phone.cards(save, Phone.MINE);
		List<Integer> mobile = Phone.cards(save, Phone.MOBILE);
		assertEquals(26, mine.size());
		assertEquals(26, mobile.size());
		Set<Integer> dealt = new HashSet<Integer>(mine);
		dealt.addAll(mobile);
		assertEquals("52 different cards", 52, dealt.size());
		for (int card : dealt)
			assertTrue(card + " is a card", valid(card));
		for (int i = 1; i < mine.size(); i++)
			assertTrue("the hand is sorted by rank", mine.get(i - 1) % 100 <= mine.get(i) % 100);
	}

	@Test
	public void levelThreeDealsFourMorePerLevelEach() throws Exception {
		Phone.startGame("LEVELS", "LEVEL 3");
		byte[] save = Phone.saved();
		assertEquals(3, save[Phone.LEVEL]);
		List<Integer> dealt = Phone.cards(save, Phone.MINE);
		assertEquals(34, dealt.size());
		assertEquals(34, Phone.cards(save, Phone.MOBILE).size());
		assertEquals(26, new HashSet<Integer>(Phone.cards(save, Phone.MOBILE).subList(0, 26)).size());
		dealt.addAll(Phone.cards(save, Phone.MOBILE));
		for (int card : dealt) {
			assertTrue(valid(card));
			assertTrue("the extras are a second deal", Collections.frequency(dealt, card) <= 2);
		}
	}

	@Test
	public void pauseSavesTheGameAndResumeRestoresItExactly() throws Exception {
		byte[] position = Phone.position(4, new int[] { 101, 305, 212 }, new int[] { 102, 407 },
				new int[] { 103, 203 }, new int[] { 203 });
		position[Phone.YOUR_SCORE] = 10;
		position[Phone.MOBILE_SCORE] = 5;
		position[Phone.DECLARED_RANK] = position[Phone.LAST_RANK] = 3;
		position[Phone.TURN] = 2;
		Phone.resume(position);

		Phone.openOption(3);
		Phone.waitFor(() -> Phone.shows(midlet.menuList));
		assertEquals("RESUME", Phone.labels().get(0));
		position[25] = 3; // the options row Pause leaves selected
		assertArrayEquals(position, midlet.readRecord(5));
	}

	@Test
	public void pickedCardsAreClaimedOntoThePile() throws Exception {
		Phone.resume(Phone.position(1, new int[] { 102, 103, 104, 105 }, new int[] { 106, 206, 107 }, new int[0], new int[0]));
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.KEY_5, Phone.KEY_5);
		Phone.openOption(1);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		byte[] save = Phone.saved();
		assertEquals(list(102, 105), Phone.cards(save, Phone.MINE));
		assertTrue(Phone.cards(save, Phone.PILE).containsAll(list(103, 104)));
		assertEquals(4, save[Phone.LAST_RANK]);
	}

	@Test
	public void atMostEightArePickedAndBackReturnsThem() throws Exception {
		int[] hand = { 101, 102, 103, 104, 105, 106, 107, 108, 109, 110 };
		Phone.resume(Phone.position(1, hand, new int[] { 111 }, new int[0], new int[0]));
		for (int i = 0; i < 9; i++)
			Phone.press(Phone.KEY_5);
		Phone.waitFor(() -> midlet.display.getCurrent() instanceof Alert);
		assertEquals("You can select only 8 cards.", ((Alert) midlet.display.getCurrent()).getString());
		midlet.display.setCurrent(midlet.gameCanvas);
		Phone.waitFor(() -> Phone.shows(midlet.gameCanvas));

		Phone.openOption(1);
		assertEquals("Back", midlet.gameCanvas.rightCommand.getLabel());
		Phone.press(Phone.RIGHT_SOFT);
		byte[] save = Phone.saved();
		assertEquals(list(hand), Phone.cards(save, Phone.MINE));
		assertEquals(0, save[Phone.FIRST_COUNT + Phone.PICKED]);
	}

	@Test
	public void aClaimOffTheRankInPlayIsRefusedNamingIt() throws Exception {
		byte[] position = Phone.position(1, new int[] { 102, 112 }, new int[] { 103, 104 }, new int[] { 212 },
				new int[] { 212 });
		position[Phone.DECLARED_RANK] = 12;
		position[Phone.TURN] = 2;
		Phone.resume(position);
		Phone.claimFirstCardAs(1);
		Phone.waitFor(() -> midlet.display.getCurrent() instanceof Alert);
		assertEquals("Say according to turn or say pass and the turn is Q",
				((Alert) midlet.display.getCurrent()).getString());
		midlet.display.setCurrent(midlet.gameCanvas);
		Phone.waitFor(() -> Phone.shows(midlet.gameCanvas));

		Phone.press(Phone.UP, Phone.UP, Phone.LEFT_SOFT);
		byte[] save = Phone.saved();
		assertEquals(12, save[Phone.LAST_RANK]);
		assertTrue(Phone.cards(save, Phone.PILE).containsAll(list(212, 102)));
	}

	@Test
	public void optionsCancelAndShowAll() throws Exception {
		Phone.resume(Phone.position(1, new int[] { 102, 103 }, new int[] { 104 }, new int[0], new int[0]));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("Ok", midlet.gameCanvas.leftCommand.getLabel());
		Phone.press(Phone.KEY_8, Phone.KEY_8, Phone.KEY_8, Phone.KEY_8, Phone.LEFT_SOFT);
		assertEquals("Pick", midlet.gameCanvas.leftCommand.getLabel());
		assertEquals("Options", midlet.gameCanvas.rightCommand.getLabel());

		Phone.openOption(0);
		byte[] save = Phone.saved();
		assertEquals("Show All is up", 1, save[2]);
		assertEquals(list(102, 103), Phone.cards(save, Phone.MINE));
	}

	@Test
	public void doubtSendsThePileToWhoeverWasWrong() throws Exception {
		byte[] truth = Phone.position(1, new int[] { 102, 103 }, new int[] { 104, 106 }, new int[] { 108, 105, 205 },
				new int[] { 105, 205 });
		truth[Phone.DECLARED_RANK] = 5;
		truth[Phone.TURN] = 3;
		Phone.resume(truth);
		Phone.openOption(2);
		byte[] save = Phone.saved();
		assertEquals(list(102, 103, 108, 105, 205), Phone.cards(save, Phone.MINE));
		assertEquals(list(104, 106), Phone.cards(save, Phone.MOBILE));
		assertEquals(0, save[Phone.FIRST_COUNT + Phone.PILE]);

		byte[] lie = Phone.position(1, new int[] { 102, 103 }, new int[] { 104, 106 }, new int[] { 108, 207, 307 },
				new int[] { 207, 307 });
		lie[Phone.DECLARED_RANK] = 5;
		lie[Phone.TURN] = 3;
		Phone.resume(lie);
		Phone.openOption(2);
		save = Phone.saved();
		assertEquals(list(102, 103), Phone.cards(save, Phone.MINE));
		assertEquals(list(104, 106, 108, 207, 307), Phone.cards(save, Phone.MOBILE));
		assertEquals(0, save[Phone.FIRST_COUNT + Phone.PILE]);
	}

	@Test
	public void mobileDoubtsALieThenClaimsItsMostHeldRank() throws Exception {
		Phone.resume(Phone.position(1, new int[] { 102, 103, 104 }, new int[] { 107, 207, 307, 407, 109 },
				new int[0], new int[0]));
		Phone.claimFirstCardAs(7);
		Phone.press(Phone.KEY_5);
		Phone.press(Phone.KEY_5);
		byte[] save = Phone.saved();
		assertTrue("the player took the pile back", Phone.cards(save, Phone.MINE).contains(102));
		assertEquals(7, save[Phone.DECLARED_RANK]);
		List<Integer> shown = Phone.cards(save, Phone.SHOWN);
		assertEquals(save[40], shown.size());
		assertTrue(shown.size() >= 1);
		assertEquals(shown, Phone.cards(save, Phone.PILE));
		assertEquals(5 - shown.size(), Phone.cards(save, Phone.MOBILE).size());
	}

	@Test
	public void afterAPassTheMobileClaimsOrPasses() throws Exception {
		Phone.resume(Phone.position(1, new int[] { 102, 103 }, new int[] { 109, 209 }, new int[0], new int[0]));
		Phone.openOption(1);
		byte[] save = Phone.saved();
		assertEquals("it plays all it holds of its only rank", list(109, 209), Phone.cards(save, Phone.SHOWN));
		assertEquals(9, save[Phone.DECLARED_RANK]);
		assertEquals(2, save[40]);

		byte[] position = Phone.position(1, new int[] { 102, 103 }, new int[] { 109, 110 }, new int[] { 104 },
				new int[0]);
		position[Phone.DECLARED_RANK] = 4;
		position[Phone.TURN] = 2;
		Phone.resume(position);
		Phone.openOption(1);
		save = Phone.saved();
		assertEquals("the mobile says pass", 1, save[18]);
		assertEquals(0, save[Phone.DECLARED_RANK]);
		assertEquals(list(109, 110), Phone.cards(save, Phone.MOBILE));
	}
}
