/*
 * Shows a logo, then a splash image, for about four seconds before opening the main menu.
 * showNotify plays the start tune and starts one timer thread, which counts ticks every 100 ms,
 * repaints and navigates away after tick 40.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {
	
	private MainClass owner;

	private Image splashImage = null;
	private Image logoImage = null;

	Thread thread = null;
	int ticks;

	public SplashCanvas(MainClass owner) {
		this.owner = owner;
		this.setFullScreenMode(true);
		try {
			splashImage = Image.createImage("/newimages/4.png");
			logoImage = Image.createImage("/logo.png");
		} catch (IOException e) {
		} catch (Exception e) {
		}
		this.owner.enterFullScreen(this);
	}

	public final void showNotify() {
		if (owner.soundEnabled)
			owner.playSound(0);

		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public final void run() {
		for (Thread t = Thread.currentThread(); t == this.thread;) {
			this.ticks++;
			// After 40 ticks of 100 ms the menu is shown and thread is cleared, which ends the
			// loop.
			if (this.ticks > 40) {
				System.gc();			
				this.owner.navigateTo(1);
				this.thread = null;
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
			this.repaint();
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 128, 160);
		// The logo shows for the first 20 ticks, centred horizontally, and the full splash image
		// after that.
		if (this.ticks > 20)
			g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(logoImage, (128 - logoImage.getWidth()) / 2,
					80, Graphics.TOP | Graphics.LEFT);
	}
	
}
