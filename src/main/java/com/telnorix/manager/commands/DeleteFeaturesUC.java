/*
 * Removes a list of feature components from a layered frame and from the operation manager's
 * features. Undo adds each one back to both places in list order, and redo removes them again. The
 * list is held by reference and not copied, so the same component objects return on undo. The
 * frameless constructor needs setFrame before execute.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;

import java.util.List;
import java.util.ListIterator;

public class DeleteFeaturesUC extends AbstractCommand<LayeredInternalFrame> {

    private static final long serialVersionUID = 1L;

    private List<AbstractWComponent> features;

    public DeleteFeaturesUC(List<AbstractWComponent> edges) {
        super("Delete edges", "com_edgefollow.png");

        this.features = edges;
    }

    public DeleteFeaturesUC(LayeredInternalFrame iif, List<AbstractWComponent> edges) {
        super(iif, "Delete edges", "com_edgefollow.png");

        this.features = edges;
    }

    @Override
    public void execute() {
        ListIterator<AbstractWComponent> iterator = features.listIterator();
        while (iterator.hasNext()) {
            AbstractWComponent comp = iterator.next();
            // For each component the frame comes first, then the manager; an empty list does
            // nothing.
            iif.removeWComponent(comp);
            OperationManager.getInstance().removeFeature(iif, comp);
        }
    }

    @Override
    public void undo() {
        ListIterator<AbstractWComponent> iterator = features.listIterator();
        while (iterator.hasNext()) {
            AbstractWComponent comp = iterator.next();
            iif.addWComponent(comp);
            OperationManager.getInstance().addFeature(iif, comp);
        }
    }

    @Override
    public void redo() {
        execute();
    }
}
