/*
 * Adjusts the hue, saturation and brightness of every pixel in place. Each ARGB int is split into
 * 8-bit RGB and converted to HSV through ColorConversion. The three components are shifted by the
 * control parameters times 0.01, clamped to [0,1], and converted back. The three
 * DoubleControlParameter fields must be set through their setters before filterProcess runs, since
 * each pixel reads all three.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.ColorConversion;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class HSVOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private DoubleControlParameter brightness;
    private DoubleControlParameter saturation;
    private DoubleControlParameter hue;

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {

		// Every output pixel is written fully opaque, so the source alpha bits are discarded.
		int alpha = 0xFF000000;

		// process the data
		for (int i = 0; i < pixels.length; i++) {


			int argb = pixels[i];
			int r = (argb >> 16) & 0xFF;
			int g = (argb >> 8) & 0xFF;
			int b = argb & 0xFF;

			double[] hsv = ColorConversion.RGBtoHSV(r, g, b);

			// Hue is clamped rather than wrapped, so a shift past either end pins it there; e.g.
			// hue 0.9 with parameter 20 gives 1.1, stored as 1.
			hsv[0] += hue.getValue() * 0.01;
			if (hsv[0] > 1) {
				hsv[0] = 1;
			} else if (hsv[0] < 0) {
				hsv[0] = 0;
			}

			// A positive shift is scaled by s*(1-s), so gray (s=0) and fully saturated (s=1)
			// pixels do not move. For example, s=0.5 with parameter 100 gains 1*0.5*0.5=0.25 and
			// becomes 0.75. A negative shift subtracts linearly.
			if (saturation.getValue() > 0) {
				double gray_factor = hsv[1] / 1.0; // normalizar sat (1.0
				// max) para factor de cinza
				double var_interval = (1.0 - hsv[1]);
				hsv[1] += saturation.getValue() * 0.01 * var_interval * gray_factor;;
			} else {
				hsv[1] += saturation.getValue() * 0.01;
			}
			if (hsv[1] > 1) {
				hsv[1] = 1;
			} else if (hsv[1] < 0) {
				hsv[1] = 0;
			}

			hsv[2] += brightness.getValue() * 0.01;
			if (hsv[2] > 1) {
				hsv[2] = 1;
			} else if (hsv[2] < 0) {
				hsv[2] = 0;
			}

			double[] rgb = ColorConversion.HSVtoRGB(hsv[0], hsv[1], hsv[2]);
			// The int casts truncate the doubles from HSVtoRGB toward zero before packing.
			pixels[i] = alpha | ((int) rgb[0] << 16) | ((int) rgb[1] << 8) | ((int) rgb[2]);
		}

		return pixels;

    }
    /**
     * @return the brightness
     */
    public double getBrightness() {
        // Returns the current value, whereas getHue returns the parameter object itself.
        return brightness.getValue();
    }

    /**
     * @param brightness the brightness to set
     */
    public void setBrightness(DoubleControlParameter brightness) {
        this.brightness = brightness;
    }

    /**
     * @return the saturation
     */
    public double getSaturation() {
        return saturation.getValue();
    }

    /**
     * @param saturation the saturation to set
     */
    public void setSaturation(DoubleControlParameter saturation) {
        this.saturation = saturation;
    }

    /**
     * @return the hue
     */
    public DoubleControlParameter getHue() {
        return hue;
    }

    /**
     * @param hue the hue to set
     */
    public void setHue(DoubleControlParameter hue) {
        this.hue = hue;
    }
}
