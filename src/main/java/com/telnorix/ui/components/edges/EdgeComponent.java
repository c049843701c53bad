package com.telnorix.ui.components.edges;

import com.sun.javafx.geom.Point2D;
import com.telnorix.imaging.tools.comparators.PointClockwiseComparator;
import com.telnorix.imaging.tools.comparators.PointXComparator;
import com.telnorix.imaging.tools.comparators.PointYComparator;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.edges.EdgeFxUIGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *	Base component for edge based geometries:
 * 		( line, rectangle, polygon, ellipse, arc,... )
 * 
 */
public class EdgeComponent extends AbstractWComponent {
	
	private transient Logger logger = Logger.getLogger(this.getClass());
	private transient EdgeFxUIGroup uiGroup=null;
   
    // shape drawing and area count
    protected List<Point> edgePoints=null;
    protected GeneralPath shape=null;
    private double shapeArea=0d;
    // image dimensions
    private final int imageWidth;
    private final int imageHeight;
    // components geometry settings
    private boolean drawCenter=false;
    private boolean drawBoundingBox = false;
    private boolean clockwiseSorted=false;
    private boolean shapeClosed=false;
    // labels of the columns returned by getCollectedData
    private static final String[] dataLabels = {"X","Y"};

    /**
     * Constructor for closed shapes
     * @param width  image width
     * @param height image height
     * @param edgePoints the points of the closed blob
     * @param sort settings to identify if the points needs to be sorted
     * @param close settings to identify if the blob needs to be closed (the first and last point get connected)
     */
    public EdgeComponent(int width, int height, List<Point> edgePoints, boolean sort, boolean close){
    	super(width, height);
        // The caller's list is stored, not copied, so sorting below reorders the caller's list
        // too.
        this.edgePoints = edgePoints;
        this.imageWidth = width;
        this.imageHeight = height;
        // Sorting has to run before createShape so the path follows the sorted order; closing
        // comes last because closeShape appends to the path already built.
        if(sort) sortPointsClockwise();
        createShape(); 
        if(close) closeShape();
        uiGroup = new EdgeFxUIGroup(this);
        // closeShape fired "closed" before the group listened, so the area is counted here.
        if(close) countArea();
    }
    
    /**
     * Constructor for open shape
     * @param width
     * @param height
     * @param edgePoints 
     */
    public EdgeComponent(int width, int height, List<Point> edgePoints){
    	super(width, height);
        this.edgePoints = edgePoints;
        this.imageWidth = width;
        this.imageHeight = height;
        createShape();
        uiGroup = new EdgeFxUIGroup(this);
    }
    
    /**
     * Constructor for polygon
     * @param width
     * @param height
     * @param closed 
     */
    public EdgeComponent(int width, int height, boolean closed){
    	// This constructor builds no shape; subclasses must set shape themselves before painting
    	// or asking for bounds.
    	super(width, height);
        this.edgePoints = new ArrayList<Point>();
        this.imageWidth = width;
        this.imageHeight = height;
        shapeClosed = closed;
    }
    

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D)g;
        // Shapes are stored in image coordinates, so scaling the graphics by zoom draws them at
        // screen size.
        g2D.scale(zoom, zoom);
        // Size and bounds are recomputed from the image size times zoom on every paint, so the
        // component follows zoom changes; for an image 200 wide at zoom 1.5 the width is 300.
        setPreferredSize(new Dimension((int)(imageWidth*zoom), (int)(imageHeight*zoom)));
        setBounds(0, 0, (int)(imageWidth * zoom), (int)(imageHeight * zoom));
        g2D.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setColor(color);
        g2D.draw(shape);
        if(drawCenter){
            g2D.setColor(Color.GREEN);
            double radius = 5d;
            // A 5-pixel dot, before scaling, centered on the center of the shape's bounding box.
            g2D.fill(new Ellipse2D.Double(shape.getBounds2D().getCenterX()-(radius/2), shape.getBounds2D().getCenterY()-(radius/2),
                radius, radius));
        }
        if(drawBoundingBox){
            g2D.setColor(Color.GREEN);
            g2D.draw(shape.getBounds2D());
        }
    }
    
    private void createShape(){
        shape = new GeneralPath();
        // Requires at least one edge point; an empty list throws IndexOutOfBoundsException.
        shape.moveTo(edgePoints.get(0).x, edgePoints.get(0).y);
        for (int i = 1; i < edgePoints.size(); i++) {
            shape.lineTo(edgePoints.get(i).x, edgePoints.get(i).y);
        }
        
    }
    
    /**
     * Edge shapes scale at paint time, so a zoom change needs no other work here.
     */
    @Override
    protected void zoomingApplied() {
    }
    
    public void closeShape(){
        // Adds a segment back to the first point, so each call appends another closing segment to
        // the path.
        shape.lineTo(edgePoints.get(0).x, edgePoints.get(0).y);
        shapeClosed = true;
        super.firePropertyChangeEvent("closed", false, true);
    }
     

    /**
     * returns number of points in the edge
     * @return 
     */
    public int numberOfEdgePoints(){
        if(edgePoints != null){
            return edgePoints.size();
        } else return 0;
    }
    
    
    /**
     * using Green theorem to calculate area of closed shape
     * @return 
     */
    public int countArea(){
        int a = 0;
        if(shapeClosed){
            // Shoelace sum over consecutive pairs, including the closing pair from the last point
            // back to the first.
            for (int i = 0; i < edgePoints.size(); i++) {
                Point next = edgePoints.get((i + 1) % edgePoints.size());
                a = a + edgePoints.get(i).x * next.y - edgePoints.get(i).y * next.x;
            }
        } 
        // The absolute value makes the area independent of direction; for
        // (0,0),(4,0),(4,3),(0,3),(0,0) the sum is 24 and the area is 12.
        shapeArea = Math.abs(a)/2.0;
        super.firePropertyChangeEvent("area", 0d, shapeArea);
        // The stored area keeps the fraction; only the returned value is truncated.
        return (int) shapeArea;
    }
    
    /**
     * method sorts the edge points in clockwise direction
     */
    public void sortPointsClockwise(){
         // Sorting by x and then by y is only used to read the extremes, giving the center of the
         // bounding box.
         Collections.sort(edgePoints, new PointXComparator());
         int xMin = edgePoints.get(0).x;
         int xMax = edgePoints.get(edgePoints.size()-1).x;
         Collections.sort(edgePoints, new PointYComparator());
         int yMin = edgePoints.get(0).y;
         int yMax = edgePoints.get(edgePoints.size()-1).y;
         // Integer division rounds the center down; for x from 1 to 4 the center x is 2.
         Point center = new Point((xMin+xMax)/2, (yMin+yMax)/2);
         // The final order is the angular order around that center given by
         // PointClockwiseComparator.
         Collections.sort(edgePoints, new PointClockwiseComparator(center));
         clockwiseSorted=true;
    }
    
    public List<Point> getEdgePoints() {
        return edgePoints;
    }
    
    /**
     * assumes points are int coordinates
     * @return 
     */
    public double getEdgeLengthInPixels(){
        double pixelLength = 0;
        if(edgePoints != null){
        // Arrays.asList on a new array gives a list of nulls with the right size, which
        // Collections.copy needs, since it requires the target to be at least as large as the
        // source.
        List<Point> pointList = new ArrayList<Point>(Arrays.asList(new Point[edgePoints.size()]));
        Collections.copy(pointList, edgePoints);
            // Sum of the distances between consecutive points; a closed shape also counts the
            // closing segment from the last point back to the first.
            for (int i = 1; i < pointList.size(); i++) {
                pixelLength += Point2D.distance(pointList.get(i).x, pointList.get(i).y, pointList.get(i-1).x, pointList.get(i-1).y);
            }
            if (shapeClosed && pointList.size() > 1) {
                pixelLength += Point2D.distance(pointList.get(0).x, pointList.get(0).y, pointList.get(pointList.size()-1).x, pointList.get(pointList.size()-1).y);
            }
        }
        return pixelLength;
    }
    
    /**
     * returns the pixel area
     * @return 
     */
    public double getShapeArea(){
        // Zero until countArea has run.
        return shapeArea;
    }
    
    /**
     * returns the shape bounds Rectangle width
     * @return 
     */
    public double getShapeBoundWidth(){
        return shape.getBounds2D().getWidth();
    }
    
    /**
     * returns the shape bounds Rectangle height
     * @return 
     */
    public double getShapeBoundHeight(){
       return  shape.getBounds2D().getHeight();
    }

    public Point getShapeFirstPoint() {
        return edgePoints.get(0);
    }

    public Point getShapeLastPoint() {
        return edgePoints.get(edgePoints.size()-1);
    }

    public boolean isDrawBoundingBox() {
        return drawBoundingBox;
    }

    public void setDrawBoundingBox(boolean drawBoundingBox) {
        this.drawBoundingBox = drawBoundingBox;
    }

    public boolean isDrawCenter() {
        return drawCenter;
    }

    public void setDrawCenter(boolean drawCenter) {
        this.drawCenter = drawCenter;
    }

    public Shape getShape() {
        return shape;
    }

    public boolean isClockwiseSorted() {
        return clockwiseSorted;
    }

    public boolean isShapeClosed() {
        return shapeClosed;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }
    
    @Override
    public double[][] getCollectedData() {
       double[][] coordinates = new double[edgePoints.size()][2];
        int current = 0;
        for (Iterator<Point> it = edgePoints.iterator(); it.hasNext();) {
            Point point = it.next();
            coordinates[current][0] = point.x;
            coordinates[current][1] = point.y;
            current++;
        }
        return coordinates;
    }

    @Override
    public String[] getDataLabels() {
        return dataLabels;
    }

    @Override
    public InjectableFxUIGroup getFxUIGroup() {
        if (uiGroup == null) {
            uiGroup = new EdgeFxUIGroup(this);
        }
        return uiGroup;
    }

    /**
     * Turns the edge points about the first point, as ToolComponent turns its anchor points, and
     * rebuilds the shape
     */
    @Override
    protected void rotate(double rotate) {
        if (edgePoints.size() >= 2) {
            Point pivot = edgePoints.get(0);
            double rad = Math.toRadians(rotate);
            for (int i = 1; i < edgePoints.size(); i++) {
                double dx = edgePoints.get(i).x - pivot.x;
                double dy = edgePoints.get(i).y - pivot.y;
                // new points: merged edges share their point objects with the edges they came from
                edgePoints.set(i, new Point((int) Math.round(pivot.x + dx * Math.cos(rad) - dy * Math.sin(rad)),
                        (int) Math.round(pivot.y + dx * Math.sin(rad) + dy * Math.cos(rad))));
            }
            createShape();
            if (shapeClosed) shape.lineTo(pivot.x, pivot.y);
        }
    }

    
}
