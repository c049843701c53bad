/*
 * Supplies the look for ArcButton: a single ring-sector shape built once in the constructor and
 * held in a Group. getNode hands that Group to the control, and getSkinnable returns the control
 * passed in. dispose releases nothing because the skin registers no listeners.
 */
package com.telnorix.ui.components.fx;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Shape;

import org.apache.log4j.Logger;

public class ArcButtonSkin implements Skin<ArcButton> {

    private Logger logger = Logger.getLogger(this.getClass());

    private Group root;
    private ArcButton control;

    // Measurements constants:
    private static final float innerRadius = 59.0f;
    private static final float outerRadius = 98.0f;
    private static final int circleCenterX = 111;
    private static final int circleCenterY = 118;

    public ArcButtonSkin(ArcButton control) {
        this.root = new Group();
        this.control = control;

        drawControl();
    }

    /**
     * Both arcs share centre (111, 118), start angle 46 and length 88, so each spans 46 to 134
     * degrees; ROUND closes each arc through the centre into a pie slice.
     */
    private void drawControl() {
        Arc arcInner = new Arc();
        arcInner.setCenterX(circleCenterX);
        arcInner.setCenterY(circleCenterY);
        arcInner.setRadiusX(innerRadius);
        arcInner.setRadiusY(innerRadius);
        arcInner.setStartAngle(46.0);
        arcInner.setLength(88.0);
        arcInner.setType(ArcType.ROUND);
        
        Arc arcOuter = new Arc();
        arcOuter.setCenterX(circleCenterX);
        arcOuter.setCenterY(circleCenterY);
        arcOuter.setRadiusX(outerRadius);
        arcOuter.setRadiusY(outerRadius);
        arcOuter.setStartAngle(46.0);
        arcOuter.setLength(88.0);
        arcOuter.setType(ArcType.ROUND);
        
        // Subtracting the smaller slice from the larger leaves only the band between radius 59 and
        // 98, a ring sector 39 units thick.
        Shape arcButtonShape = Shape.subtract(arcOuter, arcInner);
        // Alpha 0 makes the band fully transparent, so the shape draws nothing visible.
        arcButtonShape.setFill(Color.color(0, 0, 0, 0.0));
        
        root.getChildren().add(arcButtonShape);
    }

    @Override
    public ArcButton getSkinnable() {
        return control;
    }

    @Override
    public Node getNode() {
        return root;
    }

    @Override
    public void dispose() {
    }
}
