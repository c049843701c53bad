/*
 * Grey-level dilation of packed RGB pixels: after prepareProcess is called with the image size,
 * each pixel from start up to end takes, per channel, the maximum over the neighbours where the
 * structuring element is nonzero. The output is a new array, so pixels outside that range stay 0.
 */
package com.telnorix.imaging.filters;

import org.apache.log4j.Logger;

public class DilateOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;

	public DilateOp(FilterKernel structuringElement) {
		super(structuringElement);
	}

	@Override
	public int[] filterProcess(int[] originalPixels, int width, int height) {

		super.prepareProcess(width, height);
		int[] pixels = new int[originalPixels.length];

		int r, g, b;
		int argb;
		int rMax = Integer.MIN_VALUE;
		int gMax = Integer.MIN_VALUE;
		int bMax = Integer.MIN_VALUE;

		for (int i = start; i < end; i++) {
			argb = originalPixels[i];

			int a = 0xFF000000;

			for (int j = 0; j < sELength; j++) {
				if (sE[j] != 0f) {
					argb = originalPixels[i + neighborMatrix[j]];

					/**
					 * RED
					 */
					r = ((argb >> 16) & 0xFF);
					if (r > rMax) {
						rMax = r;
					}

					/**
					 * GREEN
					 */
					g = ((argb >> 8) & 0XFF);
					if (g > gMax) {
						gMax = g;
					}

					/**
					 * BLUE
					 */
					b = (argb & 0XFF);
					if (b > bMax) {
						bMax = b;
					}
				}
			}// end for

			// Alpha is forced opaque. If the neighbours have red 10 and 200, the pixel gets red
			// 200.
			pixels[i] = a | rMax << 16 | gMax << 8 | bMax;
			// The maxima are reset so they do not carry over to the next pixel.
			rMax = Integer.MIN_VALUE;
			gMax = Integer.MIN_VALUE;
			bMax = Integer.MIN_VALUE;

		}

		return pixels;
	}

}
