/*
 * Base for undoable commands that act on one frame of type I. It holds the display name and icon
 * name handed back to callers, and the target frame, which either a constructor or setFrame must
 * supply before execute runs.
 */
package com.telnorix.manager.commands;

import com.telnorix.plugin.common.InternalFrame;

import org.apache.log4j.Logger;

public abstract class AbstractCommand<I extends InternalFrame> implements UndoableCommand {

    /**
     * The logger is keyed to the concrete subclass, so messages name the actual command. It is
     * transient like the frame, so neither is part of the serialized command.
     */
    protected transient Logger logger = Logger.getLogger(this.getClass());

    protected transient I iif;
    private static final long serialVersionUID = 1L;

    protected String commandName;
    protected String commandIcon;

    public AbstractCommand(String commandName, String commandIcon) {
        this.commandName = commandName;
        this.commandIcon = commandIcon;
    }

    public AbstractCommand(I iif, String commandName, String commandIcon) {
        this.iif = iif;
        this.commandName = commandName;
        this.commandIcon = commandIcon;
    }

    @Override
    public String getCommandName() {
        return commandName;
    }

    @Override
    public String getCommandIcon() {
        return commandIcon;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFrame(InternalFrame frame) {
        // Because of erasure this cast checks nothing here, so a frame of the wrong kind is stored
        // and fails only where a subclass uses it as I.
        iif = (I) frame;
    }

    @Override
    public InternalFrame getFrame() {
        return iif;
    }
}
