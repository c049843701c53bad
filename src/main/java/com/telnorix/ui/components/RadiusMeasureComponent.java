package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.RadiusMeasureFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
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
		// Two anchor points: index 0 is the centre and index 1 lies on the circle.
		super(width, height, BaseType.MEASURE_RADIUS.name(), id, 2);
	}

	/**
	 * A complete, editable circle about the given centre (pixel coordinates) with the given radius;
	 * B is placed to the right of the centre
	 */
	public RadiusMeasureComponent(int width, int height, int id, int centerX, int centerY, int radius) {
		this(width, height, id);
		// For example, centre (50, 40) and radius 10 put B at (60, 40).
		addEditablePoints(new Point(centerX, centerY), new Point(centerX + radius, centerY));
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
		// The last column is the area pi * r * r, so a radius of 10 gives about 314.16.
		return new double[][] {getCollectedRow(1, measuredValue, Math.PI * measuredValue * measuredValue)};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Nothing is drawn until both the centre and the point on the circle exist.
		if (pointsAdded < 2) return;
		Graphics2D g2D = getMeasureGraphics(g, new BasicStroke(1.5f));
		Point a = anchorPoints.get(0).getLocation();
		// The circle uses the on-screen distance between the anchors, while the label shows
		// measuredValue.
		double r = getAPDistanceDoublePrecision(0, 1);
		g2D.draw(new Ellipse2D.Double(a.x - r, a.y - r, 2 * r, 2 * r));
		g2D.setStroke(DASHED_STROKE);
		drawLabelledLine(g2D, a, anchorPoints.get(1).getLocation(), "r = " + getLengthText(measuredValue));
	}
}
