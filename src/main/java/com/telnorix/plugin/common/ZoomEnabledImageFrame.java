package com.telnorix.plugin.common;

/**
 * Interface for displaying images that can be zoomed in or zoomed out.
 */
public interface ZoomEnabledImageFrame extends ImageFrame {
    /**
     * Zoom steps are up to the implementation.
     */
    public void increaseZoom();
    public void decreaseZoom();
}
