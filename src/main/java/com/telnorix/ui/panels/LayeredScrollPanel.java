/*
 * Swing layered pane that serves as the scrollable view of a JViewport and holds the zoom level
 * for an image of fixed pixel size. Wheel events and increaseZoom/decreaseZoom step the zoom
 * through 1/x levels below 100% and whole numbers above it. Each step resizes the pane to image
 * size times zoom, announces the change as a "zoom" property event and to ZoomBarFxPanel, then
 * moves the viewport so the pixel under the cursor stays under it. Dragging scrolls the pane to
 * keep the dragged point visible.
 */
package com.telnorix.ui.panels;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;

import javax.swing.JLayeredPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/*
 * This panel is hosted inside the JScrollPane that has functionality for image scrolling
 * and zooming.
 */
public class LayeredScrollPanel extends JLayeredPane implements Scrollable, MouseMotionListener, MouseWheelListener{
   private Logger logger = Logger.getLogger(this.getClass());
   private double zoom = 1;
   /**
    * Only meaningful while zoom is below 1, where zoom equals 1/zoomPosition.
    */
   private int zoomPosition = 2; // in relating to 1/x = zoom, actual values of x : {..., 7, 6, 5, 4, 3, 2}.
   /**
    * When false, wheel events are ignored, but the public zoom methods still work.
    */
   public boolean isActivated = true;
   private int maxUnitIncrement = 1;

   private int imageWidth;
   private int imageHeight;
   
   private JViewport viewPort;
   
   private Point newPixelPosition;

        public LayeredScrollPanel(int imageWidth, int imageHeight) {
           super();		
           this.imageWidth = imageWidth;
           this.imageHeight = imageHeight;		
           setLayout(null);
           setBounds(0, 0, imageWidth, imageHeight);	
           this.setPreferredSize(new Dimension(imageWidth, imageHeight));
           setAutoscrolls (true);
           addMouseMotionListener(this);
           addMouseWheelListener(this);		
        }

   @Override
   public Dimension getPreferredSize(){
      return super.getPreferredSize();
   }

   public double getZoomValue(){
      return zoom;
   }

   @Override
   public Dimension getPreferredScrollableViewportSize(){
      return getPreferredSize();
   }

   @Override
   public int getScrollableUnitIncrement(Rectangle visibleRect,int orientation,int direction){
      int currentPosition = 0;
      if (orientation == SwingConstants.HORIZONTAL)
         currentPosition = visibleRect.x;
      else
         currentPosition = visibleRect.y;
      if (direction < 0)
      {
         // Snaps to a multiple of maxUnitIncrement. With 10 at position 23, scrolling back moves 3
         // and scrolling forward moves 7; at position 20, scrolling back moves a full 10.
         int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
         return (newPosition == 0) ? maxUnitIncrement : newPosition;
      }
      else
         return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
   }

   @Override
   public int getScrollableBlockIncrement(Rectangle visibleRect,int orientation,int direction){
      if (orientation == SwingConstants.HORIZONTAL)
         return visibleRect.width - maxUnitIncrement;
      else
         return visibleRect.height - maxUnitIncrement;
   }

   @Override
   public boolean getScrollableTracksViewportWidth(){
      // Returning false for both width and height lets the pane grow past the viewport, so scroll
      // bars appear when zoomed in.
      return false;
   }

   @Override
   public boolean getScrollableTracksViewportHeight(){
      return false;
   }

   public void setMaxUnitIncrement(int pixels){
      maxUnitIncrement = pixels;
   }

   //mouse motion
   @Override
   public void mouseMoved(MouseEvent e){

   }

   @Override
   public void mouseDragged(MouseEvent e){
      // With autoscrolls on, drags past the edge keep firing, so the viewport keeps scrolling
      // toward the pointer.
      Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
      scrollRectToVisible(r);
   }

   //mouse wheel
   @Override
   public void mouseWheelMoved(MouseWheelEvent e){
      if (!isActivated)return;
      logger.debug("Rotation :: " + e.getWheelRotation());
      // performZooming steps one zoom level per call, so a fast wheel's several notches count as one.
      performZooming(Integer.signum(e.getWheelRotation()), e.getPoint());
   }
   
   public void increaseZoom(){
      logger.debug("increaseZoom");
      // A negative rot zooms in. With point (0,0) the computed view position is minus the cursor's
      // offset, so while the pointer is inside the viewport it clamps to the top-left corner.
      performZooming(-1, new Point(0,0));
   }
   
   public void decreaseZoom(){
      logger.debug("decreaseZoom");
      performZooming(1, new Point(0,0));
   }

   private void performZooming(int rot, Point point){
      // handle zooming
      double previousZoom = zoom;
      if (zoom == 1){
         // zoom is exactly 100%
         if (rot==1)
            zoom = 0.5;
         else
            if (rot==-1) zoom = 2d;
	 // Reset on every pass through 100%, so stepping down always starts at 1/2.
	 zoomPosition = 2; 
      }
      else
         if (zoom > 1d)
            // zoom above 100%, where values have integer values.
            zoom += -rot;
         else 
            if (zoom < 1d){
               // we are below the integer level, cases: 1/7, 1/6, 1/5, 1/4, ...
               zoomPosition += rot;               
               // For example, at 1/2 with rot 1, zoomPosition 3 gives 1/3; with rot -1,
               // zoomPosition 1 gives exactly 1.0.
               zoom = 1/(double)zoomPosition;
            }

      logger.debug("Zoom :: "+zoom);

      setPreferredSize(new Dimension((int)(imageWidth * zoom), (int)(imageHeight * zoom)));
      setBounds(0, 0, (int)(imageWidth * zoom), (int)(imageHeight * zoom));

      firePropertyChange("zoom", previousZoom, zoom);
      // update zoom editor field
      ZoomBarFxPanel.getInstance().setZoom((int)(zoom * 100d));
      
      // The parent must be a JViewport that is showing, since getLocationOnScreen needs it to be
      // on screen.
      viewPort = (JViewport)this.getParent();
      double zoomRatio = zoom/previousZoom;
      // calculate new position of the pixel under the mouse cursor
      newPixelPosition = new Point((int)(point.getX()*zoomRatio), (int)(point.getY()*zoomRatio));
      // retrieve position of the upper left corner of the viewport
      Point vpLocation = viewPort.getLocationOnScreen();
      Point mouseOnScreen = MouseInfo.getPointerInfo().getLocation();
      Point mouseOnParent = new Point(mouseOnScreen.x-vpLocation.x, mouseOnScreen.y-vpLocation.y);

      // Example: the cursor at pane point (100,50) with zoom going from 1 to 2 gives (200,100).
      // With the cursor 40,30 into the viewport, the view then starts at (160,70), which keeps the
      // same pixel under the cursor.
      newPixelPosition.x = newPixelPosition.x - (mouseOnParent.x);
      newPixelPosition.y = newPixelPosition.y - (mouseOnParent.y);
      
      if (newPixelPosition.x<0) newPixelPosition.x=0;
      if (newPixelPosition.y<0) newPixelPosition.y=0;
  
      repaint();		
      // Queued on the event thread so it runs after the current event, once the new size has been
      // set.
      EventQueue.invokeLater(new Runnable() {
         @Override
         public void run(){
            viewPort.setViewPosition(new Point(newPixelPosition.x, newPixelPosition.y));
         }
      });
   }

   public void zoomReset(){
      double oldZoom = zoom;
      // The viewport is not moved here. zoomPosition is left unchanged, and the next step below
      // 100% resets it anyway.
      zoom = 1;
      setPreferredSize(new Dimension((int)(imageWidth * zoom), (int)(imageHeight * zoom)));
      setBounds(0, 0, (int)(imageWidth * zoom), (int)(imageHeight * zoom));
      firePropertyChange("zoom", oldZoom, zoom);
      // update zoom editor field
      ZoomBarFxPanel.getInstance().setZoom((int)(zoom * 100d));
   }
   
   public void setZoom(double zoom){
      double oldZoom = this.zoom;
      this.zoom = zoom;		
      firePropertyChange("zoom", oldZoom, this.zoom);
      // update zoom editor field
      ZoomBarFxPanel.getInstance().setZoom((int)(zoom * 100d));
   }

   public Point getPointInRescaledCoordinateSystem(Point p, double sc){
      AffineTransform af = new AffineTransform();
      af.scale(sc, sc);
      Point result = new Point(-1, -1);
      // Scales p by sc about the origin: (10,20) with 2 gives (20,40), and Point stores the result
      // rounded to ints.
      return (Point)af.transform(p, result);
   }

   public JViewport getViewPort(){
      return (JViewport)this.getParent();
   }

   public void setImageSize(int width, int height){
      this.imageWidth = width;
      // Only stores the size; the pane's bounds follow it on the next zoom step or reset.
      this.imageHeight = height;
   }
}
