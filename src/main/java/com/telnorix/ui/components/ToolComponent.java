package com.telnorix.ui.components;

import com.telnorix.ui.internalframes.WInternalFrame;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 
 * Base abstract class for most of the other JComponents
 * 
 */
public abstract class ToolComponent extends AbstractWComponent implements MouseListener, MouseMotionListener{

 
 private transient Logger logger = Logger.getLogger(this.getClass());
	protected transient InjectableFxUIGroup uiGroup;
	// support mehanism for anchor points
	protected List<AnchorPoint> anchorPoints = new ArrayList<AnchorPoint>();
	protected Polygon apPolygon = new Polygon();
	
	public enum BaseType{
		// per line measures
        MEASURE_INTENSITY, MEASURE_ANGLE,MEASURE_ARC,MEASURE_DISTANCE,MEASURE_RADIUS,
        	// area measurements
        MEASURE_POLYGON,MEASURE_SCALE,
        	// selection
         SELECT_RECTANGULAR,SELECT_POLYGON, SELECT_CIRCLE,SELECT_ELLIPSE, ANNOTATION, GRID;
    }
	
	/**
	 * Name of the concrete type of this component ( ie lineoindicator  ruler, line,  and so on)
	 */
	protected String type;
	
	/**
	 * unique id of this component, WCanvas obtains a unique id by invvoking WCanvas.getComponentID()
	 */
	protected int id;
	protected int numberOfPoints=0;	// number of multiple points this datapoint contains
    protected int pointsAdded=0;
    protected boolean allpointsAdded=false;

    /**
     * numberOfPoints is the number of anchor points addPoint accepts before the component counts
     * as complete; the other counters start from zero.
     */
    public ToolComponent(int width, int height, String type, int id, int numberOfPoints){
    	super(width, height);
    	this.type = type;
    	this.id = id;
    	this.numberOfPoints = numberOfPoints;
    	// hack to make 0 point components to work
    	if(this.numberOfPoints==0) allpointsAdded = true;
    }
    
	// abstract methods
    /**
	 * Silent signal to all subclasses that their size has been changed
	 */
   protected abstract void sizeUpdated();
   /**
	 * Silent signal to all subclasses that their anchor point's pixelcoordinates should be updated
	 */
   protected abstract void anchorPointsUpdated();
   /**
	 * Silent signal to all subclasses that theirt anchor points have moved and thus shapes based on anchor points potentially must be updated
	 */
   protected abstract void anchorPointMoved();
	
   /**
    * Updates anchorpoints for zoom change
    */
   protected void zoomingApplied(){   
		// Pushes the current zoom to every anchor point so their screen positions follow the zoom;
		// pixel coordinates are refreshed separately through anchorPointsUpdated.
		for (Iterator iterator = anchorPoints.iterator(); iterator.hasNext();) {
			AnchorPoint anchorPoint = (AnchorPoint) iterator.next();
			anchorPoint.setZoom(this.zoom);
		}
   }
   
   
   
   /**
	 * Rotate anchor points around the first anchor point according to given angle
	 * @param rotation
	 */
   protected void rotate(double rotation){
	   // With fewer than two points there is nothing to turn around the pivot, so the call does
	   // nothing and anchorPointMoved is not signalled.
	   if (anchorPoints.size() >= 2) {
			// The first anchor point is the pivot and stays fixed; every other point turns around
			// it by the given rotation.
			AnchorPoint pivot = anchorPoints.get(0);
			Iterator<AnchorPoint> iterator = anchorPoints.iterator();
			// skip the pivot itself
			iterator.next();
			for (; iterator.hasNext();) {
				AnchorPoint anchorPoint = iterator.next();
 				anchorPoint.rotateAroundAnchorPoint(pivot, rotation);
			}
			// Subclasses rebuild shapes that depend on anchor positions only after all points have
			// been rotated.
			anchorPointMoved();
		}
   }
   
   /**
    * append an anchor point to this feature
    * 
    * @param p = a mouse click on anchor point
    * 
    */
   public void addPoint(Point p){
	   // Clicks beyond numberOfPoints are ignored, so a complete component never takes more anchor
	   // points.
	   if(pointsAdded < numberOfPoints){
	      AnchorPoint anchorPoint = new AnchorPoint(p, zoom);
	      anchorPoint.setZoom(zoom);
	      addAnchorPoint(anchorPoint);
           // addAnchorPoint has just incremented pointsAdded, so this test sees the new count; the
           // last accepted click sets allpointsAdded.
           if(pointsAdded==numberOfPoints) allpointsAdded = true;
	   }
   }
   
   /**
    * Adds a ToolComponent.AnchorPoint to this ToolComponent
    * @param ap
    */
   protected void addAnchorPoint(AnchorPoint ap){
	   
	   // The point is appended, so its index is the list position it was stored at; indexOf finds
	   // it by equality, so an earlier equal point would give that earlier index.
	   anchorPoints.add(ap);
	   ap.setIndex(anchorPoints.indexOf(ap));
	    // This component listens to each anchor point so dragging or releasing a point reaches
	    // mouseDragged and mouseReleased below.
	    ap.addMouseMotionListener(this);
	    ap.addMouseListener(this);
	    this.add(ap);
	    // The polygon vertex is taken from the point's local location and truncated to int; it is
	    // kept in the same order as anchorPoints.
	    apPolygon.addPoint((int)ap.getLocation().getX(), (int)ap.getLocation().getY());

                // pointsAdded counts every added point, including those added directly by
                // subclasses without going through addPoint.
                pointsAdded++;
		this.repaint();
   }
   
   
 
   
   
   /**
    * Returns the distance in screen cwPanel coordinates between two anchor points of this ToolComponent
    * @param index1
    * @param index2
    * @return
    * screen distance
    */
   public int getAPDistance(int index1, int index2){
	   // Screen-space Euclidean distance, truncated toward zero; for points at (0,0) and (3,4) it
	   // returns 5, and for a distance of 4.9 it returns 4.
	   double d =Math.sqrt( Math.pow( (anchorPoints.get(index1).getLocation().getX() - anchorPoints.get(index2).getLocation().getX()),2) + 
               Math.pow( (anchorPoints.get(index1).getLocation().getY() - anchorPoints.get(index2).getLocation().getY()),2) );
	   
 	   return (int) d;
   }
   
   public double getAPDistanceDoublePrecision(int index1, int index2){
	   double d =Math.sqrt( Math.pow( (anchorPoints.get(index1).getLocation().getX() - anchorPoints.get(index2).getLocation().getX()),2) + 
               Math.pow( (anchorPoints.get(index1).getLocation().getY() - anchorPoints.get(index2).getLocation().getY()),2) );
	   
 	   return d ;
   }
   
   /**
    * Returns the distance in image pixel resolution between two anchor points of this ToolComponent
    * impl: using anchorpoint.pixelcoordinates
    * @param index1
    * @param index2
    * @return
    */
   public int getAPPixelDistance(int index1, int index2){
	   // Uses the image pixel coordinates, so the value does not depend on zoom; the result is
	   // truncated to int like getAPDistance.
	   double d =Math.sqrt( Math.pow( (anchorPoints.get(index1).getPixelCoordinateX() - anchorPoints.get(index2).getPixelCoordinateX()),2) + 
               Math.pow( (anchorPoints.get(index1).getPixelCoordinateY() - anchorPoints.get(index2).getPixelCoordinateY()),2) );
	   
 	   return (int) d;
   }
   
   /**
    * Returns the distance in image pixel resolution as subpixel resolution double value between two anchor points of this ToolComponent
    * impl: using anchorpoint.pixelcoordinates
    * @param index1
    * @param index2
    * @return
    */
   public double getAPSubPixelDistance(int index1, int index2){
	   // Same pixel-space distance without truncation, for subpixel precision.
	   double d =Math.sqrt( Math.pow( (anchorPoints.get(index1).getPixelCoordinateX() - anchorPoints.get(index2).getPixelCoordinateX()),2) + 
               Math.pow( (anchorPoints.get(index1).getPixelCoordinateY() - anchorPoints.get(index2).getPixelCoordinateY()),2) );
	   
 	   return d;
   }
   
   /**
    * Calculates the angle at the anchor point at index0 between the vectors to the anchor points
    * at index1 and index2
    * @param index0
    * @param index1
    * @param index2
    * @return
    * the angle in radians
    */
   public double getAPVectorsInBetweenAngle(int index0, int index1, int index2){
	    Point p0 = anchorPoints.get(index0).getLocation();
	    Point p1 = anchorPoints.get(index1).getLocation();
	    Point p2 = anchorPoints.get(index2).getLocation();
	    // Rounding can take the cosine of collinear vectors just past 1 or -1, where acos is NaN.
	    double angle =  Math.acos(Math.max(-1, Math.min(1, (((p1.x - p0.x) * (p2.x - p0.x)) + ((p1.y - p0.y) * (p2.y - p0.y))) / 
	    		                   (getAPDistanceDoublePrecision(index0, index1) *  getAPDistanceDoublePrecision(index0, index2)) )));
	   return angle;
   }
   
   /**
	 * The size of this Component has changed by programatic change. Updates the bound sizes of this JComponent (from ComponentListener impl)
	 */
	public void updateSize(int newWidth, int newHeight){
		// The component always covers the area from the origin to the new size; the preferred size
		// matches so layout managers keep it.
		this.setBounds( 0, 0, newWidth, newHeight);
		this.setPreferredSize(new Dimension(newWidth, newHeight));
		// forward the signal down to all other subclasses
		sizeUpdated();
	}
	
	/**
	 * Updates the anchor points pixel coordinate for new zoom change
	 */
	public void  updateAnchorPoints(double zoom){
		
                // The zoom argument is not read here; subclasses recompute pixel coordinates in
                // anchorPointsUpdated.
                anchorPointsUpdated();
	}
	
	public boolean polygonContainsPoint(int x, int y){
		// With two or fewer points the polygon has no area, so hits are tested against its
		// bounding rectangle instead; for two points this is the box spanned by the segment.
		if(pointsAdded <= 2){
			  return apPolygon.getBounds2D().contains(x, y);
		} else
		 return apPolygon.contains(x, y);
	}
	
	
	
	/**
	 * Drag of a sengle anchor point
	 * 
	 */
	public void dragAP(AnchorPoint ap, MouseEvent e){
		// The delta is measured from the screen position recorded for the anchor point to the
		// current mouse position on screen, so it stays correct even when the point's own
		// coordinates shift.
		int deltaX = e.getXOnScreen() - ap.getScreenX();
		int deltaY = e.getYOnScreen() - ap.getScreenY();
		
		int x = ap.getLocalX() + deltaX;
		int y = ap.getLocalY() + deltaY;
		// dont allow drag outside component
		final Rectangle bounds = this.getBounds();
		// Clamping keeps the point inside 0..width and 0..height of this component; for example x
		// = -7 becomes 0.
		if(x > bounds.width) x = bounds.width;
		else if (x < 0 ) x = 0;
		
		if(y > bounds.height)	y = bounds.height;
		else if (y < 0)y = 0;
		
		ap.setLocation(x,y);
		ap.updatePixelCoordinates(ap.getLocation());
		// update polygon vertices
		apPolygon = new Polygon();
		for (int i = 0; i < anchorPoints.size(); i++) {
			apPolygon.addPoint((int)anchorPoints.get(i).getLocation().getX(), (int)anchorPoints.get(i).getLocation().getY());
		}
		// The two-argument call moves the other points by the same delta when the first point is
		// dragged; it must run before the no-argument signal so subclasses see every point in its
		// final place.
		anchorPointMoved(deltaX, deltaY);
		anchorPointMoved();
	}
		
	/**
	 * Drag of multiple anchor points (dragging first anchor point drags others with same delta) 
	 * 
	 */
	protected void anchorPointMoved(int deltaX, int deltaY){
		// Group movement only happens when the first anchor point is dragged and the component is
		// complete; dragging any other point moves only that point.
		if(anchorPoints.get(0).isDragging() && allpointsAdded){
			for (int i = 1; i < anchorPoints.size(); i++) {
				// all anchor points get same delta and dragging at once
				if(!anchorPoints.get(i).isDragging()) anchorPoints.get(i).startDragging(anchorPoints.get(i).getLocationOnScreen());
				int x = anchorPoints.get(i).getLocalX() + deltaX;
				int y = anchorPoints.get(i).getLocalY() + deltaY;
				// dont allow drag outside component
				final Rectangle bounds = this.getBounds();
				if(x > bounds.width) x = bounds.width;
				else if (x < 0 ) x = 0;
				
				if(y > bounds.height)	y = bounds.height;
				else if (y < 0)y = 0;
				
				anchorPoints.get(i).setLocation(x,y);
				anchorPoints.get(i).updatePixelCoordinates(anchorPoints.get(i).getLocation());
			}
			// One "position" property event is fired after all points have moved, not one per
			// point.
			super.firePropertyChangeEvent("position", null, "allupdated");
                        
		}
	}  

	/**
	 * Dragging of this component
	 */
	public void mouseDragged(MouseEvent e){
		// The cast holds because this listener is only registered on AnchorPoint instances in
		// addAnchorPoint.
		AnchorPoint ap = (AnchorPoint)e.getSource();
		dragAP(ap, e);
		// fire equivalent canvas events
                Component c = SwingUtilities.getAncestorOfClass(WInternalFrame.class, this);
                if(c!=null) c.dispatchEvent(e);
	}
	
	public void mouseMoved(MouseEvent e){
		//fire events to parent frame
                Component c = SwingUtilities.getAncestorOfClass(WInternalFrame.class, this);
                if(c!=null) c.dispatchEvent(e);
	}
	public void mouseClicked(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	
	public void mouseReleased(MouseEvent e){
		// Every point stops dragging on release, including those pulled along by the first point.
		for (int i = 0; i < anchorPoints.size(); i++) {
			anchorPoints.get(i).stopDragging();
		}
		// Pixel coordinates are recomputed once, when the drag ends.
		anchorPointsUpdated();
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
    
	/**
	 * Getter for this ToolComponent id which is unique per WCanvas
	 * @return
	 */
	public int getId() {
		return id;
	}


	public String getType() {
		return type.toString();
	}
	
        public boolean isAllpointsAdded(){
            return allpointsAdded;
        }
        
        public int getPointsAdded(){
            return pointsAdded;
        }
        
        public int getNumberOfPoints(){
            return numberOfPoints;
        }
        
         /**
         * Screen-based coordinates
         * @param index
         * @return
         */
        public final AnchorPoint getAnchorPoint(int index){
            return anchorPoints.get(index);
            
        }
         /**
         * Image pixel coordinates
         * @param index
         * @return
         */
        public final java.awt.Point getAnchorPointPixelCoordinates(int index){
            AnchorPoint ap = anchorPoints.get(index);
            return new Point( ap.getPixelCoordinateX(), ap.getPixelCoordinateY());
            
        }
        
        /**
         * After this call anchorPoints and apPolygon are null, so any later use of the point
         * methods throws NullPointerException; call it only when the component is being discarded.
         */
        public void cleanUp() {
            logger.debug("Clean UP");
            // REMOVE LISTENERS
             for (AnchorPoint ap : anchorPoints) {
                 if(ap != null){
                     ap.removeMouseListener(this);
                     ap.removeMouseMotionListener(this);
                     // Also removes the anchor point as a mouse listener of itself.
                     ap.removeMouseListener(ap);
                     this.remove(ap);
                     ap = null;
                 }
            }
            apPolygon.reset();
            apPolygon = null;
                 // local resources
            anchorPoints.clear();
            anchorPoints = null;
                 // listeners
            removePropertyListener(this);
            uiGroup = null;
        }
                
                
                


}
