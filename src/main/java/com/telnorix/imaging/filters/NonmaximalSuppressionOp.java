/*
 * Thins a gradient-magnitude image. An inner pixel becomes white only when its magnitude is at
 * least the values interpolated from its neighbours along the local gradient direction, and at
 * least a threshold set as a percentage of the largest magnitude. Every other pixel becomes black.
 * The direction is estimated from differences within the magnitude image itself.
 */
package com.telnorix.imaging.filters;

import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class NonmaximalSuppressionOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());

	private DoubleControlParameter percentage;

	@Override
	public int[] filterProcess(int[] input, int width, int height) {

		int[] output = new int[width * height];
		int gradientMaximum = Integer.MIN_VALUE;

		for (int i = 0; i < input.length; i++) {
			// The input array is overwritten in place with its low bytes. Entries beyond
			// width*height also count toward the maximum.
			input[i] = input[i] & 0xFF;
			if (input[i] > gradientMaximum) {
				gradientMaximum = input[i];
			}

		}

		// A maximum of 200 with a percentage of 25 gives a threshold of (int) (200 * 0.25) = 50.
		int threshold = (int) (gradientMaximum * (this.percentage.getValue() / 100));

		// The first and last rows are skipped. Pixels in the first and last columns are still
		// visited, and their west or east neighbour is the edge pixel of the adjacent row.
		for (int index = width + 1; index < (width * height) - width - 1; index++) {
			int indexN = index - width;
			int indexS = index + width;
			int indexW = index - 1;
			int indexE = index + 1;
			int indexNW = indexN - 1;
			int indexNE = indexN + 1;
			int indexSW = indexS - 1;
			int indexSE = indexS + 1;

			float xGrad = input[indexW] - input[indexE];
			float yGrad = input[indexN] - input[indexS];
			float gradMag = input[index];
			float nMag = input[indexN];
			float sMag = input[indexS];
			float wMag = input[indexW];
			float eMag = input[indexE];
			float neMag = input[indexNE];
			float seMag = input[indexSE];
			float swMag = input[indexSW];
			float nwMag = input[indexNW];

			float tmp;

			// The sign of xGrad * yGrad picks the diagonal pair, NE/SW or SE/NW. Comparing |xGrad|
			// with |yGrad| picks whether the east/west or north/south neighbours are blended with
			// it. Both sides are scaled by a gradient component rather than divided by it, so no
			// division by zero arises.
			if (xGrad * yGrad <= 0) {
				if (Math.abs(xGrad) >= Math.abs(yGrad)) {
					if ((tmp = Math.abs(xGrad * gradMag)) >= Math.abs(yGrad * neMag - (xGrad + yGrad) * eMag)
							&& tmp > Math.abs(yGrad * swMag - (xGrad + yGrad) * wMag)) {
						// 0xFFFFFFFF is opaque white. The 0 used elsewhere is transparent black,
						// which also fills every pixel outside the loop range.
						output[index] = (gradMag >= threshold) ? 0xFFFFFFFF : 0;
					} else {
						output[index] = 0;
					}
				} else {
					if ((tmp = Math.abs(yGrad * gradMag)) >= Math.abs(xGrad * neMag - (yGrad + xGrad) * nMag)
							&& tmp > Math.abs(xGrad * swMag - (yGrad + xGrad) * sMag)) {
						output[index] = (gradMag >= threshold) ? 0xFFFFFFFF : 0;
					} else {
						output[index] = 0;
					}
				}
			} else {
				if (Math.abs(xGrad) >= Math.abs(yGrad)) {
					if ((tmp = Math.abs(xGrad * gradMag)) >= Math.abs(yGrad * seMag + (xGrad - yGrad) * eMag)
							&& tmp > Math.abs(yGrad * nwMag + (xGrad - yGrad) * wMag)) {
						output[index] = (gradMag >= threshold) ? 0xFFFFFFFF : 0;
					} else {
						output[index] = 0;
					}
				} else {
					if ((tmp = Math.abs(yGrad * gradMag)) >= Math.abs(xGrad * seMag + (yGrad - xGrad) * sMag)
							&& tmp > Math.abs(xGrad * nwMag + (yGrad - xGrad) * nMag)) {
						output[index] = (gradMag >= threshold) ? 0xFFFFFFFF : 0;
					} else {
						output[index] = 0;
					}
				}
			}
		}
		return output;
	}

	public DoubleControlParameter getPercentage() {
		return percentage;
	}

	public void setPercentage(DoubleControlParameter percentage) {
		this.percentage = percentage;
	}

}
