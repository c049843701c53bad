package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.CircularSelectionFxUIGroup;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Circular selection: anchor point A is the centre pixel, the distance to anchor point B the
 * radius. Origin, width and height are those of the pixels the circle's bounding box touches.
 */
public class CircularSelectionComponent extends SelectionComponent {

	private static final long serialVersionUID = 1L;

	protected double radius = 0d;

	public CircularSelectionComponent(int width, int height, int id) {
		super(width, height, BaseType.SELECT_CIRCLE.name(), id, 2);
	}

	@Override
	protected void computeSelection() {
		Point c = getAnchorPointPixelIndex(0);
		radius = getAPSubPixelDistance(0, 1);
		// the circle is centred on the middle of pixel c
		int x0 = (int) Math.floor(c.x + 0.5 - radius);
		int y0 = (int) Math.floor(c.y + 0.5 - radius);
		origin = new Point(x0, y0);
		selectionWidth = (int) Math.ceil(c.x + 0.5 + radius) - x0;
		selectionHeight = (int) Math.ceil(c.y + 0.5 + radius) - y0;
		// This is the exact circle area, not a count of pixels.
		selectionArea = Math.PI * radius * radius;
	}

	@Override
	protected Shape getSelectionShape() {
		Point c = getAnchorPointPixelIndex(0);
		return new Ellipse2D.Double((c.x + 0.5 - radius) * zoom, (c.y + 0.5 - radius) * zoom, 2 * radius * zoom, 2 * radius * zoom);
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new CircularSelectionFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		Point c = getAnchorPointPixelCoordinates(0);
		// Uses the pixel coordinates, which carry the first pixel shift, and the radius from the
		// last computeSelection.
		return new double[][] {{c.x, c.y, radius, selectionArea}};
	}

	@Override
	public String[] getDataLabels() {
		return new String[] {"Cx", "Cy", "R", "A"};
	}
}
