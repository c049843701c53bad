package com.telnorix.imaging.edgedetectors;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class EdgeUtils {
	private Logger logger = Logger.getLogger(EdgeUtils.class);

	/**
	 * Merge two segments of edges: the opposite segment in reverse order,
	 * followed by the first segment.
	 * 
	 * @param firstFollowed
	 * @param oppositeFollowed
	 */
	public static List<Point> mergeEdgesPoints(List<Point> firstFollowed, List<Point> oppositeFollowed) {

		// Null lists throw; an empty list leaves only the other one. With opposite [c, d] and
		// first [a, b] the result is [d, c, a, b].
		List<Point> newPointList = new ArrayList<Point>();

		// Add one segment inverted to the other
		for (int i = oppositeFollowed.size() - 1; i >= 0; i--) {
			newPointList.add(oppositeFollowed.get(i));
		}

		// Concatenate first segment to the opposite inverted segment
		newPointList.addAll(firstFollowed);

		return newPointList;
	}

}
