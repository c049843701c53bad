/*
 * Applies Gaussian blur by delegating to a ConvolveOpDecorator. Once sigma and kernel-size
 * parameters have been injected, filter rebuilds a square Gaussian kernel from them before every
 * call. Otherwise it convolves with the kernel given at construction.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.math.MathTools;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class GaussianOp extends AbstractOp {

	private transient Logger logger = Logger.getLogger(getClass());
	private static final long serialVersionUID = 1L;
	private DoubleControlParameter sigma;
	private DoubleControlParameter kernelsize;
	private ConvolveOpDecorator convolveOpDecorator;
	private FilterKernel kernel;

	public GaussianOp(FilterKernel operator) {
		this.kernel = operator;
		// This kernel stays in use until both control parameters are set.
		this.convolveOpDecorator = new ConvolveOpDecorator(operator);
	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		// The kernel size is truncated to int for both sides: 5.7 gives a 5x5 kernel, built with
		// norm 1.
		if (kernel != null && kernelsize != null && sigma != null) {
			FilterKernel fKernel = new FilterKernel(1,(int) kernelsize.getValue(),(int) kernelsize.getValue(),new Object[] { MathTools.createGaussianKernel((int) kernelsize.getValue(), sigma.getValue()) });
			convolveOpDecorator.setKernel(fKernel);
		}
		return convolveOpDecorator.filter(src, dest);
	}

	public DoubleControlParameter getSigma() {
		return sigma;
	}

	public void setSigma(DoubleControlParameter sigma) {
		this.sigma = sigma;
	}

	public DoubleControlParameter getKernelsize() {
		return kernelsize;
	}

	public void setKernelsize(DoubleControlParameter kernelsize) {
		this.kernelsize = kernelsize;
	}
}
