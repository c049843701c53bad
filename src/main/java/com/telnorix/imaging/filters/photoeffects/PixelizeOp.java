/*
 * Breaks the image into flat blocks. At each window centre not yet covered, the colours under the
 * structuring element's nonzero entries are averaged in YUV. The average is written back as RGB
 * over the whole window. A visited map marks covered pixels so that centres inside a filled block
 * are skipped. prepareProcess from NeighborhoodOp runs first to set start, end, the offsets and
 * nonzeros for this image size.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;

import org.apache.log4j.Logger;

public class PixelizeOp extends NeighborhoodOp {

    private transient Logger logger = Logger.getLogger(this.getClass());

    /**
     * Construct the object
     *
     * @param structuringElement 2D shape of structuring element
     */
    public PixelizeOp(FilterKernel structuringElement) {
        super(structuringElement);
    }

    @Override
    public int[] filterProcess(int[] originalPixels, int width, int height) {

        super.prepareProcess(width, height);

        /* Create the new image array */
        int[] pixels = new int[originalPixels.length];

        // A nonzero entry marks a pixel already written by an earlier window.
        int[] visited = new int[originalPixels.length];

        int alpha = 0xFF000000;

        /* Calculate the convolution values */
        for (int i = start; i < end; i++) {

            if (visited[i] != 0) {
                continue;
            }

            double avgY = 0;
            double avgU = 0;
            double avgV = 0;

            for (int j = 0; j < sELength; j++) {

                if (sE[j] == 0.0F) {
                    continue;
                }

                int argb2 = originalPixels[i + neighborMatrix[j]];

                double r2 = (double) ((argb2 >> 16) & 0xFF);
                double g2 = (double) ((argb2 >> 8) & 0xFF);
                double b2 = (double) ((argb2) & 0xFF);

                // Both transforms are linear, so averaging in YUV and converting back gives nearly
                // the same colour as averaging RGB directly; any difference comes from the rounded
                // coefficients and the final cast.
                double y = (0.299 * r2) + (0.587 * g2) + (0.114 * b2);
                double u = (-0.14713 * r2) + (-0.28886 * g2) + (0.436 * b2);
                double v = (0.615 * r2) + (-0.51499 * g2) + (-0.10001 * b2);

                avgY += y;
                avgU += u;
                avgV += v;
            }

            // The sums cover only the element's nonzero entries, and are divided by nonzeros
            // rather than sELength.
            avgY /= (double) nonzeros;
            avgU /= (double) nonzeros;
            avgV /= (double) nonzeros;

            int rMean = (int) (avgY + (1.13983 * avgV));
            int gMean = (int) (avgY + (-0.39465 * avgU) + (-0.58060 * avgV));
            int bMean = (int) (avgY + (2.03211 * avgU));

            int value = alpha | (rMean << 16) | (gMean << 8) | bMean;

            // The value fills every window position, zero entries included, and marks each one
            // visited. With a 3x3 element, a centre at column c fills c-1..c+1, so c+1 is skipped
            // and c+2 becomes the next centre, overwriting column c+1.
            for (int j = 0; j < sELength; j++) {
                pixels[i + neighborMatrix[j]] = value;
                visited[i + neighborMatrix[j]] = 1;
            }

        }

        /* Return the filtered image */
        return pixels;
    }
}
