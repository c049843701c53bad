/*
 * Adds random noise to an image. For each pixel, one Gaussian offset scaled by the deviation
 * parameter is added to red, green and blue alike. The sums are clamped to 0..255 and written as
 * opaque pixels into a new array.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.util.Random;

import org.apache.log4j.Logger;

public class AddNoiseOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private DoubleControlParameter deviation; // standard deviation
    private Random random = new Random();

    public AddNoiseOp() {
    }

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {

        /* Create the new image array */
        int[] out = new int[pixels.length];

        int alpha = 0xFF000000;
        for (int i = 0; i < out.length; i++) {
            int argb = pixels[i];

            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = (argb) & 0xFF;

            // One draw per pixel is shared by all three channels, so the noise shifts brightness
            // without tinting the colour; with deviation 10 and a draw of 1.5, each channel gains
            // 15.
            double ran = deviation.getValue() * random.nextGaussian();

            int rn = (int) (r + ran);
            int gn = (int) (g + ran);
            int bn = (int) (b + ran);

            // The int cast truncates toward zero before clamping: red 250 plus 15 gives 265,
            // stored as 255, and red 3 plus -3.7 casts to 0.
            rn = rn > 255 ? 255 : rn;
            gn = gn > 255 ? 255 : gn;
            bn = bn > 255 ? 255 : bn;

            rn = rn < 0 ? 0 : rn;
            gn = gn < 0 ? 0 : gn;
            bn = bn < 0 ? 0 : bn;

            // Input alpha is dropped, so every output pixel is fully opaque.
            out[i] = alpha | (rn << 16) | (gn << 8) | (bn);
        }

        /* Return the filtered image */
        return out;
    }

    public double getDeviation() {
        return deviation.getValue();
    }

    public void setDeviation(DoubleControlParameter standardDeviation) {
        this.deviation = standardDeviation;
    }

}
