/*
 * Blurs every pixel outside a circle with a 5x5 Gaussian and leaves the inside sharp, with a ring
 * between the two where the blur strength ramps up. The circle's center and radius come from an
 * on-canvas radius tool. filterProcess creates that tool on its first run and adds it to the
 * active frame. When the tool is moved or resized, propertyChange copies the new center and radius
 * into fields and asks the manager to refilter, and removingFilter takes the tool off the frame
 * again. strength, transition and brightness must be set before filtering, because filterProcess
 * reads them without null checks.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.math.MathTools;
import com.telnorix.imaging.utils.Neighborhood;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.manager.commands.DeleteToolsUC;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.RadiusMeasureComponent;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * Radial blur Operation. Allows select any point on canvas,
 * that will be center od blurring.
 * Also transition between blurred and sharp areas is adjusable.
 */
public class RadialBlurOp extends AbstractOp implements PropertyChangeListener {
	private transient Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Circle radius in pixels; it is 50 until the tool reports a measured value, which
	 * propertyChange truncates to int.
	 */
	private int radius = 50;
	/**
	 * Starts at 0,0, but the first filterProcess call moves the center to the image middle.
	 */
	private int centerX = 0;
	private int centerY = 0;
	/**
	 * Holds the width of the last filtered image and is only read through getImageWidth.
	 */
	private int imageWidth = 0;
	private DoubleControlParameter strength;
	private DoubleControlParameter transition;
	private DoubleControlParameter brightness;
	/**
	 * Stays null until the first filterProcess, so the null check there is the first-run test;
	 * removingFilter later passes this same instance to the delete command.
	 */
	private RadiusMeasureComponent blurRadiuslComponent = null;

	/*
	 * Place all calculations and modifications on pixels here
	 */
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		if (blurRadiuslComponent == null) {
			centerX = width / 2;
			centerY = height / 2;
			blurRadiuslComponent = new RadiusMeasureComponent(width, height, 0, centerX, centerY, radius);
			// Registering the listener means later position and measuredValue events from the tool
			// reach propertyChange, which runs the filter again.
			blurRadiuslComponent.addPropertyListener(this);
			OperationManager.getInstance().executeCommandOnActiveFrame(new AddToolUC(
					(LayeredInternalFrame) OperationManager.getInstance().getActiveFrame(), blurRadiuslComponent));
		}
		// Results go into a fresh array, so every window read sees unmodified source pixels.
		int[] out = new int[pixels.length];
		// Blurred pixels are written fully opaque; only the sharp branch, which copies pixels
		// unchanged, keeps the source alpha.
		int alpha = 255 << 24;
		imageWidth = width;

		int kernelLength = 5 * 5;
		int[] neighborMatrix = Neighborhood.getNeighborMatrix(5, 5, width);
		// The loop keeps two rows plus two pixels away from each end of the array, the half-size
		// of the 5x5 window, so window reads stay inside pixels.
		int start = 2 * width + 2;
		int end = width * height - 2 * width - 2;
		// One kernel with sigma equal to strength serves every pixel at or beyond the radius; the
		// transition ring builds its own kernel for each pixel.
		double[] kernelValues = MathTools.createGaussianKernel(5, strength.getValue());
		for (int i = start; i < end; i++) {
			double rt = 0;
			double gt = 0;
			double bt = 0;

			int y = i / width;
			int x = i % width;
			double d = Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
			if (d >= radius) {
				// Convolve filter
				for (int j = 0; j < kernelLength; j++) {
					int argb = pixels[i + neighborMatrix[j]];

					int r = (argb >> 16) & 0xFF;
					int g = (argb >> 8) & 0xFF;
					int b = (argb) & 0xFF;

					rt += r * kernelValues[j];
					gt += g * kernelValues[j];
					bt += b * kernelValues[j];
				}
				// Change brightness
				if (brightness.getValue() != 0.0) {
					// The shift grows with distance past the radius; e.g. radius 50, d 70 and
					// brightness 0.5 add 10 to each channel, and a negative brightness darkens
					// instead.
					int brightnessChange = (int) ((d - radius) * brightness.getValue());
					rt = rt + brightnessChange;
					rt = (rt < 0) ? 0 : ((rt > 255) ? 255 : rt);
					gt = gt + brightnessChange;
					gt = (gt < 0) ? 0 : ((gt > 255) ? 255 : gt);
					bt = bt + brightnessChange;
					bt = (bt < 0) ? 0 : ((bt > 255) ? 255 : bt);
				}

				out[i] = alpha | ((int) rt << 16) | ((int) gt << 8) | (int) bt;
			} else if (d > radius * transition.getValue()) {
				// Change strength of blur dynamically
				double s = strength.getValue() * (1 - ((radius - d) / (radius - radius * transition.getValue())));
				// s falls linearly from strength at d = radius to 0 at d = radius * transition;
				// e.g. radius 50, transition 0.5 and d 40 give (50-40)/(50-25) = 0.4, so sigma is
				// 0.6 * strength. A transition of 1 or more leaves no ring.
				double[] cKernelValues = MathTools.createGaussianKernel(5, s);
				for (int j = 0; j < kernelLength; j++) {
					int argb = pixels[i + neighborMatrix[j]];

					int r = (argb >> 16) & 0xFF;
					int g = (argb >> 8) & 0xFF;
					int b = (argb) & 0xFF;

					rt += r * cKernelValues[j];
					gt += g * cKernelValues[j];
					bt += b * cKernelValues[j];
				}

				out[i] = alpha | ((int) rt << 16) | ((int) gt << 8) | (int) bt;
			} else {
				// Inside radius * transition the source pixel is copied as is, alpha included.
				out[i] = pixels[i];
			}

		}

		return out;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names other than the two below are ignored.
		switch (evt.getPropertyName()) {
		case "position":
		case "measuredValue":
			// Anchor point 0 of the tool is read as the blur center.
			centerX = blurRadiuslComponent.getAnchorPoint(0).getPixelCoordinateX();
			centerY = blurRadiuslComponent.getAnchorPoint(0).getPixelCoordinateY();
			radius = (int) blurRadiuslComponent.getMeasuredValue();
			// Refiltering the active frame calls filterProcess again with the new center and
			// radius.
			OperationManager.getInstance().filterActiveFrame();
			break;
		default:
			break;
		}

	}

	@Override
	public void removingFilter() {
		// Takes off the frame the tool that the first filterProcess call added.
		OperationManager.getInstance().executeCommandOnActiveFrame(new DeleteToolsUC(
				(LayeredInternalFrame) OperationManager.getInstance().getActiveFrame(), blurRadiuslComponent));
	}

	// G & S

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public double getStrength() {
		return strength.getValue();
	}

	public void setStrength(DoubleControlParameter strength) {
		this.strength = strength;
	}

	public double getBrightness() {
		return brightness.getValue();
	}

	public void setBrightness(DoubleControlParameter brightness) {
		this.brightness = brightness;
	}

	public double getTransition() {
		return transition.getValue();
	}

	public void setTransition(DoubleControlParameter transition) {
		this.transition = transition;
	}
}
