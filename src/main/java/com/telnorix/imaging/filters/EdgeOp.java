/*
 * Computes an edge-strength image from a two-kernel gradient operator. The caller supplies the X
 * and Y kernels as one FilterKernel. filterProcess turns each pixel of the 3x3 neighbourhood into
 * luminance and correlates it with both kernels. It stores the gradient magnitude per pixel. The
 * last result arrays stay in fields for the getters.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.imaging.utils.Neighborhood;

import org.apache.log4j.Logger;

public class EdgeOp extends AbstractOp {

	private transient Logger logger = Logger.getLogger(getClass());
	private static final long serialVersionUID = 1L;
	private FilterKernel operator;
	/**
	 * When true, filterProcess also allocates and fills dX and dY with the raw per-pixel
	 * derivative sums.
	 */
	private boolean keepDirectionalDerivatives = false;
	/**
	 * All three arrays are reallocated on every filterProcess call, so the getters return the last
	 * call's results; dX and dY stay null until a call runs with the flag set.
	 */
	private int[] dX, dY, pixels;
	
	public EdgeOp(FilterKernel operator) {
		this.operator = operator;
		this.scaleHasChanged = true;
		this.numberOfSamples = 1;
		this.overflowControl = CombineImages.OverflowControl.RESCALETOFIT8BITS;
	}

	@Override
	public int[] filterProcess(int[] originalPixels, int w, int h) {
		pixels = new int[originalPixels.length];
		if(keepDirectionalDerivatives){
			dX = new int[originalPixels.length];
			dY = new int[originalPixels.length];
		}
		
		// Offsets of the 3x3 neighbours relative to index i in a row-major array of row width w.
		int[] neighborMatrix = Neighborhood.getNeighborMatrix(3, 3, w);
		int[] operatorX = operator.getKernelAsIntArray(0);
		int[] operatorY = operator.getKernelAsIntArray(1);
		
		// Starts one row plus one pixel in and stops the same distance before the end, so every
		// neighbour offset stays inside the array; pixels outside this range keep the value 0.
		for (int i = w + 1; i < originalPixels.length - w - 1; i++) {
            int dLx = 0; 
            int dLy = 0;
            // The kernel entries are paired one to one with the neighbour offsets, in the same
            // order.
            for (int j = 0; j < operator.getWidth()*operator.getHeight(); j++) {
               int argb     = originalPixels[i + neighborMatrix[j]];
               int r = (argb >> 16) & 0xff;
   			   int g = (argb >>  8) & 0xff;
   			   int b = (argb      ) & 0xff;
   			   // Rec. 601 luma weights: pure red (255,0,0) gives round(76.245) = 76.
   			   int lum = Math.round(0.299F * (float) r + 
   					   			 	0.587F * (float) g +
   					   			 	0.114F * (float) b);
               dLx += lum * operatorX[j];
               dLy += lum * operatorY[j];
            }
            if(keepDirectionalDerivatives){
            	dX[i] = dLx;
            	dY[i] = dLy;	
            }
            // Magnitude of the (dLx, dLy) vector, truncated toward zero: dLx = 3, dLy = 4 gives 5.
            // The result is not limited to 0..255 and carries no alpha.
            int grad = (int) Math.sqrt(dLx*dLx + dLy*dLy);
            pixels[i] = grad;
		}
		return pixels;
	}

	public FilterKernel getKernel() {
		return operator;
	}

	public void setKernel(FilterKernel operator) {
		// Kernels that do not hold exactly two arrays (X and Y) are silently ignored.
		if(operator.getDimension() == 2)
			this.operator = operator;
	}

	public void setKeepDirectionalDerivatives(boolean keepDirectionalDerivatives) {
		this.keepDirectionalDerivatives = keepDirectionalDerivatives;
	}

	public int[] getdX() {
		return dX;
	}

	public int[] getdY() {
		return dY;
	}

	public int[] getPixels() {
		return pixels;
	}
}
