/*
 * Turns two anchor points into an axis-aligned rectangle of whole image pixels, which the
 * selection base class outlines, fills, hit-tests, reports and crops. computeSelection fills
 * origin, size and area, and getSelectionShape then scales that box to the screen.
 */
package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.RectangularSelectionFxUIGroup;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Rectangular selection: anchor points A and B are opposite corner pixels, both inside the
 * selection.
 */
public class RectangularSelectionComponent extends SelectionComponent {

	private static final long serialVersionUID = 1L;

	public RectangularSelectionComponent(int width, int height, int id) {
		super(width, height, BaseType.SELECT_RECTANGULAR.name(), id, 2);
	}

	@Override
	protected void computeSelection() {
		Point a = getAnchorPointPixelIndex(0);
		Point b = getAnchorPointPixelIndex(1);
		origin = new Point(Math.min(a.x, b.x), Math.min(a.y, b.y));
		// Both corner pixels lie inside the selection, hence the +1: A at column 5 and B at column
		// 2 give origin x 2 and width 4.
		selectionWidth = Math.abs(a.x - b.x) + 1;
		selectionHeight = Math.abs(a.y - b.y) + 1;
		selectionArea = (double) selectionWidth * selectionHeight;
	}

	@Override
	protected Shape getSelectionShape() {
		return new Rectangle2D.Double(origin.x * zoom, origin.y * zoom, selectionWidth * zoom, selectionHeight * zoom);
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new RectangularSelectionFxUIGroup(this);
		}
		return uiGroup;
	}
}
