/*
 * Applies a lens distortion centred on the image. Each output pixel's radius, normalised by width
 * and height, is bent by a factor derived from the scale parameter. The pixel is then copied from
 * the source on the same angle at the new radius. Output pixels whose sample falls outside the
 * image stay 0.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.utils.CoordinateTransform;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class FishEyeOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private DoubleControlParameter scale;
    private DoubleControlParameter scale2;

    public FishEyeOp() {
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
            double scaleFactor = 1;

            // Scale 0.25 gives factor 0.75 and scale -0.25 gives -0.75. The sign only decides
            // whether the bending term is added or subtracted, because the radius is later
            // multiplied by the absolute value.
            if (scale.getValue() >= 0) {
                scaleFactor = 1 - scale.getValue();
            } else {
                scaleFactor = -1 - scale.getValue();
            }

            normX = width;
            normY = height;

            nx = x / normX;
            ny = y / normY;

            angle = Math.atan2(ny, nx);
            r = Math.sqrt(nx * nx + ny * ny);
            // With factor 0.75 and r 0.5 the term is (1 - 0.866) / 1.5 ≈ 0.089, so r becomes 0.589
            // and then 0.442 after scaling, and the centre is magnified. With factor -0.75, r
            // becomes 0.411 and then 0.308.
            r = r + (1 - Math.sqrt(1 - r * r)) / (2 * scaleFactor);
            r *= Math.abs(scaleFactor);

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

    public DoubleControlParameter getScale2() {
        return scale2;
    }

    public void setScale2(DoubleControlParameter scale2) {
        this.scale2 = scale2;
    }
}
