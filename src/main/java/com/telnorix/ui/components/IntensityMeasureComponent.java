/*
 * Reads the colour of the image pixel under anchor A and keeps it as a packed 24-bit RGB measured
 * value. measure() finds the enclosing ImageInternalFrame and reads from OperationManager's last
 * image of that frame, so a value only exists once the component sits on a frame. A hierarchy
 * listener therefore remeasures when the component gets a parent. getCollectedData splits the
 * value into R, G and B, and paintComponent draws a cross hair with an optional text box and
 * colour swatch.
 */
package com.telnorix.ui.components;

import com.telnorix.manager.OperationManager;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.IntensityMeasureFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Reads the colour of the image pixel under anchor A; the measured value is the packed RGB
 * value of that pixel in the frame's current image.
 */
public class IntensityMeasureComponent extends MeasureComponent implements HierarchyListener {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	protected static String[] dataLabels = {"X", "Y", "R", "G", "B"};
	private boolean showValue = true;

	public IntensityMeasureComponent(int width, int height, int id) {
		super(width, height, BaseType.MEASURE_INTENSITY.name(), id, 1);
		// the image is known once the component sits on an image frame
		addHierarchyListener(this);
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		// Only reacts to gaining a parent; removal leaves the parent null and is skipped, and
		// updateMeasuredValue measures only once all points are added.
		if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && getParent() != null) {
			updateMeasuredValue();
		}
	}

	/**
	 * Packed RGB of the pixel under A; the previous value while the component is on no frame or A
	 * lies outside the image
	 */
	@Override
	protected double measure() {
		ImageInternalFrame iif = (ImageInternalFrame) SwingUtilities.getAncestorOfClass(ImageInternalFrame.class, this);
		// On no frame the previous value is kept.
		if (iif == null) return measuredValue;
		BufferedImage image = OperationManager.getInstance().getLastImage(iif);
		double shift = AnchorPoint.getFirstPixelShift();
		// Subtracting the first-pixel shift turns pixel coordinates into image indices: with
		// FirstPixelValue 1, pixel (1, 1) reads index (0, 0).
		int x = (int) (anchorPoints.get(0).getPixelCoordinateX() - shift);
		int y = (int) (anchorPoints.get(0).getPixelCoordinateY() - shift);
		// A missing image or an index outside it keeps the previous value instead of calling
		// getRGB out of bounds.
		if (image == null || x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) return measuredValue;
		// The mask drops the alpha byte: opaque red 0xFFFF0000 becomes 0xFF0000, i.e. 16711680.
		return image.getRGB(x, y) & 0xffffff;
	}

	public boolean isShowValue() {
		return showValue;
	}

	public void setShowValue(boolean showValue) {
		this.showValue = showValue;
		repaint();
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new IntensityMeasureFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		Point a = getAnchorPointPixelCoordinates(0);
		// The value never exceeds 0xFFFFFF, so the int cast is exact; 16711680 splits into R 255,
		// G 0, B 0.
		int rgb = (int) measuredValue;
		return new double[][] {{a.x, a.y, rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff}};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (pointsAdded < 1) return;
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setColor(color);
		g2D.setStroke(new BasicStroke(1.5f));
		// The arms run from 5 to 10 screen pixels off centre, leaving the pixel under A uncovered.
		Point a = anchorPoints.get(0).getLocation();
		// cross hair around A
		g2D.drawLine(a.x - 10, a.y, a.x - 5, a.y);
		g2D.drawLine(a.x + 5, a.y, a.x + 10, a.y);
		g2D.drawLine(a.x, a.y - 10, a.x, a.y - 5);
		g2D.drawLine(a.x, a.y + 5, a.x, a.y + 10);
		if (showValue) {
			int rgb = (int) measuredValue;
			String text = "R: " + (rgb >> 16 & 0xff) + " G: " + (rgb >> 8 & 0xff) + " B: " + (rgb & 0xff);
			int textWidth = g2D.getFontMetrics().stringWidth(text);
			int textHeight = g2D.getFontMetrics().getHeight();
			// The text box starts 12 pixels right of and below A, past the cross hair arms, which
			// end at 10.
			int x = a.x + 12;
			int y = a.y + 12;
			g2D.setColor(new Color(0, 0, 0, 160));
			// Translucent black (alpha 160) behind the text, 4 pixels of padding on each side.
			g2D.fillRect(x, y, textWidth + 8, textHeight + 4);
			// a swatch of the measured colour
			g2D.setColor(new Color(rgb));
			// The swatch is a square as tall as the text box, right after it; new Color(rgb) draws
			// it opaque.
			g2D.fillRect(x + textWidth + 8, y, textHeight + 4, textHeight + 4);
			g2D.setColor(Color.WHITE);
			// The baseline sits at the ascent plus 2, inside the box's top padding.
			g2D.drawString(text, x + 4, y + g2D.getFontMetrics().getAscent() + 2);
		}
	}
}
