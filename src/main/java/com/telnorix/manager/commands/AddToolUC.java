/*
 * Adds a tool component to a layered frame and records it as a tool in the operation manager. Undo
 * removes it from both, and redo just runs execute again.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.ToolComponent;

public class AddToolUC extends AbstractCommand<LayeredInternalFrame> {

    private static final long serialVersionUID = 1L;

    private String type;
    private ToolComponent toolComponent;

    public AddToolUC(LayeredInternalFrame iif, ToolComponent tool) {
        super(iif, "Tool added", "com_tool.png");

        toolComponent = tool;
        // The type is read once here, so getType keeps returning this value even if the tool
        // reports a different type later.
        type = tool.getType();
    }

    @Override
    public void execute() {
        iif.addWComponent(toolComponent);
        OperationManager.getInstance().addTool(iif, toolComponent);
    }

    @Override
    public void undo() {
        iif.removeWComponent(toolComponent);
        OperationManager.getInstance().removeTool(iif, toolComponent);
    }

    @Override
    public void redo() {
        execute();
    }

    public String getType() {
        return type;
    }
}
