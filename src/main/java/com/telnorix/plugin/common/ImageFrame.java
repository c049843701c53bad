package com.telnorix.plugin.common;

import java.awt.image.BufferedImage;

/**
 * Simple interface for a frame that displays a BufferedImage.
 */
public interface ImageFrame extends InternalFrame {
    /**
     * Image size, which can differ from the frame size.
     */
    public int getImageWidth();
    public int getImageHeight();
    public void setImage(BufferedImage image);
    public String getFrameName();
}
