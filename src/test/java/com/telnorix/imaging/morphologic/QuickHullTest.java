package com.telnorix.imaging.morphologic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class QuickHullTest {

	/** A second point list on the same instance gives its own hull, not one added to the first. */
	@Test
	void secondPointListGivesOnlyItsOwnHull() {
		QuickHull quickHull = new QuickHull();
		// (2,2) is inside the square, so the hull has only the four corners.
		quickHull.process(new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(4, 0), new Point(4, 4), new Point(0, 4),
				new Point(2, 2))));
		assertEquals(4, quickHull.getConvexHull().size());

		// (11,11) lies inside the triangle of the other three points.
		quickHull.process(new ArrayList<>(Arrays.asList(new Point(10, 10), new Point(12, 10), new Point(11, 12),
				new Point(11, 11))));
		assertEquals(new HashSet<>(Arrays.asList(new Point(10, 10), new Point(12, 10), new Point(11, 12))),
				new HashSet<>(quickHull.getConvexHull()));
		// The set hides duplicates, so the size is checked as well.
		assertEquals(3, quickHull.getConvexHull().size());
	}
}
