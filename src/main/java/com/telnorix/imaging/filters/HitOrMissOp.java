/*
 * Performs a hit-or-miss transform. The source is eroded by the structuring element, and the
 * inverted source is eroded by the element's complement. The two results are combined with AND and
 * rescaled to fit 8 bits.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.CombineImages;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class HitOrMissOp extends NeighborhoodOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private static final long serialVersionUID = 1L;

    public HitOrMissOp(FilterKernel structuringElement) {
        super(structuringElement);
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {

        BufferedImage result1 = null;
        BufferedImage result2 = null;
        try {
            // erosion of the image
            ErosionOp erosion1 = new ErosionOp(structuringElement);
            result1 = erosion1.filter(src, null);
            
            // invert the image
            LookupOpDecorator invert = new LookupOpDecorator(new FilterKernel(256, 1, new Object[]{FilterConstants.INVERT}));
            // The complement of the structuring element (its zero entries) erodes the inverted
            // image; a hit is where both erosions are set.
            BufferedImage inverted = invert.filter(src, null);
            
            // erosion of the inverted image
            float[] hits = structuringElement.getKernelAsFloatArray(0);
            // Any nonzero element value becomes 0 in the complement; e.g. a row 0,2,0 gives 1,0,1.
            float[] misses = new float[hits.length];
            for (int i = 0; i < hits.length; i++) {
                misses[i] = hits[i] == 0 ? 1 : 0;
            }
            // The complement keeps the element's width and height, so both erosions use matching
            // windows.
            ErosionOp erosion2 = new ErosionOp(new FilterKernel(structuringElement.getWidth(), structuringElement.getHeight(), new Object[]{misses}));
            result2 = erosion2.filter(inverted, null);

        } catch (Exception ex) {
            // Errors are logged, and the combine below still runs with whichever results were
            // produced.
            logger.error(ex);
        }
        return CombineImages.combineImages(result1, result2, 1, 1, CombineImages.Combination.AND, CombineImages.OverflowControl.RESCALETOFIT8BITS);
    }

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
