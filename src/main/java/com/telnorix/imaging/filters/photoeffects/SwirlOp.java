package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.utils.CoordinateTransform;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

/**
 * Swirl filter operation.
 */
public class SwirlOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());

	private DoubleControlParameter strength;

	/*
	 * Place all calculations and modifications on pixels here
	 */
	@Override
	public int[] filterProcess(int[] originalPixels, int width, int height) {
		// Destination pixels whose source falls outside the image stay 0, i.e. transparent black.
		int[] pixels = new int[originalPixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int x = CoordinateTransform.convertToX(i, width);
			int y = CoordinateTransform.convertToY(i, width);
			x -= width / 2;
			y -= height / 2;
			// Coordinates are taken relative to the image centre before the polar transform.
			double angle = Math.atan2(y, x);
			double r = Math.sqrt(x * x + y * y);
			// Both coordinates get the extra angle r / 10^strength, so larger strength means less
			// twist; e.g. strength 2, r = 100 adds 1 radian.
			x = (int) (r * Math.cos(angle + r / Math.pow(10, strength.getValue())));
			y = (int) (r * Math.sin(angle + r / Math.pow(10, strength.getValue())));

			x += width / 2;
			y += height / 2;
			if (x >= 0 && x < width && y >= 0 && y < height) {
				pixels[i] = originalPixels[CoordinateTransform.convertToIndex(x, y, width)];
			}
		}

		return pixels;
	}

	// G & S

	public double getStrength() {
		return strength.getValue();
	}

	public void setStrength(DoubleControlParameter strength) {
		this.strength = strength;
	}

}
