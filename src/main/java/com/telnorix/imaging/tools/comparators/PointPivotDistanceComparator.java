/*
 * Orders points by squared distance to the pivot, nearest first; squaring skips the square root
 * and keeps the same order.
 */
package com.telnorix.imaging.tools.comparators;

import java.awt.Point;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class PointPivotDistanceComparator implements Comparator<Point> {
	private Logger logger = Logger.getLogger(getClass());
	Point pivot; 
	
	public PointPivotDistanceComparator(Point pivot) {
		this.pivot = pivot;
	}

	@Override
	public int compare(Point o1, Point o2) {
		double dist1 = pivot.distanceSq(o1);
		double dist2 = pivot.distanceSq(o2);
				
		if (dist1 < dist2) {
			return -1;
		} else if (dist1 > dist2) {
			return 1;
		} else {
			return 0;
		}
	}
}
