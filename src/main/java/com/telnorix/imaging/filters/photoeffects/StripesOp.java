/*
 * Darkens random vertical streaks in place in the pixel array, one streak per density step, each
 * starting at a random pixel and running downward. Both the streak length and the darkening scale
 * with elongation, and each streak is darkest at its middle. The array returned is the input
 * array.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Stripes filter operation.
 */
public class StripesOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());
	private Random random = new Random();

	private DoubleControlParameter density;
	private DoubleControlParameter elongation;

	/*
	 * Place all calculations and modifications on pixels here
	 */
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		int alpha = 255 << 24;
		// The value is 1 at maximum elongation and grows as elongation falls; e.g. max 10 and
		// value 7 give 4, so streaks reach at most height/4 rows. height / lengthNorm must be at
		// least 1, or nextInt throws.
		int lengthNorm = (int) (elongation.getMax() + 1d - elongation.getValue());
		for (int j = 0; j < density.getValue(); j++) {
			int positionX = random.nextInt(width);
			int positionY = random.nextInt(height);
			int length = random.nextInt(height / lengthNorm);
			for (int i = 0; i < length; i++) {
				// Rows below the image give an index past the array, and the check below skips
				// them.
				int index = positionY * width + positionX;
				if (index < pixels.length - 1) {
					int argb = pixels[index];
					int r = (argb >> 16) & 0xFF;
					int g = (argb >> 8) & 0xFF;
					int b = (argb) & 0xFF;
					int weight = Math.abs(i - length / 2) + 1;
					// weight is 1 at the streak middle and grows by 1 for each row away from it;
					// e.g. lengthNorm 4 subtracts 637 at the middle, which clamps to black, and
					// 159 three rows away.
					int value = 2550 / lengthNorm / weight;

					r = (r - value);
					g = (g - value);
					b = (b - value);

					r = (r > 255) ? 255 : r;
					g = (g > 255) ? 255 : g;
					b = (b > 255) ? 255 : b;

					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;

					// The pixel is written opaque whatever its source alpha was.
					pixels[index] = alpha | (r << 16) | (g << 8) | b;
				}
				positionY++;
			}

		}
		return pixels;
	}
	
	// G & S

	public double getDensity() {
		return density.getValue();
	}

	public void setDensity(DoubleControlParameter density) {
		this.density = density;
	}

	public double getElongation() {
		return elongation.getValue();
	}

	public void setElongation(DoubleControlParameter elongation) {
		this.elongation = elongation;
	}
}
