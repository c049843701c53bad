package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.ArcMeasureFxUIGroup;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import org.apache.log4j.Logger;

/**
 * Circular arc about the centre A, from B (which sets the radius) to the direction of C; the
 * measured value is the angle of the arc in degrees, the arc length follows from the radius.
 */
public class ArcMeasureComponent extends AngleMeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Hides the parent's labels. The row below has the same nine columns.
	 */
	protected static String[] dataLabels = {"Ax", "Ay", "Bx", "By", "Cx", "Cy", "Angle", "R", "Arc"};

	public ArcMeasureComponent(int width, int height, int id) {
		super(width, height, BaseType.MEASURE_ARC.name(), id);
	}

	/**
	 * Radius |AB| in image pixels
	 * @return
	 */
	public double getRadius() {
		return getAPSubPixelDistance(0, 1);
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new ArcMeasureFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		double radius = getRadius();
		// Arc length = 2 * pi * r * angle / 360. For example, r = 10 at 90 degrees gives about
		// 15.71, in image pixels.
		return new double[][] {getCollectedRow(3, measuredValue, radius, 2d * Math.PI * radius * measuredValue / 360d)};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (pointsAdded < 3) return;
		Graphics2D g2D = getMeasureGraphics(g, DASHED_STROKE);
		Point a = drawRays(g2D);
		g2D.setStroke(new BasicStroke(2f));
		g2D.draw(getScreenArc(getAPDistanceDoublePrecision(0, 1)));
		g2D.drawString(getAngleText(), a.x + 6, a.y - 6);
	}
}
