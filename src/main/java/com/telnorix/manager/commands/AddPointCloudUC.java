/*
 * Adds a point cloud component to a layered frame and registers it with the operation manager as a
 * feature. Undo takes it off both, and redo adds the same object again. The frameless constructor
 * needs setFrame before execute.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.PointCloudComponent;

public class AddPointCloudUC extends AbstractCommand<LayeredInternalFrame> {

    private static final long serialVersionUID = 1L;
    private PointCloudComponent component;
    
    public AddPointCloudUC(PointCloudComponent pointCloud) {
        super("Point cloud", "com_edgefollow.png");
       
        this.component = pointCloud;
    }

    public AddPointCloudUC(LayeredInternalFrame iif, PointCloudComponent pointCloud) {
        super(iif, "Point cloud", "com_edgefollow.png");
        
        this.component = pointCloud;
    }

    @Override
    public void execute() {
        iif.addWComponent(component);
        OperationManager.getInstance().addFeature(iif, component);
    }

    @Override
    public void undo() {
        // Removal follows the same frame-then-manager order that execute uses to add.
        iif.removeWComponent(component);
        OperationManager.getInstance().removeFeature(iif, component);
    }

    @Override
    public void redo() {
        iif.addWComponent(component);
        OperationManager.getInstance().addFeature(iif, component);
    }

}
