/*
 * Static helpers that combine several selected edge components into one new shape and hand it to
 * the active frame as an AddEdgeUC command run through OperationManager. mergeEdges chains
 * components by visiting their endpoints clockwise around a circle fitted to those endpoints.
 * connectEdges chains components by jumping to the nearest remaining endpoint. Both use
 * getComponentThatContainsPoint, isFirstPoint and addPoints to find each endpoint's owner and
 * append its points forward or backward, so the chain stays continuous. mergeCollinearEdges joins
 * LineComponents, the two fit methods replace all edge points with one fitted circle or line, and
 * mergeCollinearEdges and connectEdges remove entries from the list passed in.
 */
package com.telnorix.ui.components.utils;

import com.telnorix.imaging.math.CircleFitting;
import com.telnorix.imaging.math.LineFitting;
import com.telnorix.imaging.tools.comparators.PointClockwiseComparator;
import com.telnorix.imaging.tools.comparators.PointPivotDistanceComparator;
import com.telnorix.imaging.utils.Geometry;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddEdgeUC;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.edges.CircleComponent;
import com.telnorix.ui.components.edges.EdgeComponent;
import com.telnorix.ui.components.edges.LineComponent;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class EdgeComponentUtils
{
    private static Logger logger = Logger.getLogger(EdgeComponentUtils.class);
    /**
     * Builds one edge by visiting components in clockwise order of their endpoints, then adds two
     * edges to the frame: one made of the sorted endpoints and one of all joined points. Any
     * exception, such as from an empty list or a null owner component, is only logged by its
     * message, so nothing, or only the endpoints edge, may be added.
     */
    public static void mergeEdges(List<EdgeComponent> componentList)
    {
        try
        {            
            logger.debug("Number of components :: " + componentList.size());
            List<Point> endPointsList = new ArrayList<>();
            for(EdgeComponent edgeComponent : componentList)
            {
                endPointsList.add(edgeComponent.getShapeFirstPoint());
                endPointsList.add(edgeComponent.getShapeLastPoint());
            }

            CircleFitting outerCircleFitter = new CircleFitting();
            // The circle is fitted to the endpoints only, not to the edge points; its center
            // serves as the pivot for the clockwise sort.
            outerCircleFitter.initialize(endPointsList.toArray(new Point[endPointsList.size()]), 1);
            outerCircleFitter.minimize(25, 0.1d, 0.000000000001d);
            
            Point2D.Double center = outerCircleFitter.getCenter();
            double radius = outerCircleFitter.getRadius(); 
            
            logger.debug("Center :: " + center);
            logger.debug("Radius :: " + radius);

            // The center is truncated to int, so a center of (12.7, 3.9) becomes the pivot (12,
            // 3).
            PointClockwiseComparator comparator = new PointClockwiseComparator(new Point((int)center.x, (int) center.y));
            Collections.sort(endPointsList, comparator);

            logger.debug("Number of endpoints :: " + endPointsList.size());
            int index = 0;
            for (Point point : endPointsList)
            {
                logger.debug("Point ("+index+")" + point);
                index++;
            }
            
            List<Point> allPointsList = new ArrayList<>();
            // The walk starts at the first endpoint in clockwise order; if that point is its
            // component's last point, the component's points are appended reversed.
            Point point = endPointsList.get(0);
            EdgeComponent currentComponent = getComponentThatContainsPoint(componentList, point);
            boolean isStartPoint = isFirstPoint(currentComponent, point);
            addPoints(allPointsList, currentComponent.getEdgePoints(), !isStartPoint);
            logger.debug(point);
            // Only every second sorted endpoint is matched, starting at index 2 and stopping
            // before the final index: with 3 components there are 6 endpoints and indices 0, 2 and
            // 4 are used, one per component when each component's two ends sit next to each other
            // in the sorted order.
            for(int i = 2; i < endPointsList.size() - 1; i+=2)
            {
                point = endPointsList.get(i);
                EdgeComponent nextComponent = getComponentThatContainsPoint(componentList, point);
                boolean nextIsStartPoint = isFirstPoint(nextComponent, point);
                logger.debug(point);
                logger.debug("isStartPoint :: " + isStartPoint);
                logger.debug("nextIsStartPoint :: " + nextIsStartPoint);
                // A component is reversed when its matched end, the one met first in the clockwise
                // order, is its last point.
                addPoints(allPointsList, nextComponent.getEdgePoints(), !nextIsStartPoint);
            }

            EdgeComponent endpoints = new EdgeComponent(componentList.get(0).getImageWidth(), componentList.get(0).getImageHeight(), endPointsList, false, true);
            OperationManager.getInstance().executeCommandOnActiveFrame(new AddEdgeUC(endpoints));

            EdgeComponent mergedEdge = new EdgeComponent(componentList.get(0).getImageWidth(), componentList.get(0).getImageHeight(), allPointsList, false, true);
            OperationManager.getInstance().executeCommandOnActiveFrame(new AddEdgeUC(mergedEdge));
            
            logger.debug("New edge created - #of points :: " + allPointsList.size());
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
        }
    }
    /**
     * Greedy pass: the first remaining line becomes the base and absorbs every later line that
     * isCollinear accepts with the arguments 10 and 10. Only bases that absorbed at least one line
     * are kept, colored yellow, and all of them go into a single AddEdgeUC.
     */
    public static void mergeCollinearEdges(List<EdgeComponent> componentList)
    {
        logger.debug("Merging collinear lines :: " + componentList.size());
        //Only line components can be merged
        Iterator<EdgeComponent> it = componentList.iterator();
        // Non-line components are removed from the caller's list itself, not from a copy.
        while(it.hasNext())
        {
            EdgeComponent edgeComponent = it.next();
            if(!(edgeComponent instanceof LineComponent))
            {
                it.remove();
            }
        }
    
        // With zero or one line left there is nothing to pair, so no command runs.
        if(componentList.size() <= 1)
        {
            return;
        }
        
        List<AbstractWComponent> mergedLines = new ArrayList<>();
        do
        {
            // Each pass removes the base and its merged partners, so the list shrinks on every
            // pass and the caller gets it back empty.
            LineComponent base = (LineComponent) componentList.remove(0);
            int merged = 0;
            Iterator<EdgeComponent> it1 = componentList.iterator();
            while(it1.hasNext())
            {
                LineComponent edgeComponent = (LineComponent) it1.next();
                if(base.isCollinear(edgeComponent,10,10))
                {
                    // mergeWith returns the new base, so lines checked later in this pass are
                    // tested against the extended line, while a line rejected earlier in the pass
                    // is not retried until a later pass.
                    base = base.mergeWith(edgeComponent);
                    merged++;
                    it1.remove();
                }
            }
            if(merged > 0)
            {
                base.setColor(Color.YELLOW);
                logger.debug("Length :: " + merged);
                mergedLines.add(base);
            }
        }while ( !componentList.isEmpty());        
        if(!mergedLines.isEmpty())
        {
            logger.debug("Merged :: " + mergedLines.size());
            OperationManager.getInstance().executeCommandOnActiveFrame(new AddEdgeUC(mergedLines));
        }
        else
        {
            logger.debug("Nothing merged"); 
        }
    }
    /**
     * Chains components into one yellow edge by repeatedly moving from the chain's open end to the
     * nearest remaining endpoint. The list must be non-empty; unlike mergeEdges nothing is caught,
     * and every component is removed from the caller's list.
     */
    public static void connectEdges(List<EdgeComponent> componentList)
    {
        int numberOfComponents = componentList.size();
        int width = componentList.get(0).getImageWidth();
        int height = componentList.get(0).getImageHeight();
        
        List<Point> endPointsList = new ArrayList<>();
        for(EdgeComponent edgeComponent : componentList)
        {
            endPointsList.add(edgeComponent.getShapeFirstPoint());
            endPointsList.add(edgeComponent.getShapeLastPoint());
        }
        
        // The endpoint that comes first in distance order from (0,0) picks the starting component,
        // and b is that component's other end.
        Collections.sort(endPointsList, new PointPivotDistanceComparator(new Point(0,0)));
        Point a = endPointsList.get(0);
        EdgeComponent firstComponent  = getComponentThatContainsPoint(componentList, a);
        
        boolean startPoint = isFirstPoint(firstComponent,a);
        Point b;
        if(startPoint)
            b = firstComponent.getShapeLastPoint();
        else
            b = firstComponent.getShapeFirstPoint();
        
        // remove(Object) drops one equal Point each, so a and b are no longer candidates when the
        // nearest endpoint is chosen.
        endPointsList.remove(a);
        endPointsList.remove(b);
        
        Collections.sort(endPointsList, new PointPivotDistanceComparator(a));
        Point closestToA = endPointsList.get(0);
        double minDistanceToA = Geometry.getEuclideanDistance(closestToA, a);
        
        Collections.sort(endPointsList, new PointPivotDistanceComparator(b));
        Point closestToB = endPointsList.get(0);
        double minDistanceToB = Geometry.getEuclideanDistance(closestToB, b);
        
        boolean flipStart;
        Point endPoint;
        // The end whose nearest other endpoint is farther becomes the chain's start, and the other
        // end stays open. For example, with L1 (0,0)-(10,0) and L2 (12,0)-(20,0): a=(0,0) and
        // b=(10,0); the nearest endpoint is 12 away from a and 2 away from b, so endPoint=b and
        // flipStart=false, L1 is added forward, and the loop then attaches L2 at (12,0).
        if(minDistanceToB < minDistanceToA)
        {
            flipStart = !startPoint;
            endPoint = b;
        }
        else
        {
            flipStart = startPoint;
            endPoint = a;
        }
        List<Point> allPointsList = new ArrayList<>();
        addPoints(allPointsList, firstComponent.getEdgePoints(), flipStart);
        componentList.remove(firstComponent);

        // With one component the list is already empty here, so the do-while, which would
        // otherwise run once before its test, is skipped.
        if(numberOfComponents > 1)
        {
            do
            {
                // The endpoint nearest the open end picks the next component; that component's
                // opposite end becomes the new open end, and both of its endpoints leave the
                // candidate list.
                Collections.sort(endPointsList, new PointPivotDistanceComparator(endPoint));
                Point closestToEndPoint = endPointsList.get(0);
                EdgeComponent closestComponent =  getComponentThatContainsPoint(componentList, closestToEndPoint);
                boolean isClosestStartPoint = isFirstPoint(closestComponent, closestToEndPoint);
                if(isClosestStartPoint)
                {
                    endPoint = closestComponent.getShapeLastPoint();
                }
                else
                {
                    endPoint = closestComponent.getShapeFirstPoint();
                }            
                endPointsList.remove(closestComponent.getShapeLastPoint());
                endPointsList.remove(closestComponent.getShapeFirstPoint());

                //We need to make sure we are attaching the NEW end point to the
                //previous end point going in the right direction
                addPoints(allPointsList, closestComponent.getEdgePoints(), !isClosestStartPoint);
                componentList.remove(closestComponent);
            }while (!componentList.isEmpty());
        }
        EdgeComponent mergedEdge = new EdgeComponent(width, height, allPointsList, false, false);
        mergedEdge.setColor(Color.YELLOW);
        OperationManager.getInstance().executeCommandOnActiveFrame(new AddEdgeUC(mergedEdge));
    }

    /**
     * Fits one circle to every edge point of all components and adds it as a yellow
     * CircleComponent sized to the first component's image; failures such as an empty list are
     * only logged.
     */
    public static void fitCircleToEdges(List<EdgeComponent> componentList)
    {
        try
        {
            List<Point> allPointsList = new ArrayList<>();
            for(EdgeComponent edgeComponent : componentList)
            {
                allPointsList.addAll(edgeComponent.getEdgePoints());
            }

            CircleFitting outerCircleFitter = new CircleFitting();
            outerCircleFitter.initialize(allPointsList.toArray(new Point[allPointsList.size()]), 5);
            outerCircleFitter.minimize(25, 0.1d, 0.000000000001d);
            
            Point2D.Double center = outerCircleFitter.getCenter();
            double radius = outerCircleFitter.getRadius(); 
            
            logger.debug("Center :: " + center);
            logger.debug("Radius :: " + radius);
            
            CircleComponent circle = new CircleComponent(componentList.get(0).getImageWidth(), componentList.get(0).getImageHeight(), center.x, center.y, radius);
            circle.setColor(Color.YELLOW);
            OperationManager.getInstance().executeCommandOnActiveFrame(new AddEdgeUC(circle));
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
        }
    }
    /**
     * Fits a line to all edge points and adds a yellow LineComponent built from the returned
     * array; no exception is caught here.
     */
    public static void fitLineToEdges(List<EdgeComponent> componentList)
    {
        List<Point> allPointsList = new ArrayList<>();
        for(EdgeComponent edgeComponent : componentList)
        {
            allPointsList.addAll(edgeComponent.getEdgePoints());
        }

        double[] fittedLine = LineFitting.fitLine(allPointsList);
        LineComponent line = new LineComponent(componentList.get(0).getImageWidth(), componentList.get(0).getImageHeight(), fittedLine);
        line.setColor(Color.YELLOW);
        OperationManager.getInstance().executeCommandOnActiveFrame(new AddEdgeUC(line));
    }
    
    /**
     * Returns the first component that starts or ends at the point, or null when none does.
     * Because of the break, shared endpoints resolve to the earliest component.
     */
    private static EdgeComponent getComponentThatContainsPoint(List<EdgeComponent> componentList, Point point)
    {
        EdgeComponent currentComponent = null;
        for(EdgeComponent component : componentList)
        {
            if(component.getShapeFirstPoint().equals(point) || component.getShapeLastPoint().equals(point))
            {
                currentComponent = component;
                break;
            }
        }
        return currentComponent;
    }
    /**
     * True only for the component's first point; its last point or any other point gives false,
     * and a null component throws NullPointerException, which mergeEdges catches and connectEdges
     * does not.
     */
    private static boolean isFirstPoint(EdgeComponent component,  Point point)
    {
        if(component.getShapeFirstPoint().equals(point))
        {
            return true;
        }
        return false;
    }
    /**
     * Appends pointsToAdd to pointsList, back to front when reversed; points shared at a junction
     * are not removed as duplicates.
     */
    private static void addPoints(List<Point> pointsList, List<Point> pointsToAdd, boolean reversed)
    {
        logger.debug("Adding points - reversed :: " +reversed + " size :: " + pointsToAdd.size()) ;
        if(reversed)
        {
            for(int j = pointsToAdd.size()-1; j >= 0; j--)
            {
                pointsList.add(pointsToAdd.get(j));
            }    
        }
        else
        {
            pointsList.addAll(pointsToAdd);
        }
        
    }
}
