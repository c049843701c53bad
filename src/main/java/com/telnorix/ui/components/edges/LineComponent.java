/*
 * Straight-line measurement between points A and B. The points are kept as exact doubles and also
 * as two integer edge points in the inherited list, and the inherited shape is a Line2D. Length is
 * computed once in the constructor and reused by getEdgeLengthInPixels and getCollectedData.
 * isCollinear tests whether another line lies along this one, and mergeWith joins two lines into a
 * new line spanning their outermost endpoints.
 */
package com.telnorix.ui.components.edges;

import com.telnorix.imaging.tools.comparators.Point2DDoubleXComparator;
import com.telnorix.imaging.tools.comparators.Point2DDoubleYComparator;
import com.telnorix.imaging.utils.Geometry;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.edges.LineComponentFxUIGroup;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *	LineComponent implements per line measurements.
 * 
 */
public class LineComponent extends EdgeComponent {
	
	private Logger logger = Logger.getLogger(this.getClass());
	private transient LineComponentFxUIGroup uiGroup=null;
    
    // geometry
    protected double x1;
    protected double y1;
    protected double x2;
    protected double y2;
    protected double length;
    protected static String[] dataLabels={"Ax", "Ay", "Bx", "By", "L"};

    /**
     * Reads the first four values as x1, y1, x2, y2.
     */
    public LineComponent(int width, int height, double[] coordinates) {
        this(width, height, coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
    }
    
    /**
     * Chains to the open polygon constructor, whose edge point list starts empty and is then
     * filled with the two endpoints.
     */
    public LineComponent(int width, int height, double x1, double y1, double x2, double y2) {
        super(width, height, false);
        this.x1 =x1;
        this.y1 =y1;
        this.x2 = x2;
        this.y2 = y2;
        this.length = Geometry.getEuclideanDistance(x1, y1, x2, y2);
        // The casts truncate toward zero, so (2.7, 3.9) becomes (2, 3); the length and the drawn
        // Line2D keep the exact doubles.
        super.edgePoints.add(new Point((int)x1, (int)y1));
        super.edgePoints.add(new Point((int)x2, (int)y2));
        super.shape = new GeneralPath(new Line2D.Double(x1, y1, x2, y2));
    }
    
    /**
     * Checks if 2 line components are collinear
     * @param otherComponent
     * @return 
     */
    public boolean isCollinear(LineComponent otherComponent, double angleTolerance, double distanceTolerance){
        final Point2D.Double v1 = this.getDirectionVector();
        final Point2D.Double v2 = otherComponent.getDirectionVector();
        final double angle = Geometry.getAngleBetweenVectors(v1, v2);
        // Both tests must pass: the direction vectors must differ by less than angleTolerance, and
        // then both endpoints of the other line must lie within distanceTolerance of this line.
        if(angle < angleTolerance){
            final double d1 = this.getDistanceFromLine(otherComponent.x1, otherComponent.y1);
            final double d2 = this.getDistanceFromLine(otherComponent.x2, otherComponent.y2);
            if(d1 < distanceTolerance && d2 < distanceTolerance) return true;
        }
        return false;
    }
    
    /**
     * Merges this component with parameter carrying otherComponet. Returned component is positioned containing all 
     * of the mergee components.
     * 
     * @param otherComponent
     * @return 
     */
    public LineComponent mergeWith(LineComponent otherComponent){
        double ax = 0d, ay=0d, bx=0d, by=0d;
        List<Point2D.Double> points = new ArrayList<Point2D.Double>();
        points.add(new Point2D.Double(this.x1, y1));
        points.add(new Point2D.Double(this.x2, y2));
        points.add(new Point2D.Double(otherComponent.x1, otherComponent.y1));
        points.add(new Point2D.Double(otherComponent.x2, otherComponent.y2));
        // Only this line's x values choose the sort key: a vertical line sorts by y, since x would
        // not separate its points, and any other line sorts by x. The first and last of the four
        // sorted points become the new endpoints, so (0,0)-(5,0) merged with (3,0)-(9,0) gives
        // (0,0)-(9,0).
        if(x1 == x2){
            Collections.sort(points, new Point2DDoubleYComparator());
        } else {
            Collections.sort(points, new Point2DDoubleXComparator());
        }
        ax = points.get(0).x;
        ay = points.get(0).y;
        bx = points.get(3).x;
        by = points.get(3).y;
        return new LineComponent(super.width, super.height, ax, ay, bx, by);
    }
    
    /**
     * returns the direction vector of the line
     * @return 
     */
    public Point2D.Double getDirectionVector(){
        // B minus A, not normalized, so its length equals the line length; (1,1)-(4,5) gives (3,4)
        // with length 5.
        return new Point2D.Double(x2-x1, y2-y1);
    }
    
    public double getDistanceFromLine(double x, double y){
        return Geometry.getPointLineDistance(x, y, x1, y1, x2, y2);
    }
    
    @Override
    public double getEdgeLengthInPixels() {
       return length;
    }

    @Override
    public InjectableFxUIGroup getFxUIGroup() {
        if (uiGroup == null) {
            uiGroup = new LineComponentFxUIGroup(this);
        }
        return uiGroup;
    }
    
    @Override
    public double[][] getCollectedData() {
         // A single row aligned with dataLabels Ax, Ay, Bx, By, L.
         return new double[][] {{x1, y1, x2, y2, length}};
    }

    @Override
    public String[] getDataLabels() {
        return dataLabels;
    }
    
    
    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }
    
}
