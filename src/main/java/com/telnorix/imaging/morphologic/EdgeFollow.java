package com.telnorix.imaging.morphologic;

import com.telnorix.imaging.utils.Constants;
import com.telnorix.imaging.utils.CoordinateTransform;
import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.imaging.utils.Neighborhood;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class EdgeFollow {
	private static Logger logger = Logger.getLogger(EdgeFollow.class);

	/**
	 * Follows the edge of a binary image starting at the given point.
	 * 
	 * @param bif A binary image.
	 * @param point The starting point to follow.
	 * @param direction The direction to follow.
	 * @param firstNeighbor The neighbor to the point to start searching in.
	 */
	public static List<Point> followBinaryEdgesFrom(BufferedImage bif, Point point, Constants.Direction direction, Constants.Neighbor firstNeighbor) {
		List<Point> edgePoints = new ArrayList<Point>();
		
		// Get the image information
		int width = bif.getWidth();
		int height = bif.getHeight();
		// Holds one packed RGB int per pixel, row-major, so a pixel's index is y * width + x.
		int[] pixels = new int[width*height];
		GraphicsUtilities.getPixels(bif, 0, 0, width, height, pixels);

		// Offsets for a 3x3 window laid out 0..8 row by row with 4 as the centre; adding one to an
		// index moves to that neighbour. No bounds check is made, so the edge must not touch the
		// image border.
		int[] neighborMatrix = Neighborhood.getNeighborMatrix(3, 3, width);
		int[] sequence = null;
		int[] backTrace = null;
		
		// Translate the counter clock wise and clock wise translations
		switch (direction) {
			case CLOCKWISE:
				// The eight ring positions of the 3x3 window in scan order; position 4, the
				// centre, never appears.
				sequence = new int[] {0, 1, 2, 5, 8, 7, 6, 3};
				// Indexed by the sequence slot where the next pixel was found; gives the slot to
				// start the search from at that new pixel.
				backTrace = new int[] {5, 7, 7, 1, 1, 3, 3, 5};
				break;
			case COUNTERCLOCKWISE:
				sequence = new int[] {0, 3, 6, 7, 8, 5, 2, 1};
				backTrace = new int[] {5, 7, 7, 1, 1, 3, 3, 5};
				break;
		}
		
		int indexA = CoordinateTransform.convertToIndex(point.x, point.y, width);
		int currentIndex = indexA;
		// Neighbor values count clockwise from NW; the counter clockwise sequence runs the other way.
		int sequenceStart = direction == Constants.Direction.COUNTERCLOCKWISE ? (8 - firstNeighbor.getValue()) % 8 : firstNeighbor.getValue();
		int steps = 0;
		do {
			for (int j = 0; j < 8; j++) {
				int neighbour = sequence[(sequenceStart + j) % 8]; 
				int index = currentIndex + neighborMatrix[neighbour];
				
				// Only the RGB bits are tested, so a black pixel counts as background whatever its
				// alpha.
				if ((pixels[index] & 0x00FFFFFF) == 0) {
					// All eight neighbours are background: the start point is isolated, so the
					// list stays empty.
					if (j == 7) {
						return edgePoints;
					} else {
						continue;
					}
				} else {
					if (index == indexA) {
						return edgePoints;
					} else if ((steps > 2) && (CoordinateTransform.getEuclideanDistance(indexA, index, width) <= 1)) {
						return edgePoints;
					} else {
						sequenceStart = backTrace[(sequenceStart + j) % 8];
						currentIndex = index;
						Point newEdgePoint = new Point(CoordinateTransform.convertToX(index, width), CoordinateTransform.convertToY(index, width));
						// A point seen before means the trace has entered a cycle that misses the
						// start; stopping here ends it.
						if (edgePoints.contains(newEdgePoint)) {
							return edgePoints;
						} else {
							edgePoints.add(newEdgePoint);
						}
						
						break; // move on to the next pixel
					}
				}
			}
			
			steps++;
		} while (steps < 6000);
		
		return edgePoints;
	}

}
