package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.TextFxUIGroup;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

/**
 * Text annotation written at anchor point A; the font size is in image pixels and follows the
 * zoom.
 */
public class TextComponent extends AnnotationComponent {

	private static final long serialVersionUID = 1L;

	protected static String[] dataLabels = {"X", "Y", "Size"};

	private String text = "Text";
	private int fontSize = 12;

	public TextComponent(int width, int height, int id) {
		super(width, height, BaseType.ANNOTATION.name(), id, 1);
	}

	public String getText() {
		return text;
	}

	/**
	 * Sets the text, fires "text" and repaints
	 */
	public void setText(String text) {
		this.text = text;
		firePropertyChangeEvent("text", null, text);
		repaint();
	}

	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Sizes of 0 and below are ignored
	 */
	public void setFontSize(int fontSize) {
		// Keeps the previous size, since a font size of 0 or less is of no use.
		if (fontSize <= 0) return;
		this.fontSize = fontSize;
		repaint();
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new TextFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		// The anchor in pixel coordinates as getAnchorPointPixelCoordinates gives them, and the
		// font size in image pixels.
		Point a = getAnchorPointPixelCoordinates(0);
		return new double[][] {{a.x, a.y, fontSize}};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// setText accepts null, and null text draws nothing.
		if (pointsAdded < 1 || text == null) return;
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2D.setColor(color);
		// Screen size is fontSize * zoom, at least 1. Size 12 at zoom 0.02 rounds to 0 and becomes
		// 1.
		g2D.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, (int) Math.round(fontSize * zoom))));
		Point a = anchorPoints.get(0).getLocation();
		// the text starts right of the handle, its baseline on the anchor point
		g2D.drawString(text, a.x + 6, a.y);
	}
}
