/*
 * Equalises an image through a lookup table. The running total of the first histogram row, scaled
 * to 0..255, forms a 256-entry transfer function. That table is wrapped in a FilterKernel and
 * applied by a lookup decorator created on first use. The last table stays available through
 * getTransferFunction.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.Histogram;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class HistogramEqualizationOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private static final long serialVersionUID = 1L;    
    private short[] transferFunction = null;
    private LookupOpDecorator lookupOp = null;

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {

        int width = src.getWidth();
        int height = src.getHeight();

        int total = width * height;
        int level = 256;        
        int[][] histogram = Histogram.countHistogram(src, level);
        
        transferFunction = new short[level];
        double accumulated = 0;
        // norm is 256/total, so the full count maps to 256 and is clamped to 255. For example, a
        // 100-pixel image with 50 pixels at or below level i gives round(2.56*50) = 128.
        double norm = (double) level / (double) total;
        
        short value;
        for (int i = 0; i < level; i++) {
            // Only the first row of the histogram feeds the table.
            accumulated += histogram[0][i];
            value = (short) Math.round(norm * accumulated);
            value = value > 255 ? 255 : value;
            transferFunction[i] = value;
        }
        
        FilterKernel kernel = new FilterKernel(256, 1, new Object[]{transferFunction});        
        
        if (lookupOp == null) {
            lookupOp = new LookupOpDecorator(kernel);
        }
        
        // The decorator is reused across calls, so the fresh kernel must be set on it each time.
        lookupOp.setKernel(kernel);
        return lookupOp.filter(src, null);
        
    }

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public short[] getTransferFunction() {
        return transferFunction;
    }
}
