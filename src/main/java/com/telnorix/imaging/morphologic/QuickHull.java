/*
 * Finds the convex hull of a point set by quickhull. Points come from a caller's list or from
 * pixels whose red channel is above zero. After sorting with PointXComparator, the first and last
 * points seed the hull, and each side of the line between them is searched recursively for the
 * point furthest from the current edge. The points, activeSet and convexHull lists are state
 * shared by every step.
 */
package com.telnorix.imaging.morphologic;

import com.telnorix.imaging.tools.comparators.PointLineDistanceComparator;
import com.telnorix.imaging.tools.comparators.PointXComparator;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class QuickHull implements Serializable {

	private transient Logger logger = Logger.getLogger(getClass());
	private List<Point> points = null;
	private List<Point> convexHull = new ArrayList<Point>();
	private List<Point> activeSet = new ArrayList<Point>();
	
	private int[] pixels;
	private int width;
	private int height;
	
	public int[] process(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
		
		createPointsList();
		process();
		
		return pixels;
	}
	
	/**
	 * The caller's list is kept, not copied: it is sorted in place and has inner points removed
	 * from it during the run.
	 */
	public void process(List<Point> points) {
		this.points = points;
		convexHull.clear();
		
		process();
	}

	private void process() {
		Collections.sort(points, new PointXComparator());
		
		Point leftMost = points.get(0);
		Point rightMost = points.get(points.size()-1);
		
		convexHull.add(leftMost);
		convexHull.add(rightMost);
		
		divideSetByBaseLine(leftMost, rightMost);
		recursive(leftMost, rightMost);
		
		divideSetByBaseLine(rightMost, leftMost);
		recursive(rightMost, leftMost);
	}
	
	/**
	 * Each call reads activeSet as the caller filled it just before, so every divideSetByBaseLine
	 * must stay right before its recursive call. After the ascending distance sort, the furthest
	 * point is the last one.
	 */
	private void recursive(Point a, Point b) {
		if (activeSet.isEmpty()) {
			return;
		} else {
			Collections.sort(activeSet, new PointLineDistanceComparator(a, b));
			Point furthestFromAB = activeSet.get(activeSet.size() - 1);
			// Hull points are appended in the order they are found, not in order around the hull.
			convexHull.add(furthestFromAB);
			
			removePointsInsideTriangle(furthestFromAB, new Point(a.x - furthestFromAB.x, a.y - furthestFromAB.y), 
					new Point(b.x - furthestFromAB.x, b.y - furthestFromAB.y));
			
			divideSetByBaseLine(furthestFromAB, b);
			recursive(furthestFromAB, b);
			
			divideSetByBaseLine(a, furthestFromAB);
			recursive(a, furthestFromAB);
		}
	}
	
	private void createPointsList() {
		if (points == null) {
			points = new ArrayList<Point>();
		}
		
		points.clear();
		convexHull.clear();
		int x, y;
		
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			int r = (argb >> 16 ) & 0xFF;
			
			if (r > 0) {
				// Example: width 10 and index 23 give the point (3, 2).
				x = i % width;
				y = i / width;
				points.add(new Point(x, y));
			}
		}
	}
	
	/**
	 * A special property of the quickhull algorithm.
	 */
	private void removePointsInsideTriangle(Point v0, Point v1, Point v2) {
		// v1 and v2 are edges from v0, and a and b solve v = v0 + a·v1 + b·v2. Only points
		// strictly inside are removed, so points on an edge remain.
		Iterator<Point> iterator = points.iterator();
		while (iterator.hasNext()) {
			Point v = iterator.next();
			double a = (det(v, v2) - det(v0, v2))/det(v1, v2);
	        double b = -(det(v, v1) - det(v0, v1))/det(v1, v2);
	        if (a > 0 && b > 0 && (a + b) < 1) {
	        	iterator.remove();
	        }
		}
	}
	
	/**
	 * Keeps only points with a negative cross product against a→b, so points on the line, a and b
	 * included, are left out.
	 */
	private void divideSetByBaseLine(Point a, Point b) {
		activeSet.clear();
		
		for (Point p: points) {
			double crossProduct = det(new Point(b.x - a.x, b.y - a.y), new Point(p.x - a.x, p.y - a.y));
			if (crossProduct < 0) {
				activeSet.add(p);
			}
		}
	}
	
	private double det(Point u, Point v) {
		return u.x * v.y - u.y * v.x;
	}
	
	public List<Point> getConvexHull() {
		return convexHull;
	}
	
	/**
	 * Changes a point in the image to opaque green (0xFF00FF00).
	 */
	private void paintPointToGreen(Point p) {
		pixels[p.y * width + p.x] = 0xFF00FF00;
	}
}
