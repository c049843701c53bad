/*
 * Contract for commands that run, undo and redo, carry a display name and icon, bind to a frame
 * and serialize.
 */
package com.telnorix.manager.commands;

import com.telnorix.plugin.common.InternalFrame;

import java.io.Serializable;

public interface UndoableCommand extends Serializable{

    public void execute();

    public void undo();

    public void redo();
    
    public String getCommandName();
    
    public String getCommandIcon();

    public void setFrame(InternalFrame frame);
    
    public InternalFrame getFrame();
}
