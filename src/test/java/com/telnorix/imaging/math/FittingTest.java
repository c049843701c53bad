/*
 * Checks the circle and line fits on points lying exactly on their shape, so each fit must be
 * exact within tight tolerances.
 */
package com.telnorix.imaging.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Point;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FittingTest {

	/** Exact points on the circle about (5,5) with radius 5, from a sparse and a full first guess. */
	@Test
	void circleThroughExactPoints() {
		// All twelve lattice points at distance 5 from (5,5): for instance (8,9) is 3 right and 4
		// up, and 3²+4²=25.
		Point[] points = { new Point(10, 5), new Point(8, 9), new Point(5, 10), new Point(1, 8), new Point(0, 5),
				new Point(2, 1), new Point(5, 0), new Point(9, 2), new Point(9, 8), new Point(2, 9), new Point(1, 2),
				new Point(8, 1) };
		for (int k : new int[] { 1, 5 }) {
			// A fresh fitting for each pass, so the second start can't reuse state from the first.
			CircleFitting fitting = new CircleFitting();
			fitting.initialize(points, k);
			fitting.minimize(25, 0.1d, 0.000000000001d);
			assertEquals(5, fitting.getCenter().x, 1e-6);
			assertEquals(5, fitting.getCenter().y, 1e-6);
			assertEquals(5, fitting.getRadius(), 1e-6);
		}
		// Two points make initialize throw before any minimizing.
		assertThrows(IllegalArgumentException.class,
				() -> new CircleFitting().initialize(new Point[] { new Point(0, 0), new Point(1, 1) }, 1));
	}

	/** A vertical and a diagonal run of points give the segment between their extremes. */
	@Test
	void lineThroughExactPoints() {
		double[] vertical = LineFitting.fitLine(Arrays.asList(new Point(3, 9), new Point(3, 0), new Point(3, 5), new Point(3, 2)));
		// The two endpoints may come back in either order, so the pairs are swapped to put the
		// lower y first before comparing.
		double[] sorted = vertical[1] < vertical[3] ? vertical : new double[] { vertical[2], vertical[3], vertical[0], vertical[1] };
		assertArrayEquals(new double[] { 3, 0, 3, 9 }, sorted, 1e-9);

		double[] diagonal = LineFitting.fitLine(Arrays.asList(new Point(0, 0), new Point(1, 1), new Point(4, 4), new Point(2, 2)));
		// Here x decides which endpoint comes first.
		sorted = diagonal[0] < diagonal[2] ? diagonal : new double[] { diagonal[2], diagonal[3], diagonal[0], diagonal[1] };
		assertArrayEquals(new double[] { 0, 0, 4, 4 }, sorted, 1e-9);
	}
}
