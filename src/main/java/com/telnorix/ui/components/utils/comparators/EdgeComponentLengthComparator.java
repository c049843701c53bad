/*
 * Orders components by getEdgeLengthInPixels, with the shorter component first.
 */
package com.telnorix.ui.components.utils.comparators;

import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.util.Comparator;

public class EdgeComponentLengthComparator implements Comparator<AbstractWComponent>
{
    public EdgeComponentLengthComparator()
    {
        //Sort from smallest to largest
    }

    @Override
    public int compare(AbstractWComponent o1, AbstractWComponent o2)
    {
        // If either argument is not an EdgeComponent, the pair counts as equal and 0 is returned
        // without reading any length.
        if(!(o1 instanceof EdgeComponent && o2 instanceof EdgeComponent)) return 0;
        double length1 = ((EdgeComponent) o1).getEdgeLengthInPixels();
        double length2 = ((EdgeComponent) o2).getEdgeLengthInPixels();

        if(length1 < length2) 
            return -1;
        else if(length1 > length2) 
            return 1;
        else
            return 0;
    }
}
