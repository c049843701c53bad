package com.telnorix.imaging.morphologic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.imaging.utils.Constants;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EdgeFollowTest {

	/** From the west neighbour, the default start, both directions trace a rectangle's whole outline. */
	@Test
	void bothDirectionsFromTheWestNeighbourTraceTheWholeOutline() {
		// A new TYPE_INT_RGB image is all black, so the white block is the only shape.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		int[] white = new int[20 * 10];
		Arrays.fill(white, 0xFFFFFF);
		// The block spans x 5 to 24 and y 5 to 14, so its outline has 2*20 + 2*8 pixels.
		image.setRGB(5, 5, 20, 10, white, 0, 20);
		// A point on the block's left column, partway down.
		Point leftSide = new Point(5, 10);

		List<Point> clockwise = EdgeFollow.followBinaryEdgesFrom(image, leftSide, Constants.Direction.CLOCKWISE, Constants.Neighbor.WW);
		List<Point> counterClockwise = EdgeFollow.followBinaryEdgesFrom(image, leftSide, Constants.Direction.COUNTERCLOCKWISE,
				Constants.Neighbor.WW);

		// the outline less the start point and the neighbour each trace closes on
		assertEquals(2 * 20 + 2 * 8 - 2, clockwise.size());
		assertEquals(clockwise.size(), counterClockwise.size());
		// Counter-clockwise, the trace's first step is to the pixel just below the start.
		assertEquals(new Point(5, 11), counterClockwise.get(0));
	}
}
