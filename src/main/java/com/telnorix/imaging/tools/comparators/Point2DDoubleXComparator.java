/*
 * Orders Point2D.Double values by ascending x; an equal x, or a NaN x, compares as 0.
 */
package com.telnorix.imaging.tools.comparators;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class Point2DDoubleXComparator implements Comparator<Point2D.Double> {

	@Override
	public int compare(Point2D.Double o1, Point2D.Double o2) {
		double x1 = o1.x;
		double x2 = o2.x;
		if (x1 > x2) {
			return 1;
		} else if (x1 < x2) {
			return -1;
		} else {
			return 0;
		}
	}

}
