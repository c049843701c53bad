package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Smudge filter operation.
 */
public class SmudgeOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());
	private Random random = new Random();

	private DoubleControlParameter density;
	private DoubleControlParameter size;

	/*
	 * Place all calculations and modifications on pixels here
	 */
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		int alpha = 255 << 24;
		// Each pass darkens one random disc; density is the number of discs.
		for (int j = 0; j < density.getValue(); j++) {
			int positionX = random.nextInt(width);
			int positionY = random.nextInt(height);
			// rd is drawn from 0..size-1, so size must be at least 1 or nextInt throws.
			int rd = random.nextInt((int) size.getValue());
			int centerX = positionX + rd;
			int centerY = positionY + rd;
			int value = random.nextInt(125);
			for (int i = 0; i < rd * 2; i++) {
				int y = positionY + i;
				for (int k = 0; k < rd * 2; k++) {
					int x = positionX + k;
					int index = y * width + x;
					double d = Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
					// The bounding square starts at the random position, so it can pass the right
					// or bottom edge; columns past the right edge are skipped, so rows do not wrap
					// into the next line, and the index check guards the array end.
					if (d < rd && x < width && index < pixels.length - 1) {
						int argb = pixels[index];
						int r = (argb >> 16) & 0xFF;
						int g = (argb >> 8) & 0xFF;
						int b = (argb) & 0xFF;
						double onOff = 1d;
						// show pixels as dice
						if (d > 2) {
							onOff = random.nextInt(2);
						}
						// Darkening falls off as 1/d; at d = 0 this becomes value times infinity
						// and the channel clamps to 0.
						r = (int) (r - value * (1d / d * onOff));
						g = (int) (g - value * (1d / d * onOff));
						b = (int) (b - value * (1d / d * onOff));
						r = (r > 255) ? 255 : r;
						g = (g > 255) ? 255 : g;
						b = (b > 255) ? 255 : b;
						r = (r < 0) ? 0 : r;
						g = (g < 0) ? 0 : g;
						b = (b < 0) ? 0 : b;
						pixels[index] = alpha | (r << 16) | (g << 8) | b;
					}
				}
			}
		}
		// The input array is changed in place and returned.
		return pixels;
	}

	// G & S

	public double getDensity() {
		return density.getValue();
	}

	public void setDensity(DoubleControlParameter density) {
		this.density = density;
	}

	public double getSize() {
		return size.getValue();
	}

	public void setSize(DoubleControlParameter size) {
		this.size = size;
	}
}
