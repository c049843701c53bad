package com.telnorix.plugin.common;

/**
 * Interface for internal frames that can be closed, activated and deactivated.
 */
public interface InternalFrame {
    /**
     * Closes or reopens the frame depending on the flag.
     */
    public void setClosed(boolean b);
    public void activated();
    public void deActivated();
}
