package com.telnorix.imaging.tools.comparators;

import java.awt.Point;
import java.util.Comparator;

/**
 * Orders points by x, ascending; equal x by y, ascending.
 */
public class PointXComparator implements Comparator<Point> {

	@Override
	public int compare(Point o1, Point o2) {
		// The tie on y makes points equal only at the same position, so sorting is deterministic.
		if (o1.x != o2.x) {
			return Integer.compare(o1.x, o2.x);
		}
		return Integer.compare(o1.y, o2.y);
	}

}
