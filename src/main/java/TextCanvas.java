/*
 * Displays a titled, word-wrapped, scrollable block of text over the owner's background image,
 * with command labels at the bottom. setText splits the text into lines that fit the 128-pixel
 * width. paint draws as many lines as fit from scrollOffset and records visibleEnd, which
 * keyPressed uses to limit scrolling; keyPressed also forwards the two command keys to the
 * listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextCanvas extends Canvas {

	String emptyMessage = "No Data ";

	String title;

	/**
	 * Starts with five slots; growLines adds five more whenever a new line index reaches the end.
	 */
	String[] lines = { null, null, null, null, null };

	/**
	 * lineCount and totalLines hold the number of wrapped lines; visibleEnd is the index of the
	 * first line paint could not fit.
	 */
	int lineCount, scrollOffset, totalLines, visibleEnd;
	int width, height, lineHeight;
	int padding = 6;	
	int[] backgroundColor = { 255, 255, 255 };
   	int[] textColor = { 0, 0, 0 };
	
   	MainClass owner;

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_SMALL);

	Command leftCommand, rightCommand;

	CommandListener listener;

	Image upArrow, downArrow;

	public Command okCommand = new Command("Ok", Command.CANCEL, 2);

	public TextCanvas(CommandListener aListener, String title,MainClass owner) {
		setFullScreenMode(true);					
		this.owner=owner;
		this.title = title;
		width = 128;
		height = 160;		
		// Each line takes the font height plus 6 pixels of padding.
		lineHeight = font.getHeight() + padding;
		listener = aListener;
		try {
			upArrow = Image.createImage("/upArrow.png");
			downArrow = Image.createImage("/downArrow.png");
		} catch (IOException ie) {
		}
	}

	public final void setTitle(String aTitle) {
		title = aTitle;
	}

	public final void paint(Graphics gr) {
		int y = 0;
		gr.setFont(font);

		// paint background
		gr.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
		gr.fillRect(0, 0, width, height);
		gr.drawImage(this.owner.backgroundImage, 0, 0, Graphics.TOP
				| Graphics.LEFT);
		
		gr.setColor(0, 100, 100);
		gr.fillRect(0, 0, 127, 15);
		
		gr.setColor(255, 255, 255);	
		

		// paint title
		if (title != null) {
			gr.drawString(title, (width - font.stringWidth(title)) / 2, padding / 2,
					Graphics.TOP | Graphics.LEFT);
			y = font.getHeight() + padding / 2;
		}

		// Text starts 8 pixels below the title.
		y += 8;
		
		// paint all info
		if (lineCount == 0) {
			gr.setColor(textColor[0], textColor[1], textColor[2]);
			gr.drawString(emptyMessage,
					(width - font.stringWidth(emptyMessage)) / 2, y + padding / 2, Graphics.TOP
							| Graphics.LEFT);
		} else {
			gr.setColor(textColor[0], textColor[1], textColor[2]);
			int i;
			for (i = scrollOffset; i < lineCount; i++) {
				// A line is drawn only if it ends above height - 7, leaving room for the command
				// labels.
				if (y + lineHeight < height - 7) {
					gr.drawString(lines[i], 2, y, Graphics.TOP | Graphics.LEFT);
					y += lineHeight;
				} else
					break;
			}
			visibleEnd = i;
		}
		

		gr.setColor(0,0,0);
		// paint command hints:
		if (leftCommand != null) {
			gr.drawString(leftCommand.getLabel(), 0, height - 1, Graphics.BOTTOM
					| Graphics.LEFT);
		}

		if (rightCommand != null) {
			gr.drawString(rightCommand.getLabel(), width
					- font.stringWidth(rightCommand.getLabel()), height - 1,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		
		// arrow images
		if(title!="HIGH SCORE")
		{
			if (scrollOffset > 0) {
				gr.drawImage(upArrow, width - 8, 19, Graphics.TOP | Graphics.LEFT);
			}
	
			if (visibleEnd < lineCount) {
				gr.drawImage(downArrow, width - 8, height - 8, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	public final void setCommand(Command aCommand, int position) {
		if (position == 0)
			leftCommand = aCommand;
		else
			rightCommand = aCommand;
	}

	/**
	 * Words end at a space or newline, and the appended space makes the last word end too. m
	 * counts the current word's characters and j is the width used on the current line; each word
	 * adds its width plus 10. A word wider than the space left starts a new line, and a newline
	 * always does.
	 */
	public final void setText(String info) {
		int m, n, j;
		m = n = j = 0;
		scrollOffset = 0;
		lineCount = 0;
		lines[lineCount] = "";		

		String key = info + " ";
		char[] characters = key.toCharArray();
		for (int i = 0; i < characters.length; i++) {
			if (characters[i] != ' ' && characters[i] != '\n')
				m++;
			else {
				String word = String.valueOf(characters, i - m, m);
				// E.g. with 100 pixels used, a 40-pixel word exceeds 128 - 100 = 28 and moves to a
				// new line, where j restarts at 0 and then becomes 50.
				if ((n = font.stringWidth(word)) > (width - j)) {
					j = 0;
					lineCount++;					
					growLines(lineCount);
					lines[lineCount] = "";								
				}			

				lines[lineCount] = lines[lineCount] + word + " ";
				j = j + n + 2 * 5;

				if (characters[i] == '\n') {
					j = 0;
					lineCount++;
					growLines(lineCount);
					lines[lineCount] = "";								
				}

				m = 0;
			}
		}
		// Counts the last line only if something was put on it, so an empty line after a final
		// newline is not counted.
		if (j > 0)
			lineCount++;
		
		growLines(lineCount);
		totalLines = lineCount;
	}

	/**
	 * Called with the next line index before that line is written; at exactly lines.length the
	 * array is copied into one five slots longer.
	 */
	public final void growLines(int aLineCount) {
		if (aLineCount == lines.length) {
			String temp[] = new String[lines.length + 5];
			System.arraycopy(lines, 0, temp, 0, lines.length);
			lines = null;
			lines = temp;
			temp = null;
			System.gc();
		}
	}

	public final void keyPressed(int keyCode) {		

		// DOWN scrolls only while lines remain after visibleEnd, and UP stops at the first line.
		if (this.getGameAction(keyCode) == Canvas.DOWN) {
			if (totalLines > visibleEnd)
				scrollOffset++;
		} else if (this.getGameAction(keyCode) == Canvas.UP) {
			if (scrollOffset > 0)
				scrollOffset--;
		} else if (keyCode == -6) {
			if (leftCommand != null)
				listener.commandAction(leftCommand, this);
		} else if (keyCode == -7) {
			if (rightCommand != null)
				listener.commandAction(rightCommand, this);
		}

		repaint(); // causes update on canvas
	}

	public final void showNotify() {
		repaint();
	}
}
