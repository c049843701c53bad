/*
 * Finds the convex hull of the image's pixels with QuickHull and overlays it on the active frame
 * as an edge component. The pixels are handed back as given. filterProcess stores the pixels and
 * size, then calls process only on its first call, so repeated filtering adds a single overlay.
 * process records the overlay it adds in features, which removingFilter later passes to
 * DeleteFeaturesUC to take it off the active frame.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.morphologic.QuickHull;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddEdgeUC;
import com.telnorix.manager.commands.DeleteFeaturesUC;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Quick Hull algorithm implementation.
 *
 */
public class QuickHullOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass()); // Don't serialize this
    private static final long serialVersionUID = 1L;
    //Attributes
    private int width;
    private int height;
    private int[] pixels;
    /**
     * Cleared after the first process call even when that call returned early on interruption, so
     * no later filterProcess call retries.
     */
    private boolean isFirtAttempt = true;
    private List<AbstractWComponent> features = new ArrayList<>();

    @Override
    public int[] filterProcess(int[] originalPixels, int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = originalPixels;

        if (isFirtAttempt) {
            process();
            isFirtAttempt = false;
        }

        return pixels;
    }

    public void process() {
        QuickHull quickHull = new QuickHull();
        
        quickHull.process(pixels, width, height);
        
        // check if the thread was interrupted
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        
        // The frame is cast to both InternalFrame and LayeredInternalFrame below, so any other
        // frame type throws ClassCastException.
        ImageFrame iif = OperationManager.getInstance().getActiveFrame();        
        // draw edges component
        EdgeComponent edges = new EdgeComponent(width, height, quickHull.getConvexHull(), true, true);
        
        // add edge component to the internal frame
        OperationManager.getInstance().executeCommand((InternalFrame) iif, new AddEdgeUC((LayeredInternalFrame) iif, edges));
        // Kept so removingFilter can delete this same component.
        features.add(edges);
    }
    
    @Override
    public void removingFilter() {
        OperationManager.getInstance().executeCommandOnActiveFrame(new DeleteFeaturesUC((LayeredInternalFrame) OperationManager.getInstance().getActiveFrame(), features));
    }
}
