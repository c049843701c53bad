package com.telnorix.imaging.utils;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * Provides histogram functions for some given data arrays or images.
 */
public class Histogram {

	private static Logger logger = Logger.getLogger(Histogram.class);
	
	/**
	 * Returns an arbitrary array which counts greyscale levels of given image.
	 * @param image a given image.
	 * @param levels a number of grey levels (the size of the histogram).
	 * @return returns the count of pixels for each grey level.
	 */
	public static int[] countHistogram(short[] image, int levels) {
		int[] histogram = new int[levels];
		int level = 0;
		if (image != null) {
			for (int i = 0; i < image.length; i++) {
				// Negative samples (ushort values above 32767 read as short) are counted at level
				// 0; levels must exceed the largest sample or indexing throws.
				level = image[i] >= 0? image[i] : 0;
				histogram[level]++;
			}
		}
		return histogram;
	}

	/**
	 * Returns an arbitrary array which counts colour levels of given image.
	 * @param image a given image.
	 * @param levels a number of colour levels per channel (the size of each histogram).
	 * @return returns the counts of pixels for each red, green and blue level.
	 */
	public static int[][] countHistogram(BufferedImage image, int levels) {
		int[][] histogram = new int[3][levels];
		int levelR = 0, levelG = 0, levelB = 0;
		int width = image.getWidth();
		int height = image.getHeight();
		// The image is dereferenced here, so a null image fails before the null check below is
		// reached.
		int[] pixels = new int[width * height];
		
		GraphicsUtilities.getPixels(image, 0, 0, width, height, pixels);
		if (image != null) {
			for (int i = 0; i < pixels.length; i++) {
				int rgb = pixels[i];
				// Each channel is 0..255, so levels must be at least 256 or the increments throw.
				levelR = (rgb >> 16) & 0xFF;
				levelG = (rgb >>  8) & 0xFF;
				levelB =  rgb        & 0xFF;

				histogram[0][levelR]++;
				histogram[1][levelG]++;
				histogram[2][levelB]++;
			}
		}
		return histogram;
	}

	/**
	 * Returns an arbitrary array which counts colour levels of given image.
	 * @param pixels an array of image's pixels.
	 * @param width an image's width.
	 * @param height an image's height.
	 * @param levels a number of colour levels per channel (the size of each histogram).
	 * @return returns the counts of pixels for each red, green and blue level.
	 */
	public static int[][] countHistogram(int[] pixels, int width, int height, int levels) {
		// width and height are unused; the whole pixels array is counted regardless.
		int[][] histogram = new int[3][levels];
		int levelR = 0, levelG = 0, levelB = 0;
		
		for (int i = 0; i < pixels.length; i++) {
			int rgb = pixels[i];
			levelR = (rgb >> 16) & 0xFF;
			levelG = (rgb >>  8) & 0xFF;
			levelB =  rgb        & 0xFF;

			histogram[0][levelR]++;
			histogram[1][levelG]++;
			histogram[2][levelB]++;
		}
		return histogram;
	}
}
