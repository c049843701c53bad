package com.telnorix.plugin.common;

import java.awt.image.BufferedImage;

/**
 * Interface for displaying 2D objects over certain images.
 */
public interface LayeredInternalFrame extends ZoomEnabledImageFrame {
    /**
     * Adds a component drawn on top of the image.
     */
    public void addWComponent(WComponent wComponent);
    public void removeWComponent(WComponent wComponent);
    /**
     * Frame size, which can differ from the image size.
     */
    public int getFrameWidth();
    public int getFrameHeight();
    /**
     * Renders the image together with all overlaid components.
     */
    public BufferedImage printAllWithWComponents();
}
