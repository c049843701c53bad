/*
 * Replaces each pixel with the average colour of the most frequent intensity band in its
 * neighbourhood. The neighbourhood is the nonzero part of the structuring element handled by
 * NeighborhoodOp. Its prepareProcess is called first with this image's size, before the loop reads
 * the inherited start, end, sE, sELength and neighborMatrix fields.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;

import org.apache.log4j.Logger;

public class OilPaintingOp extends NeighborhoodOp {

    private transient Logger logger = Logger.getLogger(this.getClass());

    /**
     * Construct the object
     *
     * @param structuringElement 2D shape of structuring element
     */
    public OilPaintingOp(FilterKernel structuringElement) {
        super(structuringElement);
    }

    @Override
    public int[] filterProcess(int[] originalPixels, int width, int height) {

        super.prepareProcess(width, height);

        /* Create the new image array */
        int[] pixels = new int[originalPixels.length];

        int alpha = 0xFF000000;

        double intensityLevels = 50;

        /* Calculate the convolution values */
        for (int i = start; i < end; i++) {

            // Counts and colour sums are fresh for each pixel, and only bins 0 to 50 can ever be
            // filled.
            int[] intensityCount = new int[256]; // assumes 256 intensity levels
            int[] averageR = new int[256];
            int[] averageG = new int[256];
            int[] averageB = new int[256];

            for (int j = 0; j < sELength; j++) {

                if (sE[j] == 0.0F) {
                    continue;
                }

                int argb2 = originalPixels[i + neighborMatrix[j]];

                int r2 = (argb2 >> 16) & 0xFF;
                int g2 = (argb2 >> 8) & 0xFF;
                int b2 = (argb2) & 0xFF;

                // The bin is the mean of r, g and b scaled from 0..255 to 0..50. Grey 128 gives
                // 128 * 50 / 255 ≈ 25.1, which falls in bin 25.
                int curIntensity = (int) ((((double) (r2 + g2 + b2) / (double) 3) * intensityLevels) / (double) 255);

                intensityCount[curIntensity]++;

                averageR[curIntensity] += r2;
                averageG[curIntensity] += g2;
                averageB[curIntensity] += b2;
            }

            int curMax = Integer.MIN_VALUE;
            int maxIndex = 0;

            // The strict comparison means a tie goes to the lowest bin.
            for (int k = 0; k < 256; k++) {
                if (intensityCount[k] > curMax) {
                    curMax = intensityCount[k];
                    maxIndex = k;
                }
            }

            // Each channel is the winning bin's sum divided by its count in integer division, so
            // red 100 and 103 in one bin give 101. Pixels outside start..end stay 0.
            pixels[i] = alpha | (((averageR[maxIndex]) / curMax) << 16) | (((averageG[maxIndex]) / curMax) << 8) | ((averageB[maxIndex]) / curMax);
        }

        /* Return the filtered image */
        return pixels;
    }
}
