/*
 * Static numeric helpers that share no state beyond a logger. They cover statistics and means over
 * any numeric primitive array read through java.lang.reflect.Array, moving averages, an outlier
 * band filter, forward and second differences along lists or image rows and columns, min and max
 * searches, and the normalized Gaussian kernel that the blur filters convolve with. Methods taking
 * Object reject non-arrays with IllegalArgumentException, and Array.getDouble also throws for
 * element types that do not widen to double.
 */
package com.telnorix.imaging.math;

import com.telnorix.imaging.utils.CoordinateTransform;

import java.awt.Point;
import java.lang.reflect.Array;

import org.apache.log4j.Logger;

public class MathTools {
	private static Logger logger = Logger.getLogger(MathTools.class);

	/**
	 * Two-pass population deviation: the mean is found first, then the squared distances are
	 * summed and divided by n, not n - 1. Fewer than two values log a message and return NaN.
	 */
	public static double sdFast(Object data) {
		if (!data.getClass().isArray())
			throw new IllegalArgumentException("data is not an array");
		double mean = 0;
		int n = Array.getLength(data);
		if (n < 2) {
			logger.debug("LESS DATA THEN NEEDED");
			return Double.NaN;
		}
		for (int i = 0; i < n; i++)
			mean += Array.getDouble(data, i);
		mean /= n;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			double v = Array.getDouble(data, i) - mean;
			sum += v * v;
		}
		return Math.sqrt(sum / n);
	}

	/**
	 * Sample standard deviation computed with a running mean.
	 */
	public static double sdKnuth(Object data) {
		if (!data.getClass().isArray())
			throw new IllegalArgumentException("data is not an array");
		int n = Array.getLength(data);
		if (n < 2) {
			return Double.NaN;
		}
		double avg = Array.getDouble(data, 0);
		double sum = 0;

		// Each step folds value i into the running mean and adds the product of its distances from
		// the old and new means. E.g. for {2, 4}: avg 2, newavg 3, sum (4-2)*(4-3) = 2, result
		// sqrt(2/1) ≈ 1.414.
		for (int i = 1; i < n; i++) {
			double newavg = avg + (Array.getDouble(data, i) - avg) / (i + 1);
			sum += (Array.getDouble(data, i) - avg) * (Array.getDouble(data, i) - newavg);
			avg = newavg;
		}
		return Math.sqrt(sum / (n - 1));
	}

	/**
	 * Bytes are masked to unsigned, so byte -1 adds 255; the int total holds arrays of up to about
	 * 8.4 million bytes without overflow.
	 */
	public static int sum(byte[] data) {
		int sum = 0;

		for (int i = 0; i < data.length; i++) {
			sum += (data[i]) & 0xFF;
		}

		return sum;
	}

	public static double average(Object data) {
		if (!data.getClass().isArray()) {
			throw new IllegalArgumentException("data is not an array");
		}
		double average = 0;

		for (int i = 0; i < Array.getLength(data); i++) {
			average += Array.getDouble(data, i);
		}
		// An empty array divides 0 by 0 and returns NaN.
		average /= Array.getLength(data);

		return average;
	}

	/*
	 * GEOMETRIC, HARMONIC, WEIGHTED MEANS
	 */
	public static double geometricMean(Object data) {
		if (!data.getClass().isArray()) {
			throw new IllegalArgumentException("data is not an array");
		}
		if (Array.getLength(data) == 0) {
			return Double.NaN;
		}
		double sum = 0;
		for (int i = 0; i < Array.getLength(data); i++) {
			// Summing logs avoids overflowing a running product; a zero element gives log 0 =
			// -infinity and a result of 0, and a negative element gives NaN.
			sum += Math.log(Array.getDouble(data, i));
		}
		return Math.exp(sum / Array.getLength(data));
	}

	public static double harmonicMean(Object data) {
		if (!data.getClass().isArray()) {
			throw new IllegalArgumentException("data is not an array");
		}

		double sum = 0;
		for (int i = 0; i < Array.getLength(data); i++) {
			// A zero element makes this term infinite and the mean 0; an empty array yields NaN.
			sum += 1 / Array.getDouble(data, i);
		}
		return 1 / (sum / Array.getLength(data));
	}

	public static double weightedMean(Object data) {
		if (!data.getClass().isArray()) {
			throw new IllegalArgumentException("data is not an array");
		}

		double average = 0;
		double weight = 0;
		// Weights are Gaussian around index n/2; e.g. n = 4 gives weights e^-4, e^-1, 1, e^-1, so
		// index 2 dominates. An empty array ends in 0 / 0, which is NaN.
		double shift = Array.getLength(data) / 2d;
		for (int i = 0; i < Array.getLength(data); i++) {
			// Weights fall with distance from the middle, so the middle values dominate.
			double currentWeight = Math.exp(-(i - shift) * (i - shift));
			average += Array.getDouble(data, i) * currentWeight;
			weight += currentWeight;
		}
		average /= weight;
		return average;
	}

	// MOVING AVERAGE
	/**
	 * * Returns a smoothed array (moving average)
	 * 
	 * @param data
	 *            the data to be analyze
	 * @param windowSize
	 *            the window size
	 * 
	 */
	public static double[] simpleMovingAverage(double[] data, int windowSize) {

		double[] smoothedData = new double[data.length];
		double[] window = new double[windowSize];

		double sum = 0;

		// Requires windowSize <= data.length; the first windowSize outputs are raw copies of the
		// input.
		for (int i = 0; i < windowSize; i++) {
			smoothedData[i] = data[i];
		}

		// window is a circular buffer indexed by i % windowSize, and sum tracks its contents.
		// Starting at 1 leaves data[0] out, and from i = windowSize on every slot holds one of
		// data[i - windowSize + 1 .. i]; e.g. windowSize 3 at i = 3 averages data[1..3].
		for (int i = 1; i < data.length; i++) {
			sum -= window[i % windowSize];
			window[i % windowSize] = data[i];
			sum += window[i % windowSize];

			if (i >= windowSize) {
				smoothedData[i] = sum / windowSize;
			}
		}

		return smoothedData;
	}

	public static double[] movingAverage(double[] data, int windowSize) {

		// Entry i averages data[i .. i + windowSize - 1]; a windowSize larger than data.length
		// gives a negative array size and throws.
		double[] smoothedData = new double[data.length - windowSize];
		double sum = 0;

		for (int i = 0; i < smoothedData.length; i++) {

			for (int j = 0; j < windowSize; j++) {
				sum += data[i + j];
			}

			smoothedData[i] = sum / windowSize;
			sum = 0;
		}

		return smoothedData;
	}

	public static byte[] movingAverage(byte[] data, int windowSize) {

		// The output keeps the input length, but only the first data.length - windowSize entries
		// are averaged and the tail stays 0. Bytes are read unsigned, and the truncated average
		// fits 0..255 before the cast.
		byte[] smoothedData = new byte[data.length];
		int sum = 0;

		for (int i = 0; i < (data.length - windowSize); i++) {

			for (int j = 0; j < windowSize; j++) {
				sum += ((data[i + j]) & 0xFF);
			}

			smoothedData[i] = (byte) (sum / windowSize);
			sum = 0;
		}

		return smoothedData;
	}

	public static int[] movingAverage(int[] data, int windowSize, int startAt) {

		// windowSize 0 passes these checks, but any computed entry then divides by zero and throws
		// ArithmeticException.
		if (windowSize < 0 || startAt < 0) {
			return null;
		}
		if ((data.length < startAt) || (data.length < windowSize)) {
			return null;
		}

		// Entries before startAt stay 0; entry i from startAt on averages data[i..i+windowSize-1].
		int[] smoothedData = new int[data.length - windowSize];
		int sum = 0;

		for (int i = startAt; i < smoothedData.length; i++) {

			for (int j = 0; j < windowSize; j++) {
				sum += data[i + j];
			}

			smoothedData[i] = sum / windowSize;
			sum = 0;
		}

		return smoothedData;
	}

	public static double[] bandFilter(double[] data, int bandWidth) {

		// The input is cloned, so data itself is never changed. E.g. with mean 10 and bandWidth 3,
		// 12 is kept and 14 becomes 10.
		double[] smoothedData = data.clone();
		double average = average(data);

		for (int i = 0; i < data.length; i++) {
			// Values within bandWidth of the mean are kept; only outliers are set to the mean.
			if ((Math.abs(average - data[i])) > bandWidth) {
				smoothedData[i] = average;
			}
		}

		return smoothedData;
	}

	// FIRST ORDER DERIVATIVE
	/**
	 * Returns first order derivative
	 * 
	 * @param data data to derivate
	 */
	public static byte[] firstOrderDerivative(byte[] data) {
		byte[] derivative = new byte[data.length];
		for (int i = 0; i < data.length - 1; i++) {
			// Bytes enter the subtraction signed, not masked; e.g. 10 followed by -5 gives 15. The
			// last entry has no successor and stays 0.
			derivative[i] = (byte) (Math.abs(data[i + 1] - data[i]) & 0xFF);
		}
		return derivative;
	}

	public static int[] firstOrderDerivative(int[] data) {
		int[] derivative = new int[data.length];
		for (int i = 0; i < data.length - 1; i++) {
			// Signed forward difference; the last entry stays 0.
			derivative[i] = data[i + 1] - data[i];
		}
		return derivative;
	}

	/**
	 * Forward difference along one line of an image. Axis 0 walks x from begin to end on row
	 * samplePoint and subtracts each pixel from the next one. Axis 1 walks y down column
	 * samplePoint and subtracts each pixel from the one width entries further on. Entries are
	 * stored at i - begin, so they are filled only when begin < end with a positive
	 * derivativeSign. A step above 1 leaves the skipped entries 0, and any other axis returns all
	 * zeros.
	 */
	public static int[] firstOrderDerivative(short[] data, int width, int height, int axis, int samplePoint, int begin,
	        int end, int derivativeSign) {
		int[] derivative = new int[Math.abs(begin - end)];
		int index = 0;
		int x = 0, y = 0;
		if (axis == 0) {
			for (int i = begin; i < end; i += derivativeSign) {
				index = CoordinateTransform.convertToIndex(i, samplePoint, width);
				derivative[i - begin] = data[index + 1] - data[index];
			}
		} else if (axis == 1) {
			for (int i = begin; i < end; i += derivativeSign) {
				index = CoordinateTransform.convertToIndex(samplePoint, i, width);
				derivative[i - begin] = data[index + width] - data[index];
			}
		}

		return derivative;
	}

	/**
	 * Central second difference along the same lines as firstOrderDerivative; e.g. neighbours 3
	 * and 9 around 5 give 3 + 9 - 10 = 2. Each visited pixel needs a neighbour on both sides
	 * inside data.
	 */
	public static int[] secondOrderDerivative(short[] data, int width, int height, int axis, int samplePoint,
	        int begin, int end, int derivativeSign) {
		int[] derivative = new int[Math.abs(begin - end)];
		int index = 0;
		int x = 0, y = 0;
		if (axis == 0) {
			for (int i = begin; i < end; i += derivativeSign) {
				index = CoordinateTransform.convertToIndex(i, samplePoint, width);
				derivative[i - begin] = data[index + 1] + data[index - 1] - 2 * data[index];
			}
		} else if (axis == 1) {
			for (int i = begin; i < end; i += derivativeSign) {
				index = CoordinateTransform.convertToIndex(samplePoint, i, width);
				derivative[i - begin] = data[index + width] + data[index - width] - 2 * data[index];
			}
		}

		return derivative;
	}

	public static void addValueToEachArrayElement(int[] array, int toAdd) {

		// Changes the array in place; int addition wraps on overflow.
		for (int i = 0; i < array.length; i++) {
			array[i] += toAdd;
		}

	}

	public static void absoluteValueOfEachArrayElement(int[] array) {

		for (int i = 0; i < array.length; i++) {
			// Works in place; Integer.MIN_VALUE stays negative because its absolute value does not
			// fit in an int.
			array[i] = Math.abs(array[i]);
		}

	}

	// MAX, MIN
	public static double findMaxArrayElement(Object data) {
		if (!data.getClass().isArray()) {
			throw new IllegalArgumentException("data is not an array");
		}
		// An empty array returns -Double.MAX_VALUE, and NaN elements never pass the comparison.
		double max = -Double.MAX_VALUE;
		int n = Array.getLength(data);
		for (int i = 0; i < n; i++) {
			double value = Array.getDouble(data, i);
			if (value > max) {
				max = value;
			}
		}

		return max;
	}

	public static int findMaxArrayElement(int[] array) {
		// An empty array returns Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;

		for (int i = 0; i < array.length; i++) {
			if (array[i] > max) {
				max = array[i];
			}
		}

		return max;
	}

	public static int findMaxArrayElement(int[][] array) {
		int max = Integer.MIN_VALUE;

		for (int i = 0; i < array.length; i++) {
			// Every row is scanned only up to the first row's length, so each row must be at least
			// that long.
			for (int j = 0; j < array[0].length; j++) {
				if (array[i][j] > max) {
					max = array[i][j];
				}
			}
		}

		return max;
	}

	public static float findMaxArrayElement(float[] array) {
		float max = -Float.MAX_VALUE;

		for (int i = 0; i < array.length; i++) {
			if (array[i] > max) {
				max = array[i];
			}
		}

		return max;
	}

	public static double findMinArrayElement(Object data) {
		if (!data.getClass().isArray()) {
			throw new IllegalArgumentException("data is not an array");
		}
		// An empty array returns Double.MAX_VALUE.
		double min = Double.MAX_VALUE;
		int n = Array.getLength(data);
		for (int i = 0; i < n; i++) {
			double value = Array.getDouble(data, i);
			if (value < min) {
				min = value;
			}
		}

		return min;
	}

	public static int findMinArrayElement(int[] array) {
		// An empty array returns Integer.MAX_VALUE.
		int min = Integer.MAX_VALUE;

		for (int i = 0; i < array.length; i++) {
			if (array[i] < min) {
				min = array[i];
			}
		}

		return min;
	}

	/*
	 * Returns the point on a Bezier-like curve from (0, 0) to (255, 255),
	 * shaped by two control points, for the curve parameter t.
	 */
	private Point bezierFunction(double t, Point control1, Point control2) {
		Point p1 = new Point(0, 0);
		Point p2 = control1;
		Point p3 = control2;
		Point p4 = new Point(255, 255);

		// The first coefficient expands to (1 - t)^3 but is multiplied by zero, so only the
		// control points and the end point contribute; t = 0 gives (0, 0) and t = 1 gives (255,
		// 255). Coordinates are truncated to int.
		double x = p1.x * (Math.pow(-t, 3) + 3d * Math.pow(t, 2d) - 3d * t + 1d)
		        + 3 * p2.x * t * (Math.pow(t, 2d) - 2d * t + 1d) + 3 * p3.x * Math.pow(t, 1) * (1d - t)
		        + p4.x * Math.pow(t, 3);

		double y = p1.y * (Math.pow(-t, 3) + 3d * Math.pow(t, 2d) - 3d * t + 1d)
		        + 3 * p2.y * t * (Math.pow(t, 2d) - 2d * t + 1d) + 3 * p3.y * Math.pow(t, 1) * (1d - t)
		        + p4.y * Math.pow(t, 3);

		return new Point((int) x, (int) y);
	}

	/*
	 * This method create a normalized two dimensional Gaussian kernel
	 * of radius x radius values, stored row by row
	 */
	public static double[] createGaussianKernel(int radius, double sigma) {

		// radius is the kernel side length and must be odd. With r = radius / 2, the loops cover
		// 2r + 1 values per axis, which equals radius only when radius is odd, and an even side
		// overruns the array. E.g. 5 gives offsets -2..2 and indices 0..24.
		double[] kernel = new double[radius * radius];
		double norm = 1.5707963267948966 * sigma * sigma;
		double s = (2.0 * sigma * sigma);

		int r = radius / 2;
		double sum = 0;
		for (int i = -r; i <= r; i++) {

			for (int j = -r; j <= r; j++) {
				int index = ((i + r) * radius) + (j + r);
				// Each entry depends only on its squared distance from the middle; with sigma 1, a
				// direct neighbour gets exp(-0.5) ≈ 0.61 of the middle weight.
				kernel[index] = norm * Math.exp(-1 * ((i * i + j * j) / s));
				sum += kernel[index];
			}

		}

		// Dividing by the total makes the entries sum to 1, which also cancels the constant factor
		// norm, so a convolution keeps the overall brightness.
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}

		return kernel;

	}

	public static double max(double a, double b, double c) {
		return Math.max(a, Math.max(b, c));
	}

	public static double min(double a, double b, double c) {
		return Math.min(a, Math.min(b, c));
	}

}
