package com.telnorix.imaging.edgedetectors;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.Logger;

/**
 * Canny edge detector run in stages; each stage keeps its arrays so a later stage can be run
 * again alone (e.g. new hysteresis thresholds without recomputing the gradient).
 * <ol>
 * <li>initArrays: luminance of the image</li>
 * <li>createGaussianKernel: 1D Gaussian of the set radius (standard deviation) and width</li>
 * <li>computeGradientMap: separable smoothing, then central differences and their magnitude</li>
 * <li>nonMaximalSuppression: keeps only the maxima across the edge</li>
 * <li>performHysteresis: strong edges plus the weak edges connected to them</li>
 * <li>thresholdEdges: white edges on opaque black</li>
 * </ol>
 */
public class CannyEdgeDetector implements Serializable {

	private transient Logger logger = Logger.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;

	private float gaussianKernelRadius = 2f;
	/**
	 * Kernel side in pixels; even values grow by one.
	 */
	private int gaussianKernelWidth = 5;

	private int width, height, picsize;
	private float[] luminance;
	private float[] gaussianKernel;
	private float[] xGradient;
	private float[] yGradient;
	private float[] gradientMagnitude;
	private float gradientMagnitudeMax;
	private float[] suppressed;
	private boolean[] edges;
	private int[] data;

	public CannyEdgeDetector() {
	}

	/**
	 * Stores the luminance of the ARGB pixels. Must be called before the other stages.
	 */
	public void initArrays(int[] argb, int width, int height) {
		this.width = width;
		this.height = height;
		this.picsize = width * height;
		this.luminance = new float[picsize];
		for (int i = 0; i < picsize; i++) {
			int r = (argb[i] >> 16) & 0xFF;
			int g = (argb[i] >> 8) & 0xFF;
			int b = argb[i] & 0xFF;
			// Rounded to whole levels 0..255 with the same weights as
			// GraphicsUtilities.getLuminosity, so both give equal values for a pixel.
			luminance[i] = Math.round(0.299F * r + 0.587F * g + 0.114F * b);
		}
		// A new output array for every image; thresholdEdges fills it and getData returns it.
		this.data = new int[picsize];
	}

	public void createGaussianKernel() {
		// A width below 1 gives a single-tap kernel, and an even width is raised to the next odd
		// one, so the kernel has a centre tap: 4 becomes 5, half 2.
		int side = Math.max(1, gaussianKernelWidth);
		if (side % 2 == 0) {
			side++;
		}
		int half = side / 2;
		gaussianKernel = new float[side];
		float sum = 0;
		for (int i = -half; i <= half; i++) {
			// A radius of 0 or less gives a unit impulse, which means no smoothing and no division
			// by zero.
			float value = gaussianKernelRadius > 0
					? (float) Math.exp(-(i * i) / (2.0 * gaussianKernelRadius * gaussianKernelRadius))
					: (i == 0 ? 1f : 0f);
			gaussianKernel[i + half] = value;
			sum += value;
		}
		// Normalised to sum 1 so smoothing keeps the brightness level. Radius 2, width 5: raw
		// 0.607, 0.882, 1, 0.882, 0.607 sum to 3.978, so the centre weight is about 0.251.
		for (int i = 0; i < side; i++) {
			gaussianKernel[i] /= sum;
		}
	}

	/**
	 * Smooths the luminance with the Gaussian (borders repeated) and computes the gradient.
	 */
	public void computeGradientMap() {
		// Needs initArrays and createGaussianKernel first.
		int half = gaussianKernel.length / 2;
		float[] temp = new float[picsize];
		float[] smoothed = new float[picsize];

		// Horizontal pass into temp, then vertical pass: the kernel is separable, so each pixel
		// costs 2*side taps instead of side*side.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float sum = 0;
				for (int k = -half; k <= half; k++) {
					sum += gaussianKernel[k + half] * luminance[y * width + clamp(x + k, width)];
				}
				temp[y * width + x] = sum;
			}
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float sum = 0;
				for (int k = -half; k <= half; k++) {
					sum += gaussianKernel[k + half] * temp[clamp(y + k, height) * width + x];
				}
				smoothed[y * width + x] = sum;
			}
		}

		xGradient = new float[picsize];
		yGradient = new float[picsize];
		gradientMagnitude = new float[picsize];
		// Reset so a new run does not keep the maximum of an earlier image.
		gradientMagnitudeMax = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				// The central difference spans two pixels. At the border clamp repeats the edge
				// pixel, which makes it a one-sided difference.
				float gx = smoothed[y * width + clamp(x + 1, width)] - smoothed[y * width + clamp(x - 1, width)];
				float gy = smoothed[clamp(y + 1, height) * width + x] - smoothed[clamp(y - 1, height) * width + x];
				xGradient[i] = gx;
				yGradient[i] = gy;
				gradientMagnitude[i] = (float) Math.hypot(gx, gy);
				if (gradientMagnitude[i] > gradientMagnitudeMax) {
					gradientMagnitudeMax = gradientMagnitude[i];
				}
			}
		}
	}

	/**
	 * Keeps a pixel when its magnitude is a maximum along the gradient direction. Of two equal
	 * neighbours across the edge the first one is kept, so edges stay one pixel wide.
	 */
	public void nonMaximalSuppression() {
		suppressed = new float[picsize];
		// The outer rows and columns stay 0, so i - offset and i + offset never leave the array
		// (offset is at most width + 1).
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				int i = y * width + x;
				float magnitude = gradientMagnitude[i];
				if (magnitude == 0) {
					continue;
				}
				double angle = Math.toDegrees(Math.atan2(yGradient[i], xGradient[i]));
				// A direction and its opposite compare the same two neighbours, so angles fold
				// into 0..180.
				if (angle < 0) {
					angle += 180;
				}
				int offset;
				// Rows grow downwards, so 45 degrees means the lower-right neighbour (offset width
				// + 1) and 135 the lower-left (width - 1).
				if (angle < 22.5 || angle >= 157.5) {
					offset = 1;
				} else if (angle < 67.5) {
					offset = width + 1;
				} else if (angle < 112.5) {
					offset = width;
				} else {
					offset = width - 1;
				}
				// Strict against the earlier neighbour, non-strict against the later one.
				if (magnitude > gradientMagnitude[i - offset] && magnitude >= gradientMagnitude[i + offset]) {
					suppressed[i] = magnitude;
				}
			}
		}
	}

	/**
	 * Marks the thinned pixels at or above high, and those at or above low connected to them
	 * (8-neighbourhood).
	 * 
	 * @param low lower threshold in gradient units
	 * @param high upper threshold in gradient units
	 */
	public void performHysteresis(int low, int high) {
		// New each call, so hysteresis can rerun with other thresholds on the same suppressed map.
		edges = new boolean[picsize];
		Deque<Integer> stack = new ArrayDeque<Integer>();
		for (int i = 0; i < picsize; i++) {
			// The > 0 test stops a high of 0 or less from marking background pixels. A pixel is
			// marked before it is pushed, so each is pushed at most once.
			if (!edges[i] && suppressed[i] > 0 && suppressed[i] >= high) {
				edges[i] = true;
				stack.push(i);
				while (!stack.isEmpty()) {
					int p = stack.pop();
					int px = p % width;
					int py = p / width;
					for (int dy = -1; dy <= 1; dy++) {
						for (int dx = -1; dx <= 1; dx++) {
							int nx = px + dx;
							int ny = py + dy;
							if (nx < 0 || ny < 0 || nx >= width || ny >= height) {
								continue;
							}
							int n = ny * width + nx;
							if (!edges[n] && suppressed[n] > 0 && suppressed[n] >= low) {
								edges[n] = true;
								stack.push(n);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the edges as white on opaque black into the output data.
	 */
	public void thresholdEdges() {
		for (int i = 0; i < picsize; i++) {
			// Needs performHysteresis to have run on the same image.
			data[i] = edges[i] ? 0xFFFFFFFF : 0xFF000000;
		}
	}

	private static int clamp(int index, int size) {
		return index < 0 ? 0 : (index >= size ? size - 1 : index);
	}

	public int[] getData() {
		return data;
	}

	/**
	 * Gradient magnitude before thinning, not normalised.
	 */
	public float[] getGradientMagnitude() {
		return gradientMagnitude;
	}

	public int getGradientMagnitudeMax() {
		// Rounded up: 12.3 gives 13.
		return (int) Math.ceil(gradientMagnitudeMax);
	}

	public float[] getGaussianKernel() {
		return gaussianKernel;
	}

	public void setGaussianKernelRadius(float gaussianKernelRadius) {
		this.gaussianKernelRadius = gaussianKernelRadius;
	}

	public void setGaussianKernelWidth(int gaussianKernelWidth) {
		this.gaussianKernelWidth = gaussianKernelWidth;
	}
}
