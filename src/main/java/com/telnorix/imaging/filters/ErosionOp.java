/*
 * Performs grey-scale erosion of packed ARGB pixels using a structuring element inherited from
 * NeighborhoodOp. Each pixel in the processed range takes, per channel, the minimum value found
 * under the nonzero entries of the element.
 */
package com.telnorix.imaging.filters;

import org.apache.log4j.Logger;

public class ErosionOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(getClass());
	private static final long serialVersionUID = 1L;

	public ErosionOp(FilterKernel structuringElement) {
		super(structuringElement);
	}

	@Override
	public int[] filterProcess(int[] originalPixels, int w, int h) {
		// Must run first: the loop bounds, element and neighbour offsets used below are inherited
		// fields.
		super.prepareProcess(w, h);
		int[] pixels = new int[originalPixels.length];

		int rMin = Integer.MAX_VALUE;
		int gMin = Integer.MAX_VALUE;
		int bMin = Integer.MAX_VALUE;

		for (int i = start; i < end; i++) {
			int argb = originalPixels[i];
			// output pixels are always fully opaque
			int a = 0xff000000;
			for (int j = 0; j < sELength; j++) {
				// The minimum is taken separately per channel, so one output pixel can combine
				// red, green and blue from different neighbours.
				if (sE[j] != 0) {
					argb = originalPixels[i + neighborMatrix[j]];
					int r = (argb >> 16) & 0xff;
					if (r < rMin)
						rMin = r;
					int g = (argb >> 8) & 0xff;
					if (g < gMin)
						gMin = g;
					int b = (argb) & 0xff;
					if (b < bMin)
						bMin = b;
				}

			}
			pixels[i] = a | rMin << 16 | gMin << 8 | bMin;

			// Reset so the next pixel's minimum does not carry over from this one.
			rMin = Integer.MAX_VALUE;
			gMin = Integer.MAX_VALUE;
			bMin = Integer.MAX_VALUE;
		}

		return pixels;
	}

}
