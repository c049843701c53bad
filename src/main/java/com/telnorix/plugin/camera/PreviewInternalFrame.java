/*
 * Image frame that can also return its last grabbed frame.
 */
package com.telnorix.plugin.camera;

import com.telnorix.plugin.common.ImageFrame;

import java.awt.image.BufferedImage;

public interface PreviewInternalFrame extends ImageFrame {
    public BufferedImage getLastGrabbedFrame();
}
