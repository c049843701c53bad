package com.telnorix.imaging.edgedetectors;

import com.telnorix.imaging.math.MathTools;
import com.telnorix.imaging.utils.Neighborhood;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Marr-Hildreth Operator <br>
 * Marr-Hildreth, Laplacian of Gaussian
 * 
 */
public class MarrHildrethEdgeDetector implements Serializable {

	private transient Logger logger = Logger.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;

	// Dimension
	private int width, height, picsize;

	/**
	 * Only set by process(); zerocrossings() scales the relative threshold by this peak.
	 */
	private int MAX_LoG = Integer.MIN_VALUE;

	private int[] data;
	private short[] kernel;
	private int kernelWidth, kernelHeight;
	private double threshold;

	// Default threshold 0.04
	public MarrHildrethEdgeDetector() {
		threshold = 0.04;
	}

	/**
	 * Executes a binarization with estimated theshold over an img array Gaussian + LoG
	 */
	public int[] process() {

		// Step 1. Filter the image with the kernel
		int[] gaussianFiltered = convolve(luminance(), width, height, kernel, kernelWidth, kernelHeight);

		// Step 2. Find the maximum filter response
		MAX_LoG = MathTools.findMaxArrayElement(gaussianFiltered);

		// Step 3. Detect zero crossings
		return zerocrossings(gaussianFiltered, width, height);
	}

	/**
	 * A zero crossing is found where two opposite neighbours have opposite signs and their difference exceeds the
	 * threshold.
	 */
	private int[] zerocrossings(int[] data, int width, int height) {

		int[] result = new int[data.length];
		// The loop skips the first and last rows and their end pixels, so every 3x3 offset stays
		// inside the array. The left and right columns still wrap to the next row, and border
		// pixels stay 0.
		final int start = width + 1;
		final int end = width * height - width - 1;

		int[] neighborMatrix = Neighborhood.getNeighborMatrix(3, 3, width);

		// The threshold is relative to the strongest filter response, for example a peak of 500
		// times 0.04 gives 20.
		int threshold = (int) Math.round(MAX_LoG * this.threshold);

		int i;
		for (i = start; i < end; i++) {
			int diffUpDown = 0, diffLeftRight = 0, diffDiag1 = 0, diffDiag2 = 0;
			boolean zeroCrossUpDown = false, zeroCrossLeftRight = false, zeroCrossDiag1 = false, zeroCrossDiag2 = false;

			diffUpDown = Math.abs(data[i + neighborMatrix[1]] - data[i + neighborMatrix[7]]);
			diffLeftRight = Math.abs(data[i + neighborMatrix[3]] - data[i + neighborMatrix[5]]);
			diffDiag1 = Math.abs(data[i + neighborMatrix[0]] - data[i + neighborMatrix[8]]);
			diffDiag2 = Math.abs(data[i + neighborMatrix[2]] - data[i + neighborMatrix[6]]);

			// The product is negative only when the two neighbours have strictly opposite signs,
			// so a zero neighbour never marks a crossing. Large responses can overflow int and
			// flip the sign of the product.
			zeroCrossUpDown = data[i + neighborMatrix[1]] * data[i + neighborMatrix[7]] < 0;
			zeroCrossLeftRight = data[i + neighborMatrix[3]] * data[i + neighborMatrix[5]] < 0;
			zeroCrossDiag1 = data[i + neighborMatrix[0]] * data[i + neighborMatrix[8]] < 0;
			zeroCrossDiag2 = data[i + neighborMatrix[2]] * data[i + neighborMatrix[6]] < 0;

			// Is a Zero Crossing, therefore this point must be "drowned" in
			// black
			// TODO - we are loosing information in diffUpDown; diffLeftRight; diffDiag1; diffDiag2
			if (zeroCrossUpDown && diffUpDown > threshold) {
				// Any one direction that passes is enough; the checks are ordered, but every hit
				// writes the same -1.
				result[i] = -1;
			} else if (zeroCrossLeftRight && diffLeftRight > threshold) {
				result[i] = -1;
			} else if (zeroCrossDiag1 && diffDiag1 > threshold) {
				result[i] = -1;
			} else if (zeroCrossDiag2 && diffDiag2 > threshold) {
				result[i] = -1;
			} else {
				// Is NOT a Zero Crossing
				result[i] = 0;
			}

		}// end for
		return result;
	}

	private int[] convolve(int[] data, int width, int height, short[] kernel, int kernelWidth, int kernelHeight) {

		int[] result = new int[data.length];
		// The region is inset by half the kernel size on each end, so the offsets stay inside the
		// data; pixels outside it keep a response of 0.
		final int start = (kernelHeight / 2) * width + (kernelWidth / 2);
		final int end = width * height - ((kernelHeight / 2) * width) - (kernelWidth / 2);

		// Create a mask matrix
		int[] neighborMatrix = Neighborhood.getNeighborMatrix(kernelWidth, kernelHeight, width);

		int i;
		for (i = start; i < end; i++) {

			for (int k = 0; k < neighborMatrix.length; k++) {
				// The kernel is applied in the order of getNeighborMatrix offsets, so the kernel
				// array must follow that same layout and hold kernelWidth*kernelHeight entries.
				result[i] += data[i + neighborMatrix[k]] * kernel[k];
			}

		}// end for
		return result;
	}

	private int[] luminance() {
		int[] pixels = new int[data.length];
		int k;
		int rgb, r, g, b, lum;

		for (k = 0; k < width * height; k++) {
			rgb = data[k];
			r = (rgb >> 16) & 0xff;
			g = (rgb >> 8) & 0xff;
			b = rgb & 0xff;
			// These are the Rec. 601 luma weights, applied to 8-bit channels, so the result lies
			// in 0..255.
			lum = Math.round(0.299F * r + 0.587F * g + 0.114F * b);
			pixels[k] = lum;
		}
		return pixels;
	}

	/**
	 * Initialize the detector's internal arrays. This method must be invoked before {@link #process()}.
	 */
	public void initArrays(int[] data, int width, int height) {

		this.width = width;
		this.height = height;
		picsize = width * height;
		this.data = data;
	}

	public void setKernel(short[] kernel, int kernelWidth, int kernelHeight) {
		this.kernel = kernel;
		this.kernelWidth = kernelWidth;
		this.kernelHeight = kernelHeight;
	}

	/**
	 * @return the threshold used (signal to noise ratio)
	 */
	public double getThreshold() {
		return threshold;
	}

	/**
	 * The threshold used for eliminating zero crossings (signal to noise ratio);
	 * 
	 * @param threshold
	 */
	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

}
