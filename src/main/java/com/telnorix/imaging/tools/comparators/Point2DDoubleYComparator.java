/*
 * Orders Point2D.Double values by ascending y; an equal y, or a NaN y, compares as 0.
 */
package com.telnorix.imaging.tools.comparators;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class Point2DDoubleYComparator implements Comparator<Point2D.Double> {

	@Override
	public int compare(Point2D.Double o1, Point2D.Double o2) {
		double y1 = o1.y;
		double y2 = o2.y;
		if (y1 > y2) {
			return 1;
		} else if (y1 < y2) {
			return -1;
		} else {
			return 0;
		}
	}

}
