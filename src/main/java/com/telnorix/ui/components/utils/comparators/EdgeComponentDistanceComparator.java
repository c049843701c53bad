/*
 * Sorting rule for edge components built around a pivot component; compare reads the first and
 * last edge points of both arguments and maps the order of dist1 and dist2 to -1, 1 or 0.
 */
package com.telnorix.ui.components.utils.comparators;

import com.telnorix.ui.components.edges.EdgeComponent;

import java.awt.Point;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class EdgeComponentDistanceComparator implements Comparator<EdgeComponent>
{
    private Logger logger = Logger.getLogger(getClass());
    EdgeComponent pivot;
    public EdgeComponentDistanceComparator(EdgeComponent pivot)
    {
        this.pivot = pivot;
    }
    
    @Override
    public int compare(EdgeComponent o1, EdgeComponent o2)
    {
        // Both components need at least one edge point, since get on an empty list throws
        // IndexOutOfBoundsException; a one-point list gives the same point as start and end.
        Point aZero = o1.getEdgePoints().get(0);
        Point aEnd = o1.getEdgePoints().get(o1.getEdgePoints().size()-1);
        Point bZero = o2.getEdgePoints().get(0);
        Point bEnd = o2.getEdgePoints().get(o2.getEdgePoints().size()-1);
        
        
        double dist1 = 0;
        double dist2 = 0;
        
        if(dist1 < dist2)
            return -1;
        else if (dist1 > dist2)
            return 1;
        else
            return 0;               
    }
}
