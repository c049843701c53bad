/*
 * Computes a Kirsch compass gradient. For each interior pixel, the luminance of its 3x3
 * neighbourhood is weighted by eight fixed directional kernels, and the largest of the eight sums
 * becomes the output. Results are plain ints and pixels outside the loop stay 0. The constructor
 * sets overflow control to RESCALETOFIT8BITS with one sample.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.imaging.utils.Neighborhood;

import org.apache.log4j.Logger;

public class KirschOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    
    private static final long serialVersionUID = 1L;
    /**
     * Stored and returned by getKernel, while filterProcess uses the fixed KIRSCH tables instead.
     */
    FilterKernel kernel;

    public KirschOp(FilterKernel kernel) {
        this.kernel = kernel;
        this.scaleHasChanged = true;
        this.numberOfSamples = 1;
        this.overflowControl = CombineImages.OverflowControl.RESCALETOFIT8BITS;
    }

    @Override
    public int[] filterProcess(int[] originalPixels, int width, int height) {

        int[] pixels = new int[originalPixels.length];
        // The nine offsets index the flat array relative to i, in the same order as each kernel's
        // nine weights.
        int[] neighborMatrix = Neighborhood.getNeighborMatrix(3, 3, width);
        int[] directionalSum = new int[8];

        // The loop below starts at width+1 and stops width+1 before the end, so every neighbour
        // offset stays inside the array.
        short[][] kernels = new short[][]{FilterConstants.KIRSCH1, FilterConstants.KIRSCH2,
            FilterConstants.KIRSCH3, FilterConstants.KIRSCH4, FilterConstants.KIRSCH5,
            FilterConstants.KIRSCH6, FilterConstants.KIRSCH7, FilterConstants.KIRSCH8};

        //for each pixel
        for (int i = width + 1; i < originalPixels.length - width - 1; i++) {

            //get the pixel int value
            int argb = originalPixels[i];
            int alpha = 0xFF000000;

            //clean the accumulators
            directionalSum = new int[8];

            //Full 9 pixel evaluation
            for (int j = 0; j < 9; j++) {

                argb = originalPixels[i + neighborMatrix[j]];

                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;

                //get intensity
                int lum = Math.round(0.299f * r + 0.587f * g + 0.114f * b);

                //apply each kernel and accum the value
                for (int k = 0; k < kernels.length; k++) {
                    // Luminance uses 0.299/0.587/0.114 weights, so pure red 255 gives
                    // round(76.245) = 76. Each of the eight sums adds that value times its
                    // kernel's weight at position j.
                    directionalSum[k] += lum * kernels[k][j];
                }
            }

            // Max value
            int grad = Integer.MIN_VALUE;
            // grad starts at Integer.MIN_VALUE so an all-negative set still yields its largest
            // sum; the result may be negative or above 255.
            for (int j = 0; j < kernels.length; j++) {
                if (directionalSum[j] > grad) {
                    grad = directionalSum[j];
                }
            }
            // Stored as a raw integer, with no alpha or channel packing.
            pixels[i] = grad;
        }
        return pixels;
    }
    
    /**
     * @return the kernel
     */
    public FilterKernel getKernel() {
        return kernel;
    }
}
