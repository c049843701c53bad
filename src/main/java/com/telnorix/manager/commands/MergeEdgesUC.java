package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.util.List;

/**
 * Adds ec to the frame and the manager; the edges list is stored but not read here.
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
        // ec starts null and is not assigned in this class, so execute passes null.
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
    }

}
