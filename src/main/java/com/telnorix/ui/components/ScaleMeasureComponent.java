package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.ScaleMeasureFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import org.apache.log4j.Logger;

/**
 * Ruler between A and B: its length in pixels together with a known length and unit typed in its
 * UI group sets the image scale.
 */
public class ScaleMeasureComponent extends MeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	protected static String[] dataLabels = {"Ax", "Ay", "Bx", "By", "L"};
	// half length of the end ticks in screen pixels
	private static final int TICK = 6;

	public ScaleMeasureComponent(int width, int height, int id) {
		super(width, height, BaseType.MEASURE_SCALE.name(), id, 2);
	}

	@Override
	protected double measure() {
		return getAPSubPixelDistance(0, 1);
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new ScaleMeasureFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		Point a = getAnchorPointPixelCoordinates(0);
		Point b = getAnchorPointPixelCoordinates(1);
		return new double[][] {{a.x, a.y, b.x, b.y, measuredValue}};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (pointsAdded < 2) return;
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setColor(color);
		g2D.setStroke(new BasicStroke(1.5f));
		Point a = anchorPoints.get(0).getLocation();
		Point b = anchorPoints.get(1).getLocation();
		g2D.drawLine(a.x, a.y, b.x, b.y);
		// ticks perpendicular to the ruler at both ends
		double length = a.distance(b);
		if (length > 0) {
			int nx = (int) Math.round(-(b.y - a.y) / length * TICK);
			int ny = (int) Math.round((b.x - a.x) / length * TICK);
			g2D.drawLine(a.x - nx, a.y - ny, a.x + nx, a.y + ny);
			g2D.drawLine(b.x - nx, b.y - ny, b.x + nx, b.y + ny);
		}
		g2D.drawString(getLengthText(measuredValue), (a.x + b.x) / 2 + 6, (a.y + b.y) / 2 - 6);
	}
}
