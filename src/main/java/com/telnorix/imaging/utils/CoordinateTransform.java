/*
 * Converts between a row-major pixel index and (x, y) for a given width: x = index % width, y =
 * index / width, and index = y * width + x. At width 10, index 23 is (3, 2).
 */
package com.telnorix.imaging.utils;

import java.awt.Point;

public class CoordinateTransform {
	
	public static java.awt.Point convertToPoint(int index, int imageWidth) {
		return new java.awt.Point(index % imageWidth, index / imageWidth);
	}
	
	public static int convertToX(int index, int imageWidth) {
		return (index % imageWidth);
	}
	
	public static int convertToY(int index, int imageWidth) {
		return (index / imageWidth);
	}
	
	public static int convertToIndex(int x, int y, int imageWidth) {
		return (y * imageWidth) + x;
	}
	
	public static int getEuclideanDistance(int indexA, int indexB, int imageWidth) {
		int xA = indexA % imageWidth;
		int yA = indexA / imageWidth;
		int xB = indexB % imageWidth;
		int yB = indexB / imageWidth;
		// The result is floored, so at width 10 the indices 0 and 11 (distance 1.414) give 1.
		return (int)Math.floor( Math.sqrt( Math.pow(xA - xB, 2) + Math.pow(yA - yB, 2) ) );
	}
	
}
