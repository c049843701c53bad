/*
 * Wraps the image into a circle around its centre. Each output pixel's angle about the centre
 * picks a source column, and twice its distance from the centre picks a source row, so source rows
 * become rings. Output pixels whose source row falls past the last row stay 0.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.utils.CoordinateTransform;

import org.apache.log4j.Logger;

public class PolarSpaceOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());

    public PolarSpaceOp() {
    }

    @Override
    public int[] filterProcess(int[] originalPixels, int width, int height) {

        /* Create the new image array */
        int[] pixels = new int[originalPixels.length];

        for (int i = 0; i < pixels.length; i++) {
            int x = CoordinateTransform.convertToX(i, width);
            int y = CoordinateTransform.convertToY(i, width);

            x -= width / 2;
            y -= height / 2;

            double angle = Math.atan2(y, x);
            double r = Math.min(Math.sqrt(x * x + y * y) * 2, width);
            // Adding 450 degrees before the modulo turns the range of atan2 into 0..360, with
            // straight up at 0 because y grows downward. A pixel to the right of centre gets 90
            // degrees, which maps to column (width - 1) / 4.
            angle = (angle + Math.toRadians(450)) % Math.toRadians(360);

            // Maps the angle to the x axis and the radius to the y axis
            x = (int) (angle * ((width - 1) / Math.toRadians(360)));
            // With width 200 and a pixel 10 right of centre, the source is column 49, row 20.
            y = (int) r;

            if (x < 0 || x >= width || y < 0 || y >= height) {
                continue;
            }

            pixels[i] = originalPixels[CoordinateTransform.convertToIndex(x, y, width)];
        }

        /* Return the filtered image */
        return pixels;
    }
}
