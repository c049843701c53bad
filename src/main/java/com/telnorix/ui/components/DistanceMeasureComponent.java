package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.DistanceMeasureFxUIGroup;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import org.apache.log4j.Logger;

/**
 * Measures the distance in image pixels between the anchor points A and B.
 */
public class DistanceMeasureComponent extends MeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	protected static String[] dataLabels = {"Ax", "Ay", "Bx", "By", "L"};

	public DistanceMeasureComponent(int width, int height, int id) {
		super(width, height, BaseType.MEASURE_DISTANCE.name(), id, 2);
	}

	/**
	 * A complete, editable distance line between the given pixel coordinates
	 */
	public DistanceMeasureComponent(int width, int height, int id, int x1, int y1, int x2, int y2) {
		this(width, height, id);
		addPoint(new Point(x1, y1));
		addPoint(new Point(x2, y2));
		anchorPoints.get(0).setColor(Color.GRAY);
		anchorPoints.get(0).activateMouseListener();
		anchorPoints.get(1).activateMouseListener();
		updateMeasuredValue();
	}

	@Override
	protected double measure() {
		return getAPSubPixelDistance(0, 1);
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new DistanceMeasureFxUIGroup(this);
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
		g2D.drawString(getLengthText(measuredValue), (a.x + b.x) / 2 + 6, (a.y + b.y) / 2 - 6);
	}
}
