/*
 * Orders points by their perpendicular distance to the line through origin and target, nearest
 * first.
 */
package com.telnorix.imaging.tools.comparators;

import java.awt.Point;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class PointLineDistanceComparator implements Comparator {
	
	private Logger logger = Logger.getLogger(getClass());
	private Point v = new Point(0,0); 
	private Point p = new Point(0,0);
	
	public PointLineDistanceComparator(Point origin, Point target) {
		p.setLocation(origin.x, origin.y);
		v.setLocation(origin.x - target.x, origin.y - target.y);
	}

	@Override
	public int compare(Object o1, Object o2) {
		double d1 = getDistanceFromLine((Point)o1);
		double d2 = getDistanceFromLine((Point)o2);
		if (d1 > d2) {
			return 1;
		} else if (d1 < d2) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Takes the cross product of q minus origin with the direction, divided by the direction's
	 * length: origin (0,0), target (4,0) and q (1,3) give |0 − 3·(−4)|/4 = 3.
	 */
	private double getDistanceFromLine(Point q) {
		Point pq = new Point(q.x-p.x, q.y-p.y);
		return (Math.abs(pq.x * v.y - pq.y * v.x) / Math.sqrt(v.x*v.x + v.y*v.y));
	}


}
