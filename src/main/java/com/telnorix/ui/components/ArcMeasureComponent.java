package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.ArcMeasureFxUIGroup;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Circular arc about the centre A, from B (which sets the radius) to the direction of C; the
 * measured value is the angle of the arc in degrees, the arc length follows from the radius.
 */
public class ArcMeasureComponent extends AngleMeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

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
		Point a = getAnchorPointPixelCoordinates(0);
		Point b = getAnchorPointPixelCoordinates(1);
		Point c = getAnchorPointPixelCoordinates(2);
		double radius = getRadius();
		return new double[][] {{a.x, a.y, b.x, b.y, c.x, c.y, measuredValue, radius,
				2d * Math.PI * radius * measuredValue / 360d}};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (pointsAdded < 3) return;
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setColor(color);
		Point a = anchorPoints.get(0).getLocation();
		Point b = anchorPoints.get(1).getLocation();
		Point c = anchorPoints.get(2).getLocation();
		g2D.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 4f}, 0f));
		g2D.drawLine(a.x, a.y, b.x, b.y);
		g2D.drawLine(a.x, a.y, c.x, c.y);
		g2D.setStroke(new BasicStroke(2f));
		g2D.draw(getScreenArc(getAPDistanceDoublePrecision(0, 1)));
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		g2D.drawString(numberFormat.format(measuredValue) + " deg", a.x + 6, a.y - 6);
	}
}
