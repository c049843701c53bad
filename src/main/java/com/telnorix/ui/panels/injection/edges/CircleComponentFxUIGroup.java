/*
 * Adds the circle's centre and radius, each formatted to at most two decimals, as labels in the
 * third grid column, next to the edge summary that the superclass has already built.
 */
package com.telnorix.ui.panels.injection.edges;

import com.telnorix.ui.components.edges.CircleComponent;

import javafx.scene.control.Label;

import org.apache.log4j.Logger;

public class CircleComponentFxUIGroup extends EdgeFxUIGroup<CircleComponent> {
    private Logger logger = Logger.getLogger(this.getClass());

    public CircleComponentFxUIGroup(CircleComponent component) {
        super(component);
        gridpane.add(new Label("Center: "+decimalFormat.format(component.getCenterX())+", "+decimalFormat.format(component.getCenterY())), 2,0);
        gridpane.add(new Label("Radius: "+decimalFormat.format(component.getRadius())+" px"), 2,1);
    }
}
