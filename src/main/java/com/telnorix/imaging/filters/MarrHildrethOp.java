/*
 * Detects edges by handing the kernel's row 0 with its size, the pixels and a threshold to a
 * MarrHildrethEdgeDetector, then returns what its process call yields. The kernel is given at
 * construction and again through setKernel. The threshold parameter must be set before
 * filterProcess.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.edgedetectors.MarrHildrethEdgeDetector;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class MarrHildrethOp extends AbstractOp{
	private transient Logger logger = Logger.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;
	private FilterKernel loGOperator;
	private MarrHildrethEdgeDetector marrHildrethEdgeDetector = new MarrHildrethEdgeDetector();
	private DoubleControlParameter threshold;
	
	
	
	public MarrHildrethOp(FilterKernel operator) {
		super();
		
		this.marrHildrethEdgeDetector.setKernel(operator.getKernelAsShortArray(0), operator.getWidth(), operator.getHeight());
		this.loGOperator = operator;
	}

	@Override
	public int[] filterProcess(int[] originalPixels, int width, int height) {
		
		// The detector gets this image's pixels and size on each call, before the threshold is set
		// and processing starts.
		this.marrHildrethEdgeDetector.initArrays(
				originalPixels, width, height);
		// The parameter is read as a percentage, so a value of 25 becomes 0.25.
		this.marrHildrethEdgeDetector.setThreshold(this.threshold.getValue()/100);
		return this.marrHildrethEdgeDetector.process();
		
		
		
	}
	public FilterKernel getKernel() {
		return loGOperator;
	}

	public void setKernel(FilterKernel operator) {
		this.loGOperator = operator;
		this.marrHildrethEdgeDetector.setKernel(operator.getKernelAsShortArray(0), operator.getWidth(), operator.getHeight());
	}

	public DoubleControlParameter getThreshold() {
		return threshold;
	}

	public void setThreshold(DoubleControlParameter threshold) {
		this.threshold = threshold;
	}

	

}
