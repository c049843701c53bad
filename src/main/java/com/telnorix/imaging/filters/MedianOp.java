/*
 * Replaces each pixel in the range from start to end with the per-channel median of the neighbours
 * picked by the structuring element's nonzero entries. NeighborhoodOp.prepareProcess supplies the
 * offsets, the index range and the nonzero count. Pixels outside the range stay 0, and every
 * written pixel is opaque.
 */
package com.telnorix.imaging.filters;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class MedianOp extends NeighborhoodOp {
	private transient Logger logger = Logger.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;

	public MedianOp(FilterKernel structuringElement) {
		super(structuringElement);
	}

	

	@Override
	public int[] filterProcess(int[] originalPixels, int width, int height) {
		super.prepareProcess(width, height);

		int pixels[] = new int[originalPixels.length];
		// Only the nonzero entries of the element fill the buffers. For a 3x3 cross, 5 / 2 = 2,
		// the middle of the five sorted values.
		int sEMedian = nonzeros / 2;
		int bufferR[] = new int[sELength];
		int bufferG[] = new int[sELength];
		int bufferB[] = new int[sELength];

		// Red, green and blue are sorted separately, so one output pixel can combine channel
		// values taken from different neighbours.
		for (int i = this.start; i < this.end; i++) {
			int n = 0;
			for (int j = 0; j < sELength; j++) {
				if (sE[j] != 0) {
					int argb = originalPixels[i + this.neighborMatrix[j]];
					bufferR[n] = (argb >> 16) & 0xFF;
					bufferG[n] = (argb >> 8) & 0xFF;
					bufferB[n] = argb & 0xFF;
					n++;
				}
			}
			Arrays.sort(bufferR, 0, n);
			Arrays.sort(bufferG, 0, n);
			Arrays.sort(bufferB, 0, n);

			pixels[i] = (0xff << 24) | (bufferR[sEMedian] << 16) | (bufferG[sEMedian] << 8) | bufferB[sEMedian];
		}

		return pixels;
	}
}
