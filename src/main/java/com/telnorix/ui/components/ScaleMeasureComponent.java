package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.ScaleMeasureFxUIGroup;

import java.awt.Graphics;
import java.awt.Point;

import org.apache.log4j.Logger;

/**
 * Ruler between A and B: its length in pixels together with a known length and unit typed in its
 * UI group sets the image scale.
 */
public class ScaleMeasureComponent extends DistanceMeasureComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	// half length of the end ticks in screen pixels
	private static final int TICK = 6;

	public ScaleMeasureComponent(int width, int height, int id) {
		super(width, height, BaseType.MEASURE_SCALE.name(), id);
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new ScaleMeasureFxUIGroup(this);
		}
		return uiGroup;
	}

	/**
	 * The distance line with its label, and ticks perpendicular to the ruler at both ends
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (pointsAdded < 2) return;
		Point a = anchorPoints.get(0).getLocation();
		Point b = anchorPoints.get(1).getLocation();
		double length = a.distance(b);
		// When A and B coincide the direction is undefined and dividing by 0 would give NaN, so no
		// ticks are drawn.
		if (length > 0) {
			int nx = (int) Math.round(-(b.y - a.y) / length * TICK);
			int ny = (int) Math.round((b.x - a.x) / length * TICK);
			g.drawLine(a.x - nx, a.y - ny, a.x + nx, a.y + ny);
			g.drawLine(b.x - nx, b.y - ny, b.x + nx, b.y + ny);
		}
	}
}
