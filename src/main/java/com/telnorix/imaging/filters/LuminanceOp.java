/*
 * Converts each pixel of an ARGB array to an opaque grey pixel whose value is a weighted sum of
 * its red, green and blue bytes. The weights come from the selected coefficient set, which is
 * BT601 unless setCoefficients picks another, and the input alpha is dropped.
 */
package com.telnorix.imaging.filters;

import org.apache.log4j.Logger;

public class LuminanceOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());
	private static final long serialVersionUID = 1L;

	private LuminanceCoeffcient lumaCoeffcient = LuminanceCoeffcient.BT601;

	@Override
	public int[] filterProcess(int[] originalPixels, int width, int height) {
		int pixels[] = new int[originalPixels.length];

		float redCoefficient = lumaCoeffcient.getRedCoefficient();
		float greenCoefficient = lumaCoeffcient.getGreenCoefficient();
		float blueCoefficient = lumaCoeffcient.getBlueCoefficient();

		// Only the first width*height entries are written, and any extra entries of the output
		// stay 0.
		for (int i = 0; i < width * height; i++) {
			int argb = originalPixels[i];
			int r = (argb >> 16) & 0xFF;
			int g = (argb >> 8) & 0xFF;
			int b = argb & 0xFF;
			// With BT601, pure red (255, 0, 0) gives 0.299 * 255 = 76.245, which rounds to 76, so
			// the pixel is 0xFF4C4C4C. The weights of each set sum to 1, so lum stays within 0 to
			// 255.
			int lum = Math.round((redCoefficient * r) + (greenCoefficient * g) + (blueCoefficient * b));
			pixels[i] = (0xff << 24) | (lum << 16) | (lum << 8) | lum;
		}

		return pixels;
	}

	public void setCoefficients(LuminanceCoeffcient coeff) {
		this.lumaCoeffcient = coeff;
	}

	public enum LuminanceCoeffcient {
		BT601(0.299f, 0.587f, 0.114f), BT709(0.2126f, 0.7152f, 0.0722f), SMPTE240M(0.212f, 0.701f, 0.087f);

		private float redCoefficient;
		private float greenCoefficient;
		private float blueCoefficient;

		LuminanceCoeffcient(float redCoefficient, float greenCoefficient, float blueCoefficient) {
			this.redCoefficient = redCoefficient;
			this.greenCoefficient = greenCoefficient;
			this.blueCoefficient = blueCoefficient;
		}

		public float getRedCoefficient() {
			return this.redCoefficient;
		}

		public float getGreenCoefficient() {
			return this.greenCoefficient;
		}

		public float getBlueCoefficient() {
			return this.blueCoefficient;
		}
	}

}
