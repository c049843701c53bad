/*
 * Distorts the image in repeating vertical strips. Each output pixel copies the source pixel in
 * the same row at a column shifted by an offset that cycles every shift pixels. Output pixels
 * whose source column falls outside the image stay 0.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.utils.CoordinateTransform;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class BathroomWindowOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private DoubleControlParameter shift;

    public BathroomWindowOp() {
    }

    @Override
    public int[] filterProcess(int[] originalPixels, int width, int height) {

        /* Create the new image array */
        int[] pixels = new int[originalPixels.length];

        for (int i = 0; i < pixels.length; i++) {
            int x = CoordinateTransform.convertToX(i, width);
            int y = CoordinateTransform.convertToY(i, width);

            // With shift 10, column 23 reads column 23 + 3 - 5 = 21, and offsets run from -5 to +4
            // across each strip. A shift below 1 truncates to 0, and the modulo then throws
            // ArithmeticException.
            x = x + ((x % (int) shift.getValue())) - ((int) shift.getValue() / 2);

            if (x < 0 || x >= width) {
                continue;
            }

            pixels[i] = originalPixels[CoordinateTransform.convertToIndex(x, y, width)];
        }

        /* Return the filtered image */
        return pixels;
    }

    public DoubleControlParameter getShift() {
        return shift;
    }

    public void setShift(DoubleControlParameter shift) {
        this.shift = shift;
    }
}
