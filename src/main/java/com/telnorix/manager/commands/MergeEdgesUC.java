/*
 * Builds one edge component from the points of the given edges and adds it to the frame and the
 * operation manager, leaving the source edges in place. Undo and redo take off and put back that
 * one built component.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds one edge made of the given edges' points, in their order, to the frame and the manager.
 */
public class MergeEdgesUC extends AbstractCommand<LayeredInternalFrame> {

    private static final long serialVersionUID = 1L;

    private List<EdgeComponent> edges;
    private EdgeComponent ec = null;

    public MergeEdgesUC(LayeredInternalFrame iif, List<EdgeComponent> edges) {
        super(iif, "Merge edges", "com_edgefollow.png");

        this.edges = edges;
    }

    @Override
    public void execute() {
        List<Point> points = new ArrayList<>();
        for (EdgeComponent edge : edges) {
            // Points are simply concatenated with no joining or deduplication: edges of 5 and 3
            // points give 8, and a point shared at a joint appears twice.
            points.addAll(edge.getEdgePoints());
        }
        // Each execute builds a new component and replaces ec.
        ec = new EdgeComponent(iif.getImageWidth(), iif.getImageHeight(), points);
        iif.addWComponent(ec);
        OperationManager.getInstance().addFeature(iif, ec);
    }

    @Override
    public void undo() {
        logger.debug("undo");
        iif.removeWComponent(ec);
        OperationManager.getInstance().removeFeature(iif, ec);
    }

    @Override
    public void redo() {
        iif.addWComponent(ec);
        OperationManager.getInstance().addFeature(iif, ec);
    }

}
