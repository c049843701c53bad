/*
 * Circle measurement built from a center and radius rather than from edge points. The constructor
 * stores the geometry and builds the inherited shape from the circle's bounding square. The
 * overrides then derive length, area and the single data row from the radius.
 */
package com.telnorix.ui.components.edges;

import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.panels.injection.edges.CircleComponentFxUIGroup;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import org.apache.log4j.Logger;

public class CircleComponent  extends EdgeComponent{

	private Logger logger = Logger.getLogger(this.getClass());
	private transient CircleComponentFxUIGroup uiGroup=null;
    
    // circle geometry
    protected double centerX;
    protected double centerY;
    protected double radius;
    //
    protected static String[] dataLabels = {"Cx","Cy","R","A"};
    
   
    
    public CircleComponent(int width, int height, double x, double y, double radius) {
        super(width, height, true);
        this.centerX =x;
        this.centerY =y;
        this.radius = radius;
        // The box starts at the center minus the radius and spans the diameter; center (50,40)
        // with radius 10 gives the square at (40,30) with side 20.
        super.shape = new GeneralPath( new Ellipse2D.Float( (float)(x-radius), (float)(y-radius), (float)(radius*2), (float)(radius*2) ) );
    }

  
    
    @Override
    public double getEdgeLengthInPixels() {
        
        return 2*Math.PI*radius;
    }
    
    @Override
    public double getShapeArea(){
        return Math.PI * radius * radius;
    }

    @Override
    public InjectableFxUIGroup getFxUIGroup() {
        if (uiGroup == null) {
            uiGroup = new CircleComponentFxUIGroup(this);
        }
        return uiGroup;
    }

   @Override
    public double[][] getCollectedData() {
       // A single row aligned with dataLabels; radius 10 gives area about 314.16.
       return new double[][] {{centerX, centerY, radius, Math.PI * radius * radius}};
    }

    @Override
    public String[] getDataLabels() {
       return dataLabels;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getRadius() {
        return radius;
    }
    
    
    
}
