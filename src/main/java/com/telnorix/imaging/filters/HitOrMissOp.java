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
            // Erodes the image with the structuring element.
            result1 = erosion1.filter(src, null);
            
            // invert the image
            LookupOpDecorator invert = new LookupOpDecorator(new FilterKernel(256, 1, new Object[]{FilterConstants.INVERT}));
            // The same structuring element also erodes the inverted image; the two erosions are
            // then added.
            BufferedImage inverted = invert.filter(src, null);
            
            // erosion of the inverted image
            ErosionOp erosion2 = new ErosionOp(structuringElement);
            result2 = erosion2.filter(inverted, null);

        } catch (Exception ex) {
            logger.error(ex);
        }
        // If either step fails, its result stays null and is passed on to the combine as is.
        return CombineImages.combineImages(result1, result2, 1, 1, CombineImages.Combination.ADD, CombineImages.OverflowControl.RESCALETOFIT8BITS);
    }

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
