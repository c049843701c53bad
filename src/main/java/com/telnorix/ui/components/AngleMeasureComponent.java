package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.AngleMeasureFxUIGroup;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Measures the angle BAC in degrees, with the vertex at anchor A; flip switches to the outer
 * angle (360 - angle).
 */
public class AngleMeasureComponent extends MeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	protected static String[] dataLabels = {"Ax", "Ay", "Bx", "By", "Cx", "Cy", "Angle"};
	// radius of the drawn angle arc in screen pixels
	private static final int ARC_RADIUS = 25;

	public AngleMeasureComponent(int width, int height, int id) {
		this(width, height, BaseType.MEASURE_ANGLE.name(), id);
	}

	/**
	 * For three point tools measuring the same angle
	 */
	protected AngleMeasureComponent(int width, int height, String type, int id) {
		super(width, height, type, id, 3);
	}

	/**
	 * Angle in degrees (0..180) between the vectors from point index0 to index1 and to index2,
	 * in image pixel coordinates
	 */
	protected double getAPAngle(int index0, int index1, int index2) {
		Point a = getAnchorPointPixelCoordinates(index0);
		Point b = getAnchorPointPixelCoordinates(index1);
		Point c = getAnchorPointPixelCoordinates(index2);
		double bx = b.x - a.x, by = b.y - a.y;
		double cx = c.x - a.x, cy = c.y - a.y;
		// atan2(cross, dot) gives the signed angle in -180..180, and abs folds it to 0..180. For
		// example, B - A = (1,0) and C - A = (0,1) give atan2(1, 0) = 90.
		return Math.abs(Math.toDegrees(Math.atan2(bx * cy - by * cx, bx * cx + by * cy)));
	}

	@Override
	protected double measure() {
		double angle = getAPAngle(0, 1, 2);
		// Flipped, 90 becomes 270.
		return flip ? 360d - angle : angle;
	}

	/**
	 * The arc between the rays A-B and A-C in screen coordinates, the inner one or, flipped, the
	 * outer one
	 */
	protected Arc2D getScreenArc(double radius) {
		Point a = anchorPoints.get(0).getLocation();
		Point b = anchorPoints.get(1).getLocation();
		Point c = anchorPoints.get(2).getLocation();
		// Arc2D angles grow counter-clockwise on screen
		double start = Math.toDegrees(Math.atan2(-(b.y - a.y), b.x - a.x));
		double end = Math.toDegrees(Math.atan2(-(c.y - a.y), c.x - a.x));
		double extent = end - start;
		// The extent is brought into -180..180 so that the arc takes the inner side.
		if (extent > 180) extent -= 360;
		else if (extent <= -180) extent += 360;
		// Flipped, the arc goes the long way round. For example, 90 becomes -270.
		if (flip) extent = extent > 0 ? extent - 360 : extent + 360;
		return new Arc2D.Double(a.x - radius, a.y - radius, 2 * radius, 2 * radius, start, extent, Arc2D.OPEN);
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new AngleMeasureFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		// Seven columns: A, B and C as x, y pairs, then the angle, matching dataLabels.
		return new double[][] {getCollectedRow(3, measuredValue)};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Nothing is drawn until all three points are placed.
		if (pointsAdded < 3) return;
		Graphics2D g2D = getMeasureGraphics(g, new BasicStroke(1.5f));
		Point a = drawRays(g2D);
		g2D.draw(getScreenArc(ARC_RADIUS));
		g2D.drawString(getAngleText(), a.x + ARC_RADIUS + 4, a.y - 4);
	}

	/**
	 * Draws the rays A-B and A-C on screen
	 * @return the vertex A in screen coordinates
	 */
	protected Point drawRays(Graphics2D g2D) {
		Point a = anchorPoints.get(0).getLocation();
		Point b = anchorPoints.get(1).getLocation();
		Point c = anchorPoints.get(2).getLocation();
		g2D.drawLine(a.x, a.y, b.x, b.y);
		g2D.drawLine(a.x, a.y, c.x, c.y);
		return a;
	}

	/**
	 * The measured angle as text in degrees
	 */
	protected String getAngleText() {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		return numberFormat.format(measuredValue) + " deg";
	}
}
