/*
 * Runs a list of commands against one frame. Each command is given this command's frame and passed
 * to the operation manager's executeCommand, with in-order filtering switched on for the whole
 * run. Redo replays the entire list.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.InternalFrame;

import java.util.List;

public class CombinedUC extends AbstractCommand<InternalFrame> {

    private static final long serialVersionUID = 1L;

    private List<UndoableCommand> commandList;

    public CombinedUC(InternalFrame iif, List<UndoableCommand> commandList) {
        super(iif, "Combined command added", "com_combined.png");

        this.commandList = commandList;
    }

    @Override
    public void execute() {
        // Each command builds on the image the one before it filtered, so none is left queued.
        OperationManager.getInstance().setFilterInOrder(true);
        try {
            for (UndoableCommand uc : commandList) {
                // The frame is set just before each run, so stored commands act on this frame
                // rather than the one they were built with.
                uc.setFrame(iif);
                OperationManager.getInstance().executeCommand(iif, uc);
            }
        } finally {
            // This sits in finally so that a command which throws still leaves in-order filtering
            // switched off for later work.
            OperationManager.getInstance().setFilterInOrder(false);
        }
    }

    @Override
    public void undo() {}

    @Override
    public void redo() {
        execute();
    }

}
