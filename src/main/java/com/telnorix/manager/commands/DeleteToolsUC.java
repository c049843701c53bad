/*
 * Removes tool components from a layered frame and from the operation manager's tool records, and
 * undo adds the same objects back to both in list order. It holds either the list passed in or a
 * one-element list built by the second constructor. A list passed in is kept by reference, so
 * later changes to it change what undo restores.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.ToolComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Removes tools from a layered frame; undo adds the same tools back.
 */
public class DeleteToolsUC extends AbstractCommand<LayeredInternalFrame> {

    private static final long serialVersionUID = 1L;

    private List<ToolComponent> tools;

    public DeleteToolsUC(LayeredInternalFrame iif, List<ToolComponent> tools) {
        super(iif, "Delete tools", "com_tool.png");
        this.tools = tools;
    }

    public DeleteToolsUC(LayeredInternalFrame iif, ToolComponent tool) {
        super(iif, "Delete tools", "com_tool.png");
        // The capacity is one because this list only ever holds the single tool given.
        tools = new ArrayList<>(1);
        tools.add(tool);
    }

    @Override
    public void execute() {
        ListIterator<ToolComponent> iterator = tools.listIterator();
        while (iterator.hasNext()) {
            ToolComponent comp = iterator.next();
            // The component leaves the frame before the manager drops it as a tool.
            iif.removeWComponent(comp);
            OperationManager.getInstance().removeTool(iif, comp);
            // No cleanUp here: undo adds the same objects back, and they must keep their anchor
            // points.
        }
    }

    @Override
    public void undo() {
        ListIterator<ToolComponent> iterator = tools.listIterator();
        while (iterator.hasNext()) {
            ToolComponent comp = iterator.next();
            // Uses the same frame-then-manager order as execute, so each tool is back on the frame
            // before the manager records it again.
            iif.addWComponent(comp);
            OperationManager.getInstance().addTool(iif, comp);
        }
    }

    @Override
    public void redo() {
        execute();
    }
}
