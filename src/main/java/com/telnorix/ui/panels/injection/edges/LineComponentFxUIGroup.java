/*
 * Adds the line's two end points, A and B, formatted to at most two decimals, in the third grid
 * column, after the superclass has built the edge summary.
 */
package com.telnorix.ui.panels.injection.edges;

import com.telnorix.ui.components.edges.LineComponent;

import javafx.scene.control.Label;

import org.apache.log4j.Logger;

public class LineComponentFxUIGroup extends EdgeFxUIGroup<LineComponent> {
    private Logger logger = Logger.getLogger(this.getClass());


    public LineComponentFxUIGroup(LineComponent component) {
        super(component);
        gridpane.add(new Label("A: "+decimalFormat.format(component.getX1())+","+decimalFormat.format(component.getY1())), 2,0);
        gridpane.add(new Label("B: "+ decimalFormat.format(component.getX2())+","+decimalFormat.format(component.getY2())), 2,1);

    }
}
