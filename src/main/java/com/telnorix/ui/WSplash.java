package com.telnorix.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.SplashScreen;

import org.apache.log4j.Logger;

/**
 * Class WSplash that shows splash image.
 */
public class WSplash implements Runnable {
	private static Logger logger = Logger.getLogger(WSplash.class);
	
	private static SplashScreen splash = null;
	private static Graphics2D g;

	/**
	 * Shows splash screen.
	 */
	public static void showSplash() {
		// Returns null when the application was started without a splash image, and every other
		// method then does nothing.
		splash = SplashScreen.getSplashScreen();		
		if (splash == null) {
			logger.debug("SplashScreen.getSplashScreen() returned null");
			return;
		}
		
		g = splash.createGraphics();
		if (g == null) {
			logger.error("Splash screen failed to be initialized! Graphics null");
		}		
	}	

	/**
	 * Hides splash that was shown before.
	 */
	public static void hideSplash() {
		if (splash != null && splash.isVisible()) {
			splash.close();
		} 
	}
	
	/**
	 * Paints a splash screen frame that updates progress indicator.
	 * 
	 * @param text loading text
	 * @param frame number of the frame sort of (0-100%)
	 */
	public static void renderSplashFrame(String text, int frame) {
		if (splash != null && splash.isVisible()) {
			g.setColor(Color.BLACK);
			// Paints over the previous text line before the new text is drawn.
			g.fillRect(0, 203, 471, 15);
			
			g.setColor(new Color(196, 146, 26));
			// At 4.71 pixels per percent, frame 100 fills a bar 471 pixels wide, the same width as
			// the cleared strip.
			g.fillRect(0, 223, (int)(4.71*frame), 6);
			
			g.setColor(new Color(131, 131, 131));
			g.drawString("Loading " + text + "...", 5, 215);
			splash.update();
		}
		
	}

	@Override
	public void run() {
		// Without graphics from showSplash there is nothing to draw on.
		if (g == null) {
			System.out.println("g is null");
			return;
		}
		
		// Runs through the bar from 0 to 99 over about one second, 10 ms per step.
		for (int i = 0; i<100; i++) {			
			if (splash.isVisible()) {
				renderSplashFrame("", i);
				splash.update();
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}		
	}

}
