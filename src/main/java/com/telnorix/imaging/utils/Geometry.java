package com.telnorix.imaging.utils;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Plane geometry helpers for points, vectors and lines.
 */
public class Geometry {

	private Geometry() {
	}

	public static double getEuclideanDistance(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public static double getEuclideanDistance(Point a, Point b) {
		return getEuclideanDistance(a.x, a.y, b.x, b.y);
	}

	/**
	 * Angle between the directions of two vectors in degrees, 0..90: opposite directions count as
	 * parallel. NaN when a vector is zero.
	 */
	public static double getAngleBetweenVectors(Point2D.Double v1, Point2D.Double v2) {
		// The absolute value makes direction irrelevant. The min with 1 stops rounding just above
		// 1 from making acos NaN.
		double cos = (v1.x * v2.x + v1.y * v2.y) / (Math.hypot(v1.x, v1.y) * Math.hypot(v2.x, v2.y));
		return Math.toDegrees(Math.acos(Math.min(1, Math.abs(cos))));
	}

	/**
	 * Perpendicular distance of (px,py) from the infinite line through (x1,y1) and (x2,y2).
	 */
	public static double getPointLineDistance(double px, double py, double x1, double y1, double x2, double y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		// Cross product over the segment length. Identical endpoints give 0/0, so NaN.
		return Math.abs((px - x1) * dy - (py - y1) * dx) / Math.hypot(dx, dy);
	}
}
