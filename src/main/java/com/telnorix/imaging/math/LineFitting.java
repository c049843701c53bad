package com.telnorix.imaging.math;

import java.awt.Point;
import java.util.List;

/**
 * Total least squares line fit (perpendicular distances), so vertical lines fit as well.
 */
public class LineFitting {

	private LineFitting() {
	}

	/**
	 * @return {x1, y1, x2, y2}: the extreme projections of the points onto the fitted line
	 */
	public static double[] fitLine(List<Point> points) {
		// An empty list gives NaN coordinates.
		int n = points.size();
		double meanX = 0, meanY = 0;
		for (Point p : points) {
			meanX += p.x;
			meanY += p.y;
		}
		meanX /= n;
		meanY /= n;

		double sxx = 0, syy = 0, sxy = 0;
		for (Point p : points) {
			double dx = p.x - meanX;
			double dy = p.y - meanY;
			sxx += dx * dx;
			syy += dy * dy;
			sxy += dx * dy;
		}
		// Direction of the largest spread (principal axis of the scatter matrix)
		double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
		double ux = Math.cos(angle);
		double uy = Math.sin(angle);

		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (Point p : points) {
			double t = (p.x - meanX) * ux + (p.y - meanY) * uy;
			min = Math.min(min, t);
			max = Math.max(max, t);
		}
		// Points (0,0) and (2,2): mean (1,1), angle 45 degrees, t = -1.414 and 1.414, ends (0,0)
		// and (2,2).
		return new double[] { meanX + min * ux, meanY + min * uy, meanX + max * ux, meanY + max * uy };
	}
}
