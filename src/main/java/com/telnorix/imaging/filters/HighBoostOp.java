/*
 * Applies a high-boost convolution. Before each filter call the boost parameter's value is written
 * into one entry of the supplied kernel, and the shared ConvolveOpDecorator then convolves with
 * it. The boost parameter must be set before filter is called.
 */
package com.telnorix.imaging.filters;

import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class HighBoostOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private DoubleControlParameter boost;
    private ConvolveOpDecorator convolveOpDecorator;
    private FilterKernel kernel;

    public HighBoostOp(FilterKernel kernel) {
        this.kernel = kernel;
        this.convolveOpDecorator = new ConvolveOpDecorator(kernel);
    }
    

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {
        
        // Writes the boost into the kernel object itself on every call, so a caller holding the
        // same kernel sees the change.
        kernel.setKernelValue(boost.getValue(), 0, 4);
        convolveOpDecorator.setKernel(kernel);
        
        return convolveOpDecorator.filter(src, dest);
        
    }
    
    /**
     * @return the boost
     */
    public DoubleControlParameter getBoost() {
        return boost;
    }

    /**
     * @param boost the boost to set
     */
    public void setBoost(DoubleControlParameter boost) {
        this.boost = boost;
    }
    
    /**
     * @return the kernel
     */
    public FilterKernel getKernel() {
        return kernel;
    }

    /**
     * @param kernel the kernel to set
     */
    public void setKernel(FilterKernel kernel) {
        // The new kernel reaches the decorator on the next filter call, because filter passes it
        // over before convolving.
        this.kernel = kernel;
    }
}
