/*
 * Checks the geometry of LineComponent: when two pieces count as collinear, how collinear pieces
 * drawn in either direction merge to their outermost ends, and point-to-line distance, reading the
 * ends directly through the x1..y2 fields.
 */
package com.telnorix.ui.components.edges;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LineComponentTest {

	private static double[] ends(LineComponent line) {
		return new double[] { line.x1, line.y1, line.x2, line.y2 };
	}

	/** Collinear pieces drawn in opposite directions merge into the segment spanning both. */
	@Test
	void collinearLinesMergeToTheirOuterEnds() {
		LineComponent left = new LineComponent(20, 20, 0, 5, 4, 5);
		// This piece runs right to left, from x 9 to x 6, yet the merge still spans x 0 to 9.
		LineComponent right = new LineComponent(20, 20, 9, 5, 6, 5);
		assertTrue(left.isCollinear(right, 10, 10));
		assertArrayEquals(new double[] { 0, 5, 9, 5 }, ends(left.mergeWith(right)));

		LineComponent top = new LineComponent(20, 20, 2, 0, 2, 3);
		LineComponent bottom = new LineComponent(20, 20, 2, 8, 2, 5);
		assertTrue(top.isCollinear(bottom, 10, 10));
		assertArrayEquals(new double[] { 2, 0, 2, 8 }, ends(top.mergeWith(bottom)));

		assertFalse(left.isCollinear(top, 10, 10));
		assertFalse(left.isCollinear(new LineComponent(20, 20, 0, 9, 4, 9), 10, 3));
		// The point (7, 9) lies past the segment's end at x = 4, yet its distance is 9 - 5 = 4,
		// measured to the line y = 5.
		assertEquals(4, left.getDistanceFromLine(7, 9), 1e-9);
	}
}
