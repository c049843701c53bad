package com.telnorix.ui.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Plain box filled with one colour; used for the free corners of the image frame's scroll pane.
 */
public class ColorBox extends JComponent {

	private static final long serialVersionUID = 1L;

	private Color color;

	public ColorBox(Color color) {
		this.color = color;
		// Opaque holds, since paintComponent fills every pixel of the bounds.
		setOpaque(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
