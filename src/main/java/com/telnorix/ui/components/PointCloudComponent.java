package com.telnorix.ui.components;

import com.telnorix.imaging.tools.WeightedPoint;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.edges.PointCloudFxUIGroup;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Feature showing a cloud of points (e.g. detected corners) over the image. The list is kept by
 * reference: its owner refills it and calls {@link #pointsUpdated()}.
 */
public class PointCloudComponent extends AbstractWComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());
	private transient PointCloudFxUIGroup uiGroup = null;

	protected List<WeightedPoint> points;
	protected static String[] dataLabels = {"X", "Y", "W"};
	// half size of a point marker in screen pixels
	private static final int MARKER = 3;

	public PointCloudComponent(int width, int height, List<WeightedPoint> points) {
		super(width, height);
		this.points = points;
	}

	/**
	 * Signals that the points in the list have changed; fires "numberOfPoints"
	 */
	public void pointsUpdated() {
		firePropertyChangeEvent("numberOfPoints", null, getNumberOfPoints());
		repaint();
	}

	public int getNumberOfPoints() {
		// Reads the shared list, so the count is whatever the owner last put into it.
		return points.size();
	}

	@Override
	protected void zoomingApplied() {
	}

	/**
	 * Turns the points about the first point, as ToolComponent turns its anchor points
	 */
	@Override
	protected void rotate(double rotation) {
		// Rotation needs the pivot and at least one other point. With 0 or 1 points nothing moves.
		if (points.size() >= 2) {
			WeightedPoint pivot = points.get(0);
			double rad = Math.toRadians(rotation);
			// The pivot is skipped, so it stays put while every other point turns about its fixed
			// position.
			for (WeightedPoint point : points.subList(1, points.size())) {
				double dx = point.x - pivot.x;
				double dy = point.y - pivot.y;
				// setLocation rounds to the nearest pixel
				point.setLocation(pivot.x + dx * Math.cos(rad) - dy * Math.sin(rad), pivot.y + dx * Math.sin(rad) + dy * Math.cos(rad));
			}
		}
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new PointCloudFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		// One row per point in list order, with columns in dataLabels order: X, Y, W. An empty
		// list gives zero rows.
		double[][] data = new double[points.size()][3];
		for (int i = 0; i < points.size(); i++) {
			WeightedPoint point = points.get(i);
			data[i][0] = point.x;
			data[i][1] = point.y;
			data[i][2] = point.getWeight();
		}
		return data;
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setColor(color);
		for (WeightedPoint point : points) {
			// the marker sits on the centre of the image pixel
			int x = (int) ((point.x + 0.5) * zoom);
			int y = (int) ((point.y + 0.5) * zoom);
			// The cross stays 2 * MARKER + 1 = 7 screen pixels wide at any zoom. For example,
			// point (10, 4) at zoom 2 is centred at (21, 9).
			g2D.drawLine(x - MARKER, y, x + MARKER, y);
			g2D.drawLine(x, y - MARKER, x, y + MARKER);
		}
	}
}
