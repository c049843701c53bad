package com.telnorix.imaging.tools.comparators;

import java.awt.Point;
import java.util.Comparator;

/**
 * Compares two points around a pivot and returns which one is more clock wise.
 */
public class PointClockwiseComparator implements Comparator {
	private Point pivot;
	
	public PointClockwiseComparator(Point pivot) {
		this.pivot = pivot;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Point a = (Point)o1;
		Point b = (Point)o2;
		
		// Sign of the cross product of the vectors from a and b to the pivot; collinear points
		// compare equal, so this gives no total order around the pivot.
		double crossProduct = det(new Point(pivot.x - a.x, pivot.y - a.y), new Point(pivot.x - b.x, pivot.y - b.y));
		
		if (crossProduct < 0) {
			return 1;
		} else if (crossProduct > 0){
			return -1;
		} else {
			return 0;
		}
	}
	
	private double det(Point u, Point v) {
		return u.x * v.y - u.y * v.x;
	}
	

}
