package com.telnorix.imaging.utils;

public enum BoundaryRule {
	/**
	 * Pixels outside the image are treated as zero.
	 */
	PADWITHZEROS,
	/** Uses the value of the closest pixel on the border. */
	REPLICATE,
	/** Centers the reference pixel on the boundary. */
	REFLECT,
	/** Pretends there are a infinite repetitions of the image. */
	WRAP
}
