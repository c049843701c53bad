/*
 * Desktop pane that tries once, in its constructor, to load the bg1.png resource. If that succeeds
 * it paints a vertical blue-to-black gradient, and otherwise it falls back to the default
 * painting.
 */
package com.telnorix.ui.tools;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;

import org.apache.log4j.Logger;

/**
 * DesktopPane that shows an image as a background
 *
 */
public class DesktopImagePane extends JDesktopPane {
	
	// Logger
	private Logger logger = Logger.getLogger(getClass());
	
	// The background image.
	private Image backImage = null;

	public DesktopImagePane() {
		URL imgURL;
		try {
			// A missing resource yields null and leaves backImage null.
			imgURL = ClassLoader.getSystemClassLoader().getResource("com/telnorix/resources/bg1.png");
			if (imgURL != null) {
				ImageIcon imIcon = new ImageIcon(imgURL, "");
				backImage = imIcon.getImage();
			}
		} catch (Exception e) {
			logger.error("Could not find file in folder: " + getClass().getResource("."));
		}
	}

	public void paintComponent(Graphics g) {
		if (backImage == null) {
			super.paintComponent(g);
		} else {
			// Fill the background with a gradient
			Graphics2D g2d = (Graphics2D) g;
			// The gradient goes from (57,83,108) at y=0 to black at y=400, and it is acyclic, so
			// everything below 400 pixels stays black.
			g2d.setPaint(new GradientPaint(0.0f, 0.0f, new Color(57, 83, 108), 0.0f,
					400.0f, Color.BLACK, false));
			// The fill covers a fixed 1800x1000 area whatever the pane's size.
			Rectangle r = new Rectangle(0, 0, 1800, 1000);
			g2d.fill(r);
		}
	}
}
