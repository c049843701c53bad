/*
 * Warps the image radially about its centre. Each output pixel becomes an angle and a radius
 * normalised by width and height. The radius is pushed outward, and the pixel is copied from the
 * source on the same angle at the new radius. Samples that land outside the image leave the output
 * pixel 0, which is transparent black.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.utils.CoordinateTransform;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class DrainOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private DoubleControlParameter scale;

    public DrainOp() {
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

            double angle;
            double nx;
            double ny;
            double r;
            double normX;
            double normY;

            normX = width;
            normY = height;

            // Dividing by the full width and height keeps r at most about 0.71 even in the
            // corners, so the square root in the radius formula stays real.
            nx = x / normX;
            ny = y / normY;

            angle = Math.atan2(ny, nx);
            r = Math.sqrt(nx * nx + ny * ny);
            // With scale 0.1 and r 0.3 the new radius is 0.3 + 0.046 / 20 + 0.1 ≈ 0.402, so the
            // pixel reads from farther out. With scale 0 the divisor is infinite and the added
            // scale is 0, so r is unchanged.
            r = r + (1 - Math.sqrt(1 - r * r)) / (2 / scale.getValue()) + scale.getValue();

            x = (int) (r * Math.cos(angle) * normX);
            y = (int) (r * Math.sin(angle) * normY);

            x += width / 2;
            y += height / 2;

            if (x < 0 || x >= width || y < 0 || y >= height) {
                continue;
            }

            pixels[i] = originalPixels[CoordinateTransform.convertToIndex(x, y, width)];
        }

        /* Return the filtered image */
        return pixels;
    }

    public DoubleControlParameter getScale() {
        return scale;
    }

    public void setScale(DoubleControlParameter scale) {
        this.scale = scale;
    }
}
