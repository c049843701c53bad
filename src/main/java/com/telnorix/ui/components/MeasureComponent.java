package com.telnorix.ui.components;

import com.telnorix.imaging.utils.Scaling;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * Base of the measuring tools: keeps the measured value (fired as "measuredValue" with a Double)
 * and the image scale, which it takes from the image frame's "scalePixelPerUnit" and "scaleUnit"
 * events and passes on to its own listeners.
 */
public abstract class MeasureComponent extends ToolComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	protected double measuredValue = 0d;
	protected boolean flip = false;
	// image scale
	protected boolean scale = false;
	protected double pixelPerUnit = 1d;
	protected String scaleUnitname = "px";
	// dashed thin line of radii and rays
	protected static final Stroke DASHED_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 4f}, 0f);

	public MeasureComponent(int width, int height, String type, int id, int numberOfPoints) {
		super(width, height, type, id, numberOfPoints);
	}

	/**
	 * Computes the measured value from the anchor points
	 * @return
	 */
	protected abstract double measure();

	/**
	 * Recomputes the measured value and fires "measuredValue"
	 */
	protected void updateMeasuredValue() {
		// Until every point is placed, measure is not called and the value stays as it was.
		if (allpointsAdded) {
			setMeasuredValue(measure());
		}
	}

	/**
	 * After a drag or a zoom the value is fired again only if it has changed
	 */
	@Override
	protected void anchorPointsUpdated() {
		// Fires only on an actual change, so repeated drags or zooms at the same place send
		// nothing.
		if (allpointsAdded && measure() != measuredValue) {
			setMeasuredValue(measure());
		}
	}

	@Override
	protected void anchorPointMoved() {
		updateMeasuredValue();
		repaint();
	}

	@Override
	protected void sizeUpdated() {
		repaint();
	}

	public double getMeasuredValue() {
		return measuredValue;
	}

	protected void setMeasuredValue(double measuredValue) {
		this.measuredValue = measuredValue;
		// The old value is null, so PropertyChangeSupport fires even when the value is unchanged.
		firePropertyChangeEvent("measuredValue", null, Double.valueOf(measuredValue));
	}

	/**
	 * Text of a length in pixels, in the scale unit once a scale is set
	 */
	protected String getLengthText(double pixels) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		if (isScaleSet()) {
			// pixelPerUnit is units per pixel. For example, 100 px at 0.05 gives 5 units.
			return numberFormat.format(pixels * pixelPerUnit) + " " + scaleUnitname;
		}
		return numberFormat.format(pixels) + " px";
	}

	/**
	 * Adds the given pixel points as the anchor points of a complete, editable component: the first
	 * one grey, all of them draggable
	 */
	protected void addEditablePoints(Point... points) {
		for (Point point : points) {
			addPoint(point);
		}
		// Requires at least one point, otherwise get(0) throws.
		anchorPoints.get(0).setColor(Color.GRAY);
		for (AnchorPoint anchorPoint : anchorPoints) {
			anchorPoint.activateMouseListener();
		}
		updateMeasuredValue();
	}

	/**
	 * One row of collected data: the image pixel coordinates x, y of the first count anchor points,
	 * followed by the given values
	 */
	protected double[] getCollectedRow(int count, double... values) {
		// Two slots for each of the first count points, then the values. For example, count 3 and
		// one value give 7 entries.
		double[] row = new double[2 * count + values.length];
		for (int i = 0; i < count; i++) {
			Point p = getAnchorPointPixelCoordinates(i);
			row[2 * i] = p.x;
			row[2 * i + 1] = p.y;
		}
		System.arraycopy(values, 0, row, 2 * count, values.length);
		return row;
	}

	/**
	 * The graphics to paint with, set to antialiasing, the component colour and the given stroke
	 */
	protected Graphics2D getMeasureGraphics(Graphics g, Stroke stroke) {
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setColor(color);
		g2D.setStroke(stroke);
		return g2D;
	}

	/**
	 * Draws the screen line from a to b with the text beside its middle
	 */
	protected void drawLabelledLine(Graphics2D g2D, Point a, Point b, String text) {
		g2D.drawLine(a.x, a.y, b.x, b.y);
		// The integer midpoint is offset by 6 to the right and 6 up, so the text does not sit on
		// the line.
		g2D.drawString(text, (a.x + b.x) / 2 + 6, (a.y + b.y) / 2 - 6);
	}

	public boolean isFlip() {
		return flip;
	}

	/**
	 * Switches between the angle and its complement to 360 degrees
	 * @param flip
	 */
	public void setFlip(boolean flip) {
		this.flip = flip;
		// The value is recomputed at once and fires only once all points are placed.
		updateMeasuredValue();
		repaint();
	}

	public boolean isScaleSet() {
		return scale;
	}

	public void setScale(boolean scale) {
		this.scale = scale;
	}

	/**
	 * Despite the name, the value is the number of units per image pixel
	 * @return
	 */
	public double getPixelPerUnit() {
		return pixelPerUnit;
	}

	public void setPixelPerUnit(double pixelPerUnit) {
		this.pixelPerUnit = pixelPerUnit;
	}

	public String getScaleUnitname() {
		return scaleUnitname;
	}

	public void setScaleUnitname(String scaleUnitname) {
		this.scaleUnitname = scaleUnitname;
	}

	/**
	 * Takes the scale events of the image frame and passes them on to the own listeners
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		switch (evt.getPropertyName()) {
		case "scalePixelPerUnit":
			// Either event switches the scale on, and nothing in this class switches it off.
			setScale(true);
			// The new value must be a Double here.
			setPixelPerUnit((Double) evt.getNewValue());
			firePropertyChangeEvent(evt.getPropertyName(), null, evt.getNewValue());
			break;
		case "scaleUnit":
			setScale(true);
			setScaleUnitname(((Scaling.ScaleUnit) evt.getNewValue()).getDisplayValue());
			firePropertyChangeEvent(evt.getPropertyName(), null, evt.getNewValue());
			break;
		default:
			// Other events, such as "zoom", go to the base handling.
			super.propertyChange(evt);
			break;
		}
	}
}
