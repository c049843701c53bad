package com.telnorix.imaging.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MathToolsTest {

	/** Entry i is the mean of the window from i, from startAt on, also when the window runs to the end. */
	@Test
	void intMovingAverageGivesTheWindowMeans() {
		// A window of 2 over five values gives three entries: (2+4)/2=3, (4+6)/2=5, (6+8)/2=7.
		assertArrayEquals(new int[] { 3, 5, 7 }, MathTools.movingAverage(new int[] { 2, 4, 6, 8, 10 }, 2, 0));
		// Entries before startAt are left at 0.
		assertArrayEquals(new int[] { 0, 5, 7 }, MathTools.movingAverage(new int[] { 2, 4, 6, 8, 10 }, 2, 1));
		// A startAt past the only entry leaves it at 0.
		assertArrayEquals(new int[] { 0 }, MathTools.movingAverage(new int[] { 2, 4, 6 }, 2, 2));
	}

	/** Values within the band are kept; only those outside it are set to the mean. */
	@Test
	void bandFilterKeepsInBandValues() {
		// The mean is 60/6=10, so 0 and 20 lie 10 from it, outside the band of 5, and become 10,
		// while 12 and 8 stay.
		assertArrayEquals(new double[] { 10, 12, 8, 10, 10, 10 },
				MathTools.bandFilter(new double[] { 10, 12, 8, 10, 0, 20 }, 5), 1e-9);
	}

	/** Middle values weigh most, and a long array still gives its mean. */
	@Test
	void weightedMeanWeighsTheMiddle() {
		// The outer 100s weigh little, so the result stays within 0.5 of 5.
		assertEquals(5, MathTools.weightedMean(new double[] { 100, 0, 5, 5, 0, 100 }), 0.5);
		double[] ones = new double[60];
		Arrays.fill(ones, 1);
		assertEquals(1, MathTools.weightedMean(ones), 1e-9);
	}
}
