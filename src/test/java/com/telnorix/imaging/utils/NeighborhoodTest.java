package com.telnorix.imaging.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class NeighborhoodTest {

	/** An even side gives one slot per offset, one more before the centre than after it. */
	@Test
	void evenBlockSidesFillEverySlot() {
		// With rows 10 wide, the offsets are up-left, up, left and the centre.
		assertArrayEquals(new int[] { -11, -10, -1, 0 }, Neighborhood.getNeighborMatrix(2, 2, 10));
		// Moving the block by 1 in x adds 1 to each offset.
		assertArrayEquals(new int[] { -10, -9, 0, 1 }, Neighborhood.getTranslatedNeighborMatrix(2, 2, 10, 1, 0));
	}

	/** A line element one pixel high reaches along its row. */
	@Test
	void lineElementReachesAlongItsRow() {
		// With a height of 1, the offsets stay within the row.
		assertArrayEquals(new int[] { -2, -1, 0, 1, 2 }, Neighborhood.getNeighborMatrix(5, 1, 10));
	}
}
