package com.telnorix.imaging.filters;

/**
 * Lookup tables and kernels shared by the operations. The 3x3 masks are in the row-major order of
 * Neighborhood.getNeighborMatrix (top-left first).
 */
public final class FilterConstants {

	/** Maps every level to itself. */
	public static final short[] IDENTITY = createTable(0);
	/** 0 below 128, 255 from 128 on. */
	public static final short[] THRESHOLDMID = createTable(1);
	/** Maps level i to 255 - i. */
	public static final short[] INVERT = createTable(2);

	// Kirsch compass masks, from north turning clockwise in 45 degree steps
	public static final short[] KIRSCH1 = { 5, 5, 5, -3, 0, -3, -3, -3, -3 };
	/**
	 * Each mask is the previous one turned one step clockwise around the centre. Weights sum to 0
	 * (3 * 5 - 5 * 3), so flat areas give 0.
	 */
	public static final short[] KIRSCH2 = { -3, 5, 5, -3, 0, 5, -3, -3, -3 };
	public static final short[] KIRSCH3 = { -3, -3, 5, -3, 0, 5, -3, -3, 5 };
	public static final short[] KIRSCH4 = { -3, -3, -3, -3, 0, 5, -3, 5, 5 };
	public static final short[] KIRSCH5 = { -3, -3, -3, -3, 0, -3, 5, 5, 5 };
	public static final short[] KIRSCH6 = { -3, -3, -3, 5, 0, -3, 5, 5, -3 };
	public static final short[] KIRSCH7 = { 5, -3, -3, 5, 0, -3, 5, -3, -3 };
	public static final short[] KIRSCH8 = { 5, 5, -3, 5, 0, -3, -3, -3, -3 };

	/** 5x5 Gaussian (sigma about 1), summing to 1. */
	public static final float[] GAUSSIAN5BY5 = {
			1 / 273f, 4 / 273f, 7 / 273f, 4 / 273f, 1 / 273f,
			4 / 273f, 16 / 273f, 26 / 273f, 16 / 273f, 4 / 273f,
			7 / 273f, 26 / 273f, 41 / 273f, 26 / 273f, 7 / 273f,
			4 / 273f, 16 / 273f, 26 / 273f, 16 / 273f, 4 / 273f,
			1 / 273f, 4 / 273f, 7 / 273f, 4 / 273f, 1 / 273f };

	/** Sobel derivative along x (left to right). */
	public static final int[] SOBELX = { -1, 0, 1, -2, 0, 2, -1, 0, 1 };
	/** Sobel derivative along y (top to bottom). */
	public static final int[] SOBELY = { -1, -2, -1, 0, 0, 0, 1, 2, 1 };

	/**
	 * Only static tables; no instances.
	 */
	private FilterConstants() {
	}

	/**
	 * Kind 1 is the mid threshold, 2 is inversion, any other value the identity. Shorts hold 255
	 * as a positive value, where a byte would read back -1.
	 */
	private static short[] createTable(int kind) {
		short[] table = new short[256];
		for (int i = 0; i < table.length; i++) {
			switch (kind) {
			case 1:
				// Level 128 itself goes to 255.
				table[i] = (short) (i < 128 ? 0 : 255);
				break;
			case 2:
				table[i] = (short) (255 - i);
				break;
			default:
				table[i] = (short) i;
				break;
			}
		}
		return table;
	}
}
