/*
 * Sorting rule that orders edge components by the sign of the cross product of their last points,
 * taken relative to a fixed pivot.
 */
package com.telnorix.ui.components.utils.comparators;

import com.telnorix.ui.components.edges.EdgeComponent;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Orders components by the turn direction of their last points seen from the pivot.
 */
public class EdgeComponentClockwiseComparator implements Comparator{
    private Logger logger = Logger.getLogger(getClass());
    private Point2D.Double pivot;

    public EdgeComponentClockwiseComparator(Point2D.Double pivot) {
        this.pivot = pivot;
    }
    //Uses the cross product as the determinant
    @Override
    public int compare(Object o1, Object o2)
    {
        Point a = ((EdgeComponent) o1).getShapeLastPoint();
        Point b = ((EdgeComponent) o2).getShapeLastPoint();
        
        // The vectors point from each last point to the pivot. With pivot (0,0), a=(1,0) and
        // b=(0,1), det((-1,0),(0,-1)) = 1, so compare returns -1 and o1 sorts first. Arguments
        // that are not EdgeComponents throw ClassCastException.
        double crossProduct = det(new Point2D.Double(pivot.x - a.x, pivot.y - a.y), new Point2D.Double(pivot.x - b.x, pivot.y - b.y));
        if (crossProduct < 0) return 1;
        else if(crossProduct > 0) return -1;
        else
            return 0;
    }
    private double det(Point2D.Double u, Point2D.Double v)
    {
        return  (u.x * v.y) - (u.y * v.x);
    }
}
