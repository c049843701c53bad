package com.telnorix.imaging.filters;

import com.telnorix.imaging.edgedetectors.CannyEdgeDetector;
import com.telnorix.imaging.math.MathTools;
import com.telnorix.imaging.thresholders.OtsuThresholder;
import com.telnorix.imaging.utils.FormatConverter;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;
import com.telnorix.ui.controls.parameters.DoubleRangeControlParameter;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * Steps<br>
 * <ol>
 * <li>Create a Gaussian Kernel using the desired radius (e.g. 1)</li>
 * <li>Filter the image with the Gaussian Kernel</li>
 * <li>Filter the previous smoothed image with a derivative filter of desired radius (e.g. 1). The resulting values are
 * not normalized.</li>
 * <li>Compute a magnitude gradient using the gaussian filtered image (gx and gy)</li>
 * </ol>
 * <ul>
 * <li>Edges with gradient >= Threhold2 : strong edges<br>
 * <li>Edges with gradient < Threhold1 : remove edges<br>
 * <li>Edges with gradient > Threhold1 and < Threhold2 are weak edges and may be chosen or defined later.
 * 
 * 
 */
public class CannyOp extends AbstractOp {
	
	private transient Logger logger = Logger.getLogger(this.getClass());
	private static final long serialVersionUID = 1L;

	private CannyEdgeDetector cannyEdgeDetector;

	private DoubleRangeControlParameter hysteresis;
	private DoubleControlParameter kernelRadius;
	private DoubleControlParameter kernelWidth;
	private int gradientOtsuThreshold;

	private int width = 0;
	private int height = 0;

	public CannyOp() {
		cannyEdgeDetector = new CannyEdgeDetector();
	}

	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		this.width = width;
		this.height = height;

		cannyEdgeDetector.setGaussianKernelRadius((float) kernelRadius.getValue());
		cannyEdgeDetector.setGaussianKernelWidth((int) kernelWidth.getValue());

		// Each step falls through to the following ones
		switch (step) {
		case 0:
			// Initialize the edge detector's internal arrays
			cannyEdgeDetector.initArrays(pixels, width, height);
		case 1:
			cannyEdgeDetector.createGaussianKernel();
		case 2:
			cannyEdgeDetector.computeGradientMap();
		case 3:
			cannyEdgeDetector.nonMaximalSuppression();
		case 4:
			gradientOtsuThreshold = OtsuThresholder.getOtsuThresholdLevel(cannyEdgeDetector.getGradientMagnitude(), cannyEdgeDetector.getGradientMagnitudeMax());
		case 5:
			// The hysteresis bounds are fractions of the Otsu level of the gradient, for example
			// 0.5 and 1.2 of 40 give 20 and 48.
			int low = Math.round(gradientOtsuThreshold * (float) hysteresis.getLowValue());
			int high = Math.round(gradientOtsuThreshold * (float) hysteresis.getHighValue());
			cannyEdgeDetector.performHysteresis(low, high);
		case 6:
			cannyEdgeDetector.thresholdEdges();
			break;
		default:
			break;
		}
		return cannyEdgeDetector.getData();
	}

	public float[] getGaussianKernel() {
		return cannyEdgeDetector.getGaussianKernel();
	}

	public BufferedImage getGradientImage() {
		float[] magnitude = cannyEdgeDetector.getGradientMagnitude();

		int[] magnitudeInt = FormatConverter.maskFloatValuesToIntArray(magnitude);
		int max = MathTools.findMaxArrayElement(magnitudeInt);
		// Find the max number of bits needed to represent the max element
		int base = (int) (Math.log(max) / Math.log(2)) + 1;

		// width and height come from the last filterProcess call, so that call must come first.
		return FormatConverter.convertIntArrayToImage(magnitudeInt, width, height, new int[] { base }, ColorSpace.CS_GRAY);
	}

	public void showGradientMap() {
		NewImageUC gradientImage = new NewImageUC(getGradientImage());
		gradientImage.setFrameTitle("Gradient magnitude");
		OperationManager.getInstance().executeCommand(gradientImage.getIif(), gradientImage);
	}

	public DoubleRangeControlParameter getHysteresis() {
		return hysteresis;
	}

	public void setHysteresis(DoubleRangeControlParameter hysteresis) {
		this.hysteresis = hysteresis;
	}

	public DoubleControlParameter getKernelRadius() {
		return kernelRadius;
	}

	public void setKernelRadius(DoubleControlParameter kernelRadius) {
		this.kernelRadius = kernelRadius;
	}

	public DoubleControlParameter getKernelWidth() {
		return kernelWidth;
	}

	public void setKernelWidth(DoubleControlParameter kernelWidth) {
		this.kernelWidth = kernelWidth;
	}

}
