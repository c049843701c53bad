package com.telnorix.imaging.utils;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * Conversions between RGB (0..255 per channel) and HSV (each component 0..1).
 */
public class ColorConversion {

	private static Logger logger = Logger.getLogger(ColorConversion.class);

	private static final int GAMUT_WIDTH = 360;
	private static final int GAMUT_HEIGHT = 256;

	private ColorConversion() {
	}

	/**
	 * @return {hue, saturation, value}, each in 0..1; hue 0 and 1 are both red
	 */
	public static double[] RGBtoHSV(int r, int g, int b) {
		double max = Math.max(r, Math.max(g, b));
		double min = Math.min(r, Math.min(g, b));
		double delta = max - min;
		double h = 0;
		// Black gets saturation 0.
		double s = max == 0 ? 0 : delta / max;
		double v = max / 255d;

		// Greys (delta 0) keep hue 0.
		if (delta != 0) {
			if (r == max) {
				// Red (255,0,0) gives 0; green's 2 and blue's 4 divide by 6 to 1/3 and 2/3.
				h = (g - b) / delta;
			} else if (g == max) {
				h = 2 + (b - r) / delta;
			} else {
				h = 4 + (r - g) / delta;
			}
			h /= 6;
			// Red with more blue than green comes out negative. (255,0,128) gives about -0.084,
			// which wraps to 0.916.
			if (h < 0) {
				h += 1;
			}
		}
		return new double[] { h, s, v };
	}

	/**
	 * @return {red, green, blue}, whole numbers in 0..255
	 */
	public static double[] HSVtoRGB(double h, double s, double v) {
		double r, g, b;
		if (s == 0) {
			r = g = b = v;
		} else {
			// Hue 1 maps to 0, giving red like hue 0; sector 6 would fall to the default case with
			// f 0.
			double sector = (h >= 1 ? 0 : h) * 6;
			int i = (int) Math.floor(sector);
			double f = sector - i;
			double p = v * (1 - s);
			double q = v * (1 - s * f);
			double t = v * (1 - s * (1 - f));
			switch (i) {
			case 0:
				r = v; g = t; b = p;
				break;
			case 1:
				r = q; g = v; b = p;
				break;
			case 2:
				r = p; g = v; b = t;
				break;
			case 3:
				r = p; g = q; b = v;
				break;
			case 4:
				r = t; g = p; b = v;
				break;
			default:
				r = v; g = p; b = q;
				break;
			}
		}
		// Rounded to whole channel levels.
		return new double[] { Math.round(r * 255), Math.round(g * 255), Math.round(b * 255) };
	}

	/**
	 * Opens a new image frame with the colour gamut: hue along x, saturation falling from top to
	 * bottom, at full value.
	 */
	public static void showGamut() {
		BufferedImage gamut = new BufferedImage(GAMUT_WIDTH, GAMUT_HEIGHT, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < GAMUT_HEIGHT; y++) {
			// Saturation goes from 1 in the top row to 0 in the bottom row.
			double s = 1 - y / (double) (GAMUT_HEIGHT - 1);
			for (int x = 0; x < GAMUT_WIDTH; x++) {
				// x / 360 keeps the hue below 1.
				double[] rgb = HSVtoRGB(x / (double) GAMUT_WIDTH, s, 1);
				gamut.setRGB(x, y, 0xFF000000 | ((int) rgb[0] << 16) | ((int) rgb[1] << 8) | (int) rgb[2]);
			}
		}
		logger.debug("Showing the colour gamut");
		NewImageUC uc = new NewImageUC(gamut, "Color gamut");
		OperationManager.getInstance().executeCommand(uc.getIif(), uc);
	}
}
