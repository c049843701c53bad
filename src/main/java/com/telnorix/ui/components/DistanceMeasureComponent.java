/*
 * Measures the distance between anchor points A and B in image pixels, taken from the anchor
 * points' sub-pixel distance helper. MeasureComponent calls measure() and fires the result,
 * getCollectedData exports it as one row {Ax, Ay, Bx, By, L}, and paintComponent draws the A-B
 * line labelled with the length in the current scale unit.
 */
package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.DistanceMeasureFxUIGroup;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import org.apache.log4j.Logger;

/**
 * Measures the distance in image pixels between the anchor points A and B.
 */
public class DistanceMeasureComponent extends MeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	protected static String[] dataLabels = {"Ax", "Ay", "Bx", "By", "L"};

	public DistanceMeasureComponent(int width, int height, int id) {
		// The public constructors use the MEASURE_DISTANCE type, while the protected one lets
		// two-point subclasses reuse this measurement under their own type.
		this(width, height, BaseType.MEASURE_DISTANCE.name(), id);
	}

	/**
	 * For two point tools measuring the same distance
	 */
	protected DistanceMeasureComponent(int width, int height, String type, int id) {
		super(width, height, type, id, 2);
	}

	/**
	 * A complete, editable distance line between the given pixel coordinates
	 */
	public DistanceMeasureComponent(int width, int height, int id, int x1, int y1, int x2, int y2) {
		this(width, height, id);
		// addEditablePoints adds both points, greys the first, makes every handle draggable and
		// computes the value, so the line is measured at once.
		addEditablePoints(new Point(x1, y1), new Point(x2, y2));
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
		// getCollectedRow(2, L) yields {Ax, Ay, Bx, By, L}, in the order of dataLabels.
		return new double[][] {getCollectedRow(2, measuredValue)};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The line needs both points, so nothing is drawn before the second one is placed.
		if (pointsAdded < 2) return;
		Graphics2D g2D = getMeasureGraphics(g, new BasicStroke(1.5f));
		// With a scale set, the label is pixels times pixelPerUnit, e.g. 100 px at 0.5 shows as 50
		// followed by the unit name.
		drawLabelledLine(g2D, anchorPoints.get(0).getLocation(), anchorPoints.get(1).getLocation(), getLengthText(measuredValue));
	}
}
