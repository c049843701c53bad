/*
 * Reads a copy of the image's pixels, then fills breadth-first from the seed with an array-backed
 * queue, testing neighbours against that copy and the seed's original colour while painting the
 * image itself through setRGB. Each pixel is marked visited as it is queued, so it is queued and
 * painted at most once.
 */
package com.telnorix.imaging.morphologic;

import com.telnorix.imaging.utils.GraphicsUtilities;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * Fills, in place, the 4-connected region around a seed whose colour differs from the seed's
 * colour by at most the given difference in each of red, green and blue. Iterative, so large
 * regions need no deep call stack.
 */
public class FloodFill {

	private Logger logger = Logger.getLogger(this.getClass());

	private BufferedImage image;
	private Color fillColor;
	private Point seed;
	private int difference;

	public FloodFill(BufferedImage image, Color fillColor, Point seed, int difference) {
		this.image = image;
		this.fillColor = fillColor;
		this.seed = seed;
		this.difference = difference;
	}

	public void runAlgorithm() {
		int width = image.getWidth();
		int height = image.getHeight();
		// A seed off the image leaves the image unchanged.
		if (seed.x < 0 || seed.y < 0 || seed.x >= width || seed.y >= height) {
			logger.debug("Seed outside the image :: " + seed);
			return;
		}
		int[] pixels = GraphicsUtilities.getPixels(image, 0, 0, width, height, null);
		int seedColor = pixels[seed.y * width + seed.x];
		boolean[] visited = new boolean[pixels.length];
		// One slot per pixel is enough, since visit never queues an index twice.
		int[] queue = new int[pixels.length];
		int head = 0, tail = 0;
		int fill = fillColor.getRGB();

		// The seed is filled without a similarity test, even when difference is negative.
		queue[tail++] = seed.y * width + seed.x;
		visited[seed.y * width + seed.x] = true;
		while (head < tail) {
			int p = queue[head++];
			int x = p % width;
			int y = p / width;
			image.setRGB(x, y, fill);
			if (x > 0) {
				tail = visit(pixels, visited, queue, tail, p - 1, seedColor);
			}
			if (x < width - 1) {
				tail = visit(pixels, visited, queue, tail, p + 1, seedColor);
			}
			if (y > 0) {
				tail = visit(pixels, visited, queue, tail, p - width, seedColor);
			}
			if (y < height - 1) {
				tail = visit(pixels, visited, queue, tail, p + width, seedColor);
			}
		}
		// tail counts every queued index, which is the number of filled pixels.
		logger.debug("Filled pixels :: " + tail);
	}

	private int visit(int[] pixels, boolean[] visited, int[] queue, int tail, int index, int seedColor) {
		if (!visited[index] && isSimilar(pixels[index], seedColor)) {
			visited[index] = true;
			queue[tail++] = index;
		}
		return tail;
	}

	private boolean isSimilar(int argb, int seedColor) {
		// Alpha is ignored; with difference 10 and a seed of (100,100,100), (110,95,100) matches
		// but (111,100,100) does not.
		return Math.abs(((argb >> 16) & 0xFF) - ((seedColor >> 16) & 0xFF)) <= difference
				&& Math.abs(((argb >> 8) & 0xFF) - ((seedColor >> 8) & 0xFF)) <= difference
				&& Math.abs((argb & 0xFF) - (seedColor & 0xFF)) <= difference;
	}
}
