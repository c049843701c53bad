/*
 * Base Swing internal frame for the application. It passes the title and the four window flags
 * straight to JInternalFrame, paints a dark grey background, and gives empty activation hooks that
 * subclasses can override.
 */
package com.telnorix.ui.internalframes;

import com.telnorix.plugin.common.InternalFrame;

import java.awt.Color;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

@SuppressWarnings("serial")
public abstract class WInternalFrame extends JInternalFrame implements InternalFrame {

    public WInternalFrame(String title,
                          boolean resizable,
                          boolean closable,
                          boolean maximizable,
                          boolean iconifiable){
        super(title, resizable, closable, maximizable, iconifiable);
        setBackground(new Color(60,60,60));
    }

    public void clearDefaultCloseOperation(){
        this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
    }

    
    @Override
    public void activated() {    	
    }

    @Override
    public void deActivated() {
    }
    
    /**
     * A vetoed close is dropped here, so callers need no exception handling and the frame simply
     * stays open.
     */
    @Override
    public void setClosed(boolean closed) {
        try {
            super.setClosed(closed);
        } catch (PropertyVetoException ex) {
        }
    }    
}
