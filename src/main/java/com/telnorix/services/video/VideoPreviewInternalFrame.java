/*
 * Internal frame that shows a preview panel centred on a black background, sized to the given
 * width and height and titled "LiveView <device> :: WxH". A resize listener keeps the panel's
 * preferred size in step with the frame. Titles set later are also prefixed with "LiveView ", and
 * getFrameName returns the full title. The stored width and height are the values passed in, not
 * measured from frames; getLastGrabbedFrame always returns null and setImage always throws.
 */
package com.telnorix.services.video;

import com.telnorix.plugin.camera.PreviewInternalFrame;
import com.telnorix.ui.internalframes.WInternalFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class VideoPreviewInternalFrame extends WInternalFrame implements PreviewInternalFrame {

    private Logger logger = Logger.getLogger(getClass());
    private PreviewPanel previewPanel;
    private int width, height;

    public VideoPreviewInternalFrame(PreviewPanel previewPanel, int width, int height, String deviceName) {
        super("LiveView " + deviceName + " :: " + width + "x" + height, true, true, true, true);
        this.width = width;
        this.height = height;
        this.previewPanel = previewPanel;
        getContentPane().setBackground(Color.BLACK);
        getContentPane().add(previewPanel, BorderLayout.CENTER);
        setPreferredSize(new Dimension(width, height));

        // resize listener
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                
                // Copying the frame's new size to the panel and revalidating lets the layout give
                // the panel the full new area.
                VideoPreviewInternalFrame.this.previewPanel.setPreferredSize(e.getComponent().getSize());
                VideoPreviewInternalFrame.this.previewPanel.revalidate();
            }
        });
        
        pack();
    }

    public BufferedImage getLastGrabbedFrame() {
        //there is no functionality in that case
        return null;
    }

    @Override
    public void setTitle(String title) {
        // The prefix is added on every call, so pass the title without it.
        super.setTitle("LiveView " + title);
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    @Override
    public void setImage(BufferedImage image) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getFrameName() {
        return super.getTitle();
    }

    @Override
    public void activated() {
    }

    @Override
    public void deActivated() {
    }
}
