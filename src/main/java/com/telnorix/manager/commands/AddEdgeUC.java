/*
 * Adds edge components to a layered frame and registers them as features with the operation
 * manager, either one edge or a whole list in one step. Undo removes them from both places and
 * redo repeats the add. The constructors without a frame rely on setFrame being called before
 * execute. The bulkOperation flag is set only by the list constructors and decides which of the
 * two fields each method reads.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.util.List;

public class AddEdgeUC extends AbstractCommand<LayeredInternalFrame> {

    private static final long serialVersionUID = 1L;
    private EdgeComponent edgeComponent;
    private List<AbstractWComponent> edgeComponentList;
    /**
     * It is false by default, so the single-edge constructors leave edgeComponentList null and
     * never read it.
     */
    private boolean bulkOperation;

    public AddEdgeUC(EdgeComponent edgeComponent) {
        super("Edge follow", "com_edgefollow.png");

        this.edgeComponent = edgeComponent;
    }

    public AddEdgeUC(List<AbstractWComponent> edgeComponents) {
        super("Edge follow", "com_edgefollow.png");

        edgeComponentList = edgeComponents;
        bulkOperation = true;
    }

    public AddEdgeUC(LayeredInternalFrame iif, EdgeComponent edgeComponent) {
        super(iif, "Edge follow", "com_edgefollow.png");

        this.edgeComponent = edgeComponent;
    }

    public AddEdgeUC(LayeredInternalFrame iif, List<AbstractWComponent> edgeComponents) {
        super(iif, "Edge follow", "com_edgefollow.png");

        edgeComponentList = edgeComponents;
        bulkOperation = true;
    }

    @Override
    public void execute() {
        if (bulkOperation) {
            // Each component goes onto the frame first, and then the whole list is registered with
            // the manager in one addAllFeatures call.
            for (AbstractWComponent ec : edgeComponentList) {
                iif.addWComponent(ec);
            }
            OperationManager.getInstance().addAllFeatures(iif, edgeComponentList);
        } else {
            iif.addWComponent(edgeComponent);
            OperationManager.getInstance().addFeature(iif, edgeComponent);
        }
    }

    @Override
    public void undo() {
        if (bulkOperation) {
            // There is no bulk remove call, so each component is taken off the frame and out of
            // the manager in turn.
            for (AbstractWComponent ec : edgeComponentList) {
                iif.removeWComponent(ec);
                OperationManager.getInstance().removeFeature(iif, ec);
            }
        } else {
            iif.removeWComponent(edgeComponent);
            OperationManager.getInstance().removeFeature(iif, edgeComponent);
        }
    }

    @Override
    public void redo() {
        if (bulkOperation) {
            for (AbstractWComponent ec : edgeComponentList) {
                iif.addWComponent(ec);
            }
            OperationManager.getInstance().addAllFeatures(iif, edgeComponentList);
        } else {
            iif.addWComponent(edgeComponent);
            OperationManager.getInstance().addFeature(iif, edgeComponent);
        }
    }
}
