package com.telnorix.imaging.thresholders;

import org.apache.log4j.Logger;

/**
 * Otsu's method: the level that maximises the between-class variance of the histogram. The
 * returned level is the first level of the upper (bright) class.
 */
public class OtsuThresholder {

	private static Logger logger = Logger.getLogger(OtsuThresholder.class);

	private OtsuThresholder() {
	}

	/**
	 * @param data values in 0..levels-1
	 * @param levels number of levels
	 */
	public static int getOtsuThresholdLevel(int[] data, int levels) {
		int[] histogram = new int[levels];
		for (int value : data) {
			// A value outside 0..levels-1 throws ArrayIndexOutOfBoundsException.
			histogram[value]++;
		}
		return levelFromHistogram(histogram, data.length);
	}

	/**
	 * @param data values in 0..max, counted by their integer part
	 * @param max largest value
	 */
	public static int getOtsuThresholdLevel(float[] data, int max) {
		int[] histogram = new int[max + 1];
		for (float value : data) {
			// Clamped to 0..max and truncated: 3.9 counts as level 3.
			histogram[Math.min(max, Math.max(0, (int) value))]++;
		}
		return levelFromHistogram(histogram, data.length);
	}

	private static int levelFromHistogram(int[] histogram, int total) {
		double sum = 0;
		for (int i = 0; i < histogram.length; i++) {
			sum += (double) i * histogram[i];
		}

		double sumBackground = 0;
		long weightBackground = 0;
		double maxVariance = -1;
		int level = 0;

		for (int t = 0; t < histogram.length; t++) {
			weightBackground += histogram[t];
			// Leading empty levels cannot split anything.
			if (weightBackground == 0) {
				continue;
			}
			long weightForeground = total - weightBackground;
			if (weightForeground == 0) {
				// Once every value is below the split, no upper class is left.
				break;
			}
			sumBackground += (double) t * histogram[t];
			double meanBackground = sumBackground / weightBackground;
			double meanForeground = (sum - sumBackground) / weightForeground;
			// Unnormalised between-class variance; dividing by total^2 would not change which
			// level wins.
			double variance = (double) weightBackground * weightForeground * (meanBackground - meanForeground)
					* (meanBackground - meanForeground);
			if (variance > maxVariance) {
				maxVariance = variance;
				// Strict > keeps the first best level. Only 0s and 255s give level 1. A single
				// value v gives 0.
				level = t + 1;
			}
		}
		logger.debug("Otsu level :: " + level);
		return level;
	}
}
