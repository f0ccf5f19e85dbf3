import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: MainClass as MicroEmulator runs it with no window and an empty in-memory record
 * store, one MIDlet per test class (each class runs in a JVM of its own), driven through the
 * canvases' own keyPressed. Test classes that open games extend it: the MIDlet is started before
 * each test and the table is cleared after it.
 */
abstract class Phone {

	static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
			KEY_5 = 53, KEY_8 = 56;

	/** Indices into the saved game (record 5), as saveState writes it. */
	static final int PLAYER_TURN = 0, CURRENT_RANK = 27, TURN = 28, LAST_RANK = 30, DECLARED_RANK = 31,
			YOUR_SCORE = 33, MOBILE_SCORE = 34, LEVEL_OVER = 35, LEVEL = 37, SCREEN = 39, FIRST_COUNT = 41,
			CARDS = 46;
	static final int MINE = 0, MOBILE = 1, PILE = 2, SHOWN = 3, PICKED = 4;

	static MainClass midlet;

	@Before
	public void startMidlet() throws Exception {
		start();
	}

	@After
	public void clearTable() throws Exception {
		leaveGame();
	}

	static MainClass start() throws Exception {
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system", "MainClass" });
			midlet = (MainClass) MIDletBridge.getCurrentMIDlet();
			waitFor(() -> shows(midlet.menuList));
		}
		return midlet;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static boolean shows(Displayable d) {
		return midlet.display != null && midlet.display.getCurrent() == d;
	}

	/**
	 * Presses the keys on the screen shown as the phone does, on its event thread, where paint runs
	 * too; waits for each to be handled, then gives the game thread time to paint.
	 */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			boolean table = shows(midlet.gameCanvas);
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
			serially(() -> {});
			Thread.sleep(table ? 500 : 50);
		}
	}

	/** Runs this on the phone's event thread, between paints, and waits for it or for the MIDlet's end. */
	static void serially(Runnable action) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		midlet.display.callSerially(() -> {
			action.run();
			done.countDown();
		});
		waitFor(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
	}

	static List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < midlet.menuList.getItemCount(); i++)
			labels.add(midlet.menuList.items[i].label);
		return labels;
	}

	/** Moves down the menu shown to the row with this label and selects it. */
	static void choose(String label) throws InterruptedException {
		int row = labels().indexOf(label);
		if (row < 0)
			fail(label + " not in " + labels());
		while (midlet.menuList.getSelectedIndex() != row)
			press(DOWN);
		press(SELECT);
	}

	static void menu() throws InterruptedException {
		midlet.navigateTo(1);
		waitFor(() -> shows(midlet.menuList) && "MENU".equals(midlet.menuList.title));
	}

	/** Chooses a menu row that starts a game and waits for the table. */
	static void startGame(String... rows) throws InterruptedException {
		menu();
		for (String row : rows)
			choose(row);
		waitFor(() -> shows(midlet.gameCanvas) && !midlet.busy);
		Thread.sleep(300);
	}

	/** Opens this saved game through RESUME, as a player's saved game is opened. */
	static void resume(byte[] save) throws InterruptedException {
		midlet.saveRecord(save, 5, false);
		startGame("RESUME");
	}

	/**
	 * Leaves the table for MENU and clears it as saving a game does, so that the next game opened
	 * starts from an empty table.
	 */
	static void leaveGame() throws InterruptedException {
		menu();
		Thread.sleep(100);
		midlet.gameCanvas.saveState();
	}

	/** What pauseApp stores of the game on the table, taken between two paints. */
	static byte[] saved() throws InterruptedException {
		byte[][] save = new byte[1][];
		serially(() -> {
			midlet.pauseApp();
			save[0] = midlet.readRecord(5);
		});
		return save[0];
	}

	/**
	 * A saved game at this level: the player's turn at the table, at the start of a sequence, with
	 * the player's hand, the mobile's hand, the pile and the mobile's last shown cards.
	 */
	static byte[] position(int level, int[] mine, int[] mobile, int[] pile, int[] shown) {
		int[][] lists = { mine, mobile, pile, shown, {} };
		byte[] data = new byte[CARDS + 4 + 2 * (mine.length + mobile.length + pile.length + shown.length)];
		data[PLAYER_TURN] = data[20] = 1;
		data[19] = 1;
		data[CURRENT_RANK] = data[TURN] = data[40] = 1;
		data[LEVEL] = (byte) level;
		data[SCREEN] = 1;
		int index = CARDS;
		for (int list = 0; list < lists.length; list++) {
			data[FIRST_COUNT + list] = (byte) lists[list].length;
			for (int card : lists[list]) {
				data[index++] = (byte) (card / 100);
				data[index++] = (byte) (card % 100);
			}
		}
		return data;
	}

	/** The cards of one list (MINE, MOBILE, PILE, SHOWN or PICKED) in a saved game. */
	static List<Integer> cards(byte[] save, int list) {
		int index = CARDS;
		for (int before = 0; before < list; before++)
			index += 2 * save[FIRST_COUNT + before];
		List<Integer> cards = new ArrayList<Integer>();
		for (int i = 0; i < save[FIRST_COUNT + list]; i++, index += 2)
			cards.add(save[index] * 100 + save[index + 1]);
		return cards;
	}

	/** Opens the table's options and chooses this row: 0 Show All, 1 Pass or Show, 2 Doubt, 3 Pause, 4 Cancel. */
	static void openOption(int row) throws InterruptedException {
		press(RIGHT_SOFT);
		for (int i = 0; i < row; i++)
			press(KEY_8);
		press(LEFT_SOFT);
	}

	/** Picks the first card of the hand and claims it as this rank, from rank 1 in the picker. */
	static void claimFirstCardAs(int rank) throws InterruptedException {
		press(KEY_5);
		openOption(1);
		for (int r = 1; r < rank; r++)
			press(DOWN);
		press(LEFT_SOFT);
	}
}
