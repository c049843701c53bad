/*
 * Swing panel that paints the latest camera frame stretched to its own size, optionally through an
 * affine transform. The streaming loop sets the image, then calls requestRepaint, and snapshot
 * reads the same transform so saved images match the view.
 */
package com.telnorix.services.video;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class PreviewPanel extends JPanel {

    private Logger logger = Logger.getLogger(getClass());
    private BufferedImage image = null;
    private AffineTransform transform = null;
    

    /**
     * Blocks until repaint has been called on the event thread; an interruption or failure is only
     * logged at debug level.
     */
    public void requestRepaint() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    PreviewPanel.this.repaint();
                }
            });
        } catch (InterruptedException | InvocationTargetException ex) {
            logger.debug(ex);
        }
    }

    @Override
    public void paintComponent(Graphics graphics) {
        Graphics2D g2D = (Graphics2D) graphics;

        // add the panel's transform to the one the panel is painted with
        if (transform != null) {
            g2D.transform(transform);
        }
        // The image is stretched to fill the whole panel, so its aspect ratio is not kept.
        g2D.drawImage(image, 0, 0, this.getWidth(), this.getHeight(), null);
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }
}
