package com.telnorix.imaging.tools;

import java.awt.Point;

/**
 * A pixel position with a weight (e.g. a corner response). Sorting puts the strongest first.
 */
public class WeightedPoint extends Point implements Comparable<WeightedPoint> {

	private static final long serialVersionUID = 1L;

	private float weight;

	public WeightedPoint(int x, int y, float weight) {
		super(x, y);
		this.weight = weight;
	}

	public double getDistance(WeightedPoint other) {
		// Only the positions count; the weights play no part.
		return Math.hypot(other.x - x, other.y - y);
	}

	public float getWeight() {
		return weight;
	}

	/**
	 * Higher weights come first.
	 */
	@Override
	public int compareTo(WeightedPoint other) {
		// The arguments are reversed, which gives descending order.
		return java.lang.Float.compare(other.weight, this.weight);
	}
}
