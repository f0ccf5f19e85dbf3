/*
 * Runs the card game as a MIDlet. On first launch, startApp seeds a five-record store, then loads
 * settings, builds the screens and shows the splash, which later hands over to a menu driven by
 * commandAction. All menus share one list, which buildMenu rebuilds from menuState. commandAction
 * changes menuState, writes settings and starts play through navigateTo(2), after which the
 * LoadingCanvas waits, restores the game for the chosen level and shows it. Persistent values go
 * through saveString/saveRecord and readString/readRecord, each of which opens and closes the
 * store, and pauseApp saves the game so the next startApp can resume it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Serves as the CommandListener for the menu list and the text canvas, and the other screens keep
 * a reference back to it to reach display, level, busy, soundEnabled and the storage helpers.
 */
public class MainClass extends MIDlet implements CommandListener {

	public Display display;

	public Alert alert;
	
	public CardGameCanvas gameCanvas;

	public LoadingCanvas loadingCanvas;
	
	SplashCanvas splashCanvas;
	
	MenuCanvas menuList;
	
	TextCanvas textCanvas;
	
	Image backgroundImage = null;
	
	/**
	 * menuState selects the menu buildMenu shows: 1 main, 10 levels, 2 info, 3 settings, 4 the
	 * ON/OFF choice for one setting, 5 help. level is the level given to the game canvas when
	 * loading.
	 */
	int menuState, level;
	
	/**
	 * Mirrors record 3, where the stored string "0" means on; startApp and navigateTo(2) refresh
	 * it from the store.
	 */
	boolean soundEnabled = true;
	
	/**
	 * True when play is started by RESUME or after a pause, false for a new game.
	 */
	boolean resuming = false;
	
	/**
	 * Set by pauseApp when the game screen was showing, so the next startApp skips the splash and
	 * reopens the saved game.
	 */
	boolean pendingResume=false;

	public RecordStore recordStore;

	Command okCommand, backCommand, selectCommand, exitCommand;
	
	/**
	 * Keeps a game from being started twice: set when a start is requested, cleared by the
	 * LoadingCanvas transition thread once the game screen is shown.
	 */
	boolean busy;
	
	/**
	 * The single current sound player; playSound releases it before creating the next one.
	 */
	Player player;

	public MainClass() {
		okCommand = new Command("Ok", Command.OK, 2);
		backCommand = new Command("Back", Command.OK, 1);
		selectCommand = new Command("Select", Command.CANCEL, 1);
		exitCommand = new Command("Exit", Command.OK, 1);
		busy=false;
	}

	/**
	 * Plays one bundled MIDI tune: 0 start, 1 end, 2 game over. Any previous player is deallocated
	 * and closed first, so only one holds audio resources at a time. Nothing happens when sound is
	 * off, and a failed creation just leaves the switch.
	 */
	public final void playSound(int aAudioType) {
		System.out.println("play sound="+aAudioType);
		System.out.println("in play sound ");
		if (soundEnabled) {
			try {
				if (null != player) {
					player.deallocate();
					player.close();
					player = null;

					System.gc();

				}

			} catch (Exception e) {
				System.out.println("2new1" + e);
				e.printStackTrace();
			}
			switch (aAudioType) {
			case 0:
				try {

					player = Manager.createPlayer(this.getClass()
							.getResourceAsStream("/sound/start.mid"),
							"audio/midi");
					player.start();
					break;
				} catch (Exception e) {
					break;
				}
			case 1:
				try {
					player = Manager.createPlayer(this.getClass()
							.getResourceAsStream("/sound/end.mid"),
							"audio/midi");
					player.start();
					break;
				} catch (Exception e) {
					break;
				}
			case 2:
				try {
					player = Manager.createPlayer(this.getClass()
							.getResourceAsStream("/sound/gameover.mid"),
							"audio/midi");

					player.start();
				} catch (Exception e) {
					break;
				}
			}
			// Starts the player chosen above; any exception here, including no player having been
			// created, is printed and ignored.
			try {
				player.start();
			} catch (Exception e) {
				System.out.println("2new" + e);
				e.printStackTrace();
			}
		}
	}

	final void enterFullScreen(Canvas c) {
		c.setFullScreenMode(true);
	}

	/**
	 * Called on first launch and again after each pause. Image loads that fail are ignored,
	 * leaving backgroundImage null.
	 */
	protected final void startApp() {
		try {
			backgroundImage = Image.createImage("/newimages/3.png");
			Image.createImage("/txt.png");
		} catch (Exception e) {
		} catch (Throwable e) {
		}

		menuList = new MenuCanvas(this, this);
		textCanvas = new TextCanvas(this, "", this);
		textCanvas.setCommand(okCommand, 0);

		try {
			// Opened with create enabled only to count records; zero records means a first launch.
			this.recordStore = RecordStore.openRecordStore("Mr420", true);
			int size = this.recordStore.getNumRecords();
			// The store is closed before writing or reading because saveString, saveRecord,
			// readString and readRecord open and close it themselves.
			this.recordStore.closeRecordStore();
			if (size > 0) {

			} else {
				// On a new store the records are added in order, so they get IDs 1 to 5: level,
				// high score, sound, vibration, and a one-byte saved game whose length of 1 marks
				// that there is nothing to resume.
				byte[] record = new byte[1];
				record[0] = 0;
				saveString("1", 1, true);
				saveString("0", 2, true); // points
				saveString("0", 3, true); // sound
				saveString("0", 4, true); // vibration
				saveRecord(record, 5, true);
			}
			// readString returns an empty string when a read fails; parseInt then throws and the
			// rest of this block is skipped.
			level = Integer.parseInt(this.readString(1));
			this.display = Display.getDisplay(this);
			if (this.loadingCanvas == null)
				this.loadingCanvas = new LoadingCanvas(this);			

			// Sound is on when its record holds "0", matching ON at index 0 of the settings
			// choice.
			soundEnabled = Integer.parseInt(this.readString(3)) == 0;
			int vibration = Integer.parseInt(this.readString(4));
			this.splashCanvas = new SplashCanvas(this);
			if (this.gameCanvas == null)
				this.gameCanvas = new CardGameCanvas(this);			
			// A restart after a pause during play skips the splash, whose thread would open the
			// menu over the resumed game.
			if (!pendingResume)
				this.display.setCurrent(this.splashCanvas);
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		} catch (Exception e) {
		}

		// After a pause in play, the level comes from the first byte of the saved game and the
		// loading screen reopens it.
		try {
			if(pendingResume)
			{
				pendingResume=false;
				this.resuming=true;
				this.level=this.readRecord(5)[0];
				navigateTo(2);
			}
		} catch (Exception e) {
			System.out.println("in start app");
		}
	}

	/**
	 * Only a pause during play saves anything: the live score replaces the stored high score when
	 * larger, and the game canvas state overwrites record 5, which buildMenu checks for a length
	 * above 1 to offer RESUME.
	 */
	protected final void pauseApp() {
		if(this.display.getCurrent()==this.gameCanvas)
		{
			this.pendingResume=true;
			if(CardGameCanvas.yourScore>Integer.parseInt(this.readString(2)))
			{
				this.saveString(String.valueOf(CardGameCanvas.yourScore),2,false);
			}
			this.saveRecord(gameCanvas.saveState(),5,false);
		}

	}

	public final void showAlert(String aMessage) {
		this.alert = new Alert("Message", aMessage, null, AlertType.WARNING);
		// The alert stays until the user dismisses it.
		this.alert.setTimeout(Alert.FOREVER);
		this.display.setCurrent(this.alert);
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/**
	 * Ends the MIDlet through notifyDestroyed, which does not call destroyApp, and nothing is
	 * saved here.
	 */
	public final void exitApp() {
		notifyDestroyed();
	}

	/**
	 * ID 1 rebuilds and shows the main menu. ID 2 reloads the sound setting and shows the loading
	 * screen, whose transition thread then loads the game for the current level. Other IDs do
	 * nothing.
	 */
	public final void navigateTo(int ID) {

		if (ID == 1) {
			try {
				menuState = 1;
				buildMenu();
				this.menuList.setCommand(selectCommand, 0);
				this.display.setCurrent(this.menuList);
			} catch (Exception e) {

			}
		}
		if (ID == 2) {
			
			soundEnabled = Integer.parseInt(this.readString(3)) == 0;
			int vibration = Integer.parseInt(this.readString(4));			
			loadingCanvas.startAnimation();
			this.display.setCurrent(this.loadingCanvas);
		}

	}

	// CREATE MENU ACCORDING TO CONDITION

	public final void buildMenu() {
		// Empties the shared list first so each menu starts with no items.
		clearMenu();

		if (menuState == 1) {
			menuList.setTitle("MENU");
			try {
				// A saved game longer than one byte puts RESUME at the top; commandAction shifts
				// indexes by one when it is absent so both layouts reach the same cases.
				byte[] record = readRecord(5);
				if (record.length > 1) {
					menuList.append("RESUME", null);
					menuList.append("NEW GAME", null);
					menuList.append("LEVELS", null);
					
					menuList.append("INFO", null);
					menuList.append("SETTINGS", null);
					menuList.append("ABOUT US", null);
				}
				else {
				menuList.append("NEW GAME", null);
				menuList.append("LEVELS", null);
				
				menuList.append("INFO", null);
				menuList.append("SETTINGS", null);
				menuList.append("ABOUT US", null);
				}
			} catch (Exception e) {
			}
			menuList.removeCommand(backCommand);
			menuList.setCommand(exitCommand, 1);
		}
		
		// Lists LEVEL 1 to LEVEL 5; commandAction maps item index i to level i + 1.
		if (menuState == 10) {
			menuList.setTitle("LEVELS");
			for(int i=1;i<=5;i++)
				menuList.append("LEVEL "+i, null);
			menuList.removeCommand(exitCommand);
			menuList.setCommand(selectCommand, 0);
			menuList.setCommand(backCommand, 1);
		}

		if (menuState == 2) {

			menuList.setTitle("INFO");

			try {
				menuList.append("HIGH SCORE", null);
				menuList.append("HELP", null);
				menuList.append("DISCLAIMER", null);
			} catch (Exception e) {

			}
			menuList.removeCommand(exitCommand);
			menuList.removeCommand(selectCommand);
			menuList.setCommand(backCommand, 1);
			menuList.setCommand(selectCommand, 0);
		}

		if (menuState == 3) {
			
			menuList.setTitle("SETTINGS");

			try {
				menuList.append("SOUND", null);
				menuList.append("VIBRATION", null);
			} catch (Exception e) {
			}
			menuList.removeCommand(exitCommand);
			menuList.setCommand(backCommand, 1);
		}

		// Titles the choice from settingRecordId, set by commandAction; both settings offer ON at
		// index 0 and OFF at index 1, and that index is what gets stored.
		if (menuState == 4) {
			menuList.setTitle(
					settingRecordId == 3 ? "SOUND" : "VIBRATION");

			try {
				if (settingRecordId == 3) {
					menuList.append("ON", null);
					menuList.append("OFF", null);
				}

				if (settingRecordId != 3) {
					menuList.append("ON", null);
					menuList.append("OFF", null);
				}
			} catch (Exception e) {
			}
		}
		if(menuState==5){
			menuList.setTitle("HELP");
			try
			{
				menuList.append("HOW TO PLAY",null);menuList.append("RULES", null); menuList.append("SCORING", null);
			}
			catch(Exception e){}
			menuList.removeCommand(exitCommand);
			menuList.setCommand(backCommand, 1);
		}
	}
	/**
	 * Record ID edited in menuState 4: 3 for sound, 4 for vibration.
	 */
	byte settingRecordId;
	// CLEAR MENU
	public final void clearMenu() {
		// The count is read once and item 0 is deleted that many times, since the remaining items
		// shift down after each delete.
		int size = menuList.getItemCount();
		for (int i = 0; i < size; i++) {
			menuList.deleteItem(0);
		}
	}

	// COMMAND ACTION
	public final void commandAction(Command command, Displayable disp) {
		if (command == List.SELECT_COMMAND || command == selectCommand) {
			int selIndex = menuList.getSelectedIndex();
			menuList.setSelectedIndex(0, false);

			switch (menuState) {
			case 1: {
				byte record[];
				
				record=this.readRecord(5);
				// Without a saved game RESUME is missing and index 0 is NEW GAME; adding 1 turns
				// it into case 1, as in the layout with RESUME.
				if(record.length<=1)
					selIndex=selIndex+1;
				
				switch (selIndex) {

				case 0: {
					// busy keeps a repeated select from starting a second load before the loading
					// screen clears it.
					if (busy == false) 
					{
						busy = true;								
						this.resuming=true;
						this.level=this.readRecord(5)[0];
						navigateTo(2);
					}
					break;
				}

				case 1: {
					if (busy == false) 
					{
						this.resuming = false;
						busy = true;
						// Replaces the saved game with a single zero byte, so RESUME stays hidden
						// until a later pause saves play.
						this.saveRecord(new byte[1],5,false);
						this.level = 1;
						navigateTo(2);
					}
					break;
				}

				case 2:{
					menuState=10; buildMenu();break;	
				}
				
				case 3: {
					menuState = 2;
					buildMenu();
					break;	
				}
				
				case 4:
					menuState = 3;
					buildMenu();
					break;
					
				case 5:
					textCanvas.setTitle("ABOUT US");
					textCanvas.setText("Copyright 2007. Sample Studio Inc. Example Town.");
					this.display.setCurrent(textCanvas);
					break;
				}
				break;
			}
			case 2:
				switch (selIndex) {
				case 0: {
					int score = Integer.parseInt(readString(2));
					// Shows the larger of the stored and live scores, e.g. stored 5000 and live
					// 10000 shows 10000.
					if(gameCanvas!=null){
					    score = CardGameCanvas.yourScore>score?CardGameCanvas.yourScore:score;
					}
					textCanvas.setTitle("HIGH SCORE");
					textCanvas.setText("\n\n     "+String.valueOf(score));
					this.display.setCurrent(textCanvas);
					break;
				}

				case 1:
					menuState = 5;
					buildMenu();					
					break;
				case 2:
					textCanvas.setTitle("DISCLAIMER");
					textCanvas	.setText("By running this application, you do acknowledge that you have read " +
							"and accepted this disclaimer. Developed with the sole aim to entertain, our gaming " +
							"applications are exclusively inventive and creative endeavors of ours. Any resemblance with " +
							"our applications should be considered as merely coincidental and unintentional.");
					this.display.setCurrent(textCanvas);
					break;
				}
				break;

			case 3:
				// SOUND at index 0 maps to record 3 and VIBRATION at index 1 to record 4.
				settingRecordId = (byte) (3 + selIndex);
				menuState = 4;
				buildMenu();
				// Preselects the stored choice: a record value of "0" highlights ON and "1"
				// highlights OFF.
				menuList.setSelectedIndex(Integer.parseInt(this.readString(settingRecordId)), true);
				break;

			case 4:
				// Stores the chosen index as text, so ON saves "0"; the sound flag reads it back
				// on the next startApp or navigateTo(2).
				this.saveString(String.valueOf(selIndex), settingRecordId, false);
				menuState = 3;
				buildMenu();				
				break;
				
			case 5:				
				if(selIndex==0) {
					textCanvas.setTitle("HOW TO PLAY");
					textCanvas.setText("1)This game is based on a very popular " +
							" card game- BLUFF (Char sau bees). Player and opponent are given equal number of cards. " +
							"A move is made by both to fool each other " +
							" and get rid of their pile of cards.\n" +
							"2)To pick the card, use Left/4 or Right/6 keys and then press \"Pick\" button or key 5.\n" +
							"3)To show, press \"Option\" and then \"Show\".\n" +
							"4)To announce the card, select by Up/2 or Down/8 keys and then press \"Ok\" button or key 5.\n" +						
							"5)To edit your choice of cards, press \"Back\".\n" +							
							"6)To doubt on the opponent, press \"Option\" and select \"Doubt\".\n" +							
							"7)To see all the cards, press \"Option\" and then \"Show All\".\n" +
							"8)If you want to say pass, press \"Option\" and select \"Pass\".\n" +							
							"Terms Used:\n" +
							"YC- Your cards\n" +
							"MC- Mobile cards\n" +
							"YS- Your score\n" +
							"MS- Mobile score");
					this.display.setCurrent(textCanvas);	
				}
				else if(selIndex==1) {
					textCanvas.setTitle("RULES");
					textCanvas.setText("1)The player begins the game and is free to show any card. He cannot " +
							"pick more than 8 cards at one time.\n" +
							"2)If it is the turn of, say card \"King\", then only \"King\" cards can be announced " +
							" by both the player " +
							" and opponent. " +
							"In case, both the players say \"Pass\", then player with next " +
							"turn can show any card.\n" +
							"3)In each turn the player has 3 options- to \"Show\" cards, " +
							"say \"Pass\" or \"Doubt\" the opponent's cards.\n" +
							"4)If both the players say \"Pass\", the cards on desk will be removed. " +
							"Turn will go " +
							"to the opponent of  the one who said \"Pass\" last.\n" +
							"5)On \"Doubt\", the loser has to pick the cards on desk and he loses " +
							"his turn. The winner can now play " +
							"any cards.\n" +
							"6)If the opponent says \"Pass\" the player cannot \"Doubt\".\n" +							
							"7)On picking the card, player has 2 options- \"Show\" to present " +
							"the cards on desk or \"Back\" option to change his choice of cards.");
					this.display.setCurrent(textCanvas);
				}
				else if(selIndex==2) {
					textCanvas.setTitle("SCORING");
					textCanvas	.setText("Game has 5 levels. If you win in level 1, you get 5000 points. " +
							"If opponent wins in next level, he wins 5000 points. " +
							"The player, who wins in more levels, ultimately wins the game. If both players win at equal " +
							"number  of levels, it is a tie. If you lose 3 levels constantly, you lose the game.\n" +
							"Game gets complicated with increasing levels. One who finishes " +
							"his cards first is the winner.");
					this.display.setCurrent(textCanvas);
				}
				break;
				
			case 10:
				// Starting from the levels menu discards any saved game and sets level to index
				// plus one, so LEVEL 3 at index 2 plays level 3.
				if (busy == false) 
				{
					busy = true;								
					this.display.setCurrent(this.loadingCanvas);
					this.level=selIndex+1;
					this.saveRecord(new byte[]{0},5,false);
					navigateTo(2);
				}
				break;
			}
		}
		// Back from a menu, or the text canvas's own ok command, moves up one level: the ON/OFF
		// choice returns to settings, help to info, states 6 and 7 to help and info, and every
		// other state to the main menu.
		if (command == backCommand || command == textCanvas.okCommand) {
			if (menuState == 4)
				menuState = 3;
			else if (menuState == 5)
				menuState = 2;
			else if (menuState == 6)
				menuState = 5;
			else if (menuState == 7)
				menuState = 2;
			else
				menuState = 1;

			buildMenu();
			this.display.setCurrent(this.menuList);
		}
		if (command == exitCommand)
			exitApp();
		// This Ok command is the one set on the text canvas at startup, and it returns to the
		// current menu without rebuilding it.
		if (command == okCommand) {
			this.display.setCurrent(this.menuList);
		}
	}

	/**
	 * With n true the bytes are appended and id is ignored, so the record ID depends on the order
	 * of adds; otherwise record id is overwritten. Any failure is ignored.
	 */
	final void saveRecord(byte[] p, int id, boolean n) {
		try {
			this.recordStore = RecordStore.openRecordStore("Mr420", true);
			if (n) {
				this.recordStore.addRecord(p, 0, p.length);
			} else {
				this.recordStore.setRecord(id, p, 0, p.length);
			}
			this.recordStore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	/**
	 * Returns null if the store or record cannot be read.
	 */
	public final byte[] readRecord(int aRecordId) {
		byte[] record = null;
		try {
			this.recordStore = RecordStore.openRecordStore("Mr420", false);
			record = this.recordStore.getRecord(aRecordId);
			this.recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		return record;
	}

	/**
	 * Encodes str with writeUTF, a two-byte length followed by the characters, then adds or
	 * overwrites the record the same way saveRecord does.
	 */
	final void saveString(String str, int id, boolean n) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(str);
			dos.flush();
			byte[] p = baos.toByteArray();
			this.recordStore = RecordStore.openRecordStore("Mr420", true);
			if (n) {
				this.recordStore.addRecord(p, 0, p.length);
			} else {
				this.recordStore.setRecord(id, p, 0, p.length);
			}
			dos.flush();
			dos.close();
			baos.close();
			this.recordStore.closeRecordStore();
		} catch (Exception exception) {
		}
	}

	/**
	 * Decodes a record written by saveString; any failure returns the empty string it started
	 * with.
	 */
	final String readString(int aRecordId) {
		String value = "";
		try {
			this.recordStore = RecordStore.openRecordStore("Mr420", false);
			byte[] record = this.recordStore.getRecord(aRecordId);
			ByteArrayInputStream bais = new ByteArrayInputStream(record);
			DataInputStream dis = new DataInputStream(bais);
			value = dis.readUTF();
			dis.close();
			bais.close();
			this.recordStore.closeRecordStore();

		} catch (Exception ex1) {
		}
		return value;
	}
	
	/**
	 * Animated loading screen whose second thread waits and then opens the game. Both threads run
	 * the same run method, tell themselves apart by identity and share this object's monitor
	 * through wait calls.
	 */
	public final class LoadingCanvas extends Canvas implements Runnable {

		/**
		 * The screen size is fixed at 128 by 160 rather than queried.
		 */
		int width, height;
    	int segmentWidth;
    	int barPos;
    	int maxPos;
    	private final MainClass owner;
    	/**
    	 * finished becomes true once the game is shown; it makes both threads wait until
    	 * startAnimation calls notifyAll.
    	 */
    	boolean finished;
    	boolean movingRight;
    	
    	Thread animThread;
    	Thread transitionThread;
    	
    	public String loadingText;
		char[] loadingChars;
		StringBuffer shownText;
		/**
		 * charIndex is the next character of loadingText to reveal; shownText holds those revealed
		 * so far.
		 */
		byte charIndex;
	   	
		public LoadingCanvas(MainClass owner) {
			this.owner=owner;
			width = 128;
			height = 160;
			finished = false;
			movingRight = true;
			loadingText = " L o a d i n g . . .";
			loadingChars = loadingText.toCharArray();	
			shownText = new StringBuffer();
			charIndex = 0;
			setFullScreenMode(true);   
			if (width >= 100)
				segmentWidth = 20;
			else
				segmentWidth = 10;
			
			// With width 128, segmentWidth is 20 plus 128 % 10, giving 28, and maxPos is (128 -
			// 28) / 10 - 2, giving 8, so barPos bounces between 0 and 8.
			segmentWidth += width % 10;
			maxPos = (width - segmentWidth) / 10 - 2;
    	}
    	
		public final void showNotify() {
			
		}

		public final void paint(final Graphics g) {
			int x = 0;
			int y = height / 2;

			// Paint the Screen Background
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);

			g.setColor(255, 0, 0);

			x += 15;
			// Each repaint reveals one more character, and after the last of the 20 the text
			// starts over empty.
			shownText.append(loadingChars[charIndex]);
			g.drawString(String.valueOf(shownText), x,
					y - 10, Graphics.TOP | Graphics.LEFT);
			charIndex++;
			if (charIndex == loadingChars.length) {
				charIndex = 0;
				shownText = new StringBuffer();
			}

			// Move the bar position back and forth
			g.setColor(255, 255, 255);
			// Reverses at either end, so barPos steps 0, 1, up to maxPos and back down to 0.
			if (barPos == maxPos)
				movingRight = false;
			else if (barPos == 0)
				movingRight = true;
			barPos = movingRight ? barPos + 1 : barPos - 1;
			
		}
		
		public synchronized void run()
	    {
	        Thread thread = Thread.currentThread();
	        // Animation thread: repaints about every 100 ms while loading, then blocks until
	        // notifyAll once finished.
	        if(thread == animThread)	        
	            while(thread == animThread) 
	            {
	                try
	                {
	                    if(!finished)
	                        wait(100L);
	                    else
	                        wait();
	                }
	                catch(InterruptedException e) { }
	                repaint();
	            } 
	        else if(transitionThread == thread)
	        {
	        	// Transition thread: waits 4 seconds, restores the game for owner.level and shows
	        	// it, then clears busy and blocks until the next startAnimation.
	        	while(transitionThread == thread)
            	{
	        		try
	        		{
	        			if(!finished)
            			{
	        				// wait releases the monitor, so the animation thread keeps repainting
	        				// during these 4 seconds.
	        				wait(4000L);
	        				this.owner.gameCanvas.loadState(this.owner.level);
	        				this.owner.display.setCurrent(this.owner.gameCanvas);
	        				finished=true;
	        				this.owner.busy=false;
	        				barPos = 0;
	        				wait();	
            			}
	        		}
	        		catch(InterruptedException e) { }
            	}	            
	        }
	    }

	    /**
	     * The first call creates both threads, with the animation thread at priority 7; later
	     * calls wake both with notifyAll. This method holds the monitor, so the woken threads
	     * resume only after finished and barPos are reset below, and they see a fresh load.
	     */
	    public synchronized void startAnimation()
	    {
	        if(animThread == null)
	        {
	            animThread = new Thread(this);
	            animThread.setPriority(7);
	            animThread.start();
	            transitionThread = new Thread(this);
	            transitionThread.start();
	        } 
	        else
	        {	
	            notifyAll();
	        }
	        finished = false;
	        barPos = 0;
	    }
}
}
