package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.RadiusMeasureFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

import org.apache.log4j.Logger;

/**
 * Measures the radius of a circle: anchor A is the centre, anchor B lies on the circle.
 */
public class RadiusMeasureComponent extends MeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	protected static String[] dataLabels = {"Cx", "Cy", "R", "A"};

	public RadiusMeasureComponent(int width, int height, int id) {
		super(width, height, BaseType.MEASURE_RADIUS.name(), id, 2);
	}

	/**
	 * A complete, editable circle about the given centre (pixel coordinates) with the given radius;
	 * B is placed to the right of the centre
	 */
	public RadiusMeasureComponent(int width, int height, int id, int centerX, int centerY, int radius) {
		this(width, height, id);
		addPoint(new Point(centerX, centerY));
		addPoint(new Point(centerX + radius, centerY));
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
			uiGroup = new RadiusMeasureFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		Point c = getAnchorPointPixelCoordinates(0);
		return new double[][] {{c.x, c.y, measuredValue, Math.PI * measuredValue * measuredValue}};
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
		double r = getAPDistanceDoublePrecision(0, 1);
		g2D.draw(new Ellipse2D.Double(a.x - r, a.y - r, 2 * r, 2 * r));
		g2D.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 4f}, 0f));
		g2D.drawLine(a.x, a.y, b.x, b.y);
		g2D.drawString("r = " + getLengthText(measuredValue), (a.x + b.x) / 2 + 6, (a.y + b.y) / 2 - 6);
	}
}
