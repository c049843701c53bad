/*
 * Remaps each pixel's saturation through an optional polynomial, working in HSV space. The result
 * is written back into the given pixel array with full opacity. Without a polynomial, pixels only
 * go through the HSV round trip and clamping.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.ColorConversion;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;
import org.apache.log4j.Logger;

public class SaturationOp extends AbstractOp {
    
    private transient Logger logger = Logger.getLogger(this.getClass());    
    /**
     * Maps a saturation on a 0..255 scale to a new value on that scale; when null, saturation is
     * left as converted.
     */
    private PolynomialFunctionLagrangeForm saturation;

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {
        // opaque alpha channel
        int a = (0xFF) << 24;

        // Adjust colors
        for (int i = 0; i < pixels.length; i++) {
            // pixels array preprocessing
            int argb             = pixels[i];
            
            int r             = (argb >> 16) & 0xFF;
            int g             = (argb >> 8) & 0xFF;
            int b             = argb & 0xFF;
            
            // hsv conversion
            double[] hsv = ColorConversion.RGBtoHSV(r, g, b);

            // color adjusting
            if (saturation != null) {
                // Scaled up for the polynomial and back down afterwards. Example: a saturation of
                // 0.4 is evaluated at 102, and an output of 153 becomes 0.6.
                hsv[1] = saturation.value(hsv[1] * 255) / 255;
            }

            // inside scale validation
            if (hsv[0] > 1) {
                hsv[0] = 1;
            } else if (hsv[0] < 0) {
                hsv[0] = 0;
            }
            if (hsv[1] > 1) {
                hsv[1] = 1;
            } else if (hsv[1] < 0) {
                hsv[1] = 0;
            }

            // rgb conversion
            double[] rgb = ColorConversion.HSVtoRGB(hsv[0], hsv[1], hsv[2]);
            // With hue and saturation in 0..1 the channels are whole numbers in 0..255.
            pixels[i] = a | ((int) rgb[0] << 16) | ((int) rgb[1] << 8) | (int) rgb[2];
        }
        // The input array itself, changed in place.
        return pixels;
    }   
    
    /**
     * @return the saturation
     */
    public PolynomialFunctionLagrangeForm getSaturation() {
        return saturation;
    }

    /**
     * @param saturation the saturation to set
     */
    public void setSaturation(PolynomialFunctionLagrangeForm saturation) {
        this.saturation = saturation;
    }    
}
