/*
 * Shows a thumbnail of the active image fitted into a 336 × 170 area, with a red rectangle marking
 * the part of the image visible in the frame's viewport. updateImage stores the image size, fit
 * scale and origin offset. updateViewport uses those values to map a viewport rectangle given in
 * image pixels onto the thumbnail. Every node change is posted with Platform.runLater, and one
 * shared instance is built on first use by the holder class.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

import org.apache.log4j.Logger;

public class NavigateFxPanel extends FrameDependentFxPanel {
    private Logger logger = Logger.getLogger(getClass());

    private static class SingletonHolder {
        public static final NavigateFxPanel SINGLETONINSTANCE = new NavigateFxPanel();
    }

    public static NavigateFxPanel getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    private final ImageView imageView = new ImageView();
    /**
     * Image size in pixels, kept for updateViewport's mapping.
     */
    private double imageWidth, imageHeight;
    /**
     * The translation given to both the image view and the full-image rectangle, kept so viewport
     * rectangles line up with it.
     */
    private double originX, originY;
    private double scale;
    private Rectangle rect = new Rectangle();

    private NavigateFxPanel() {
        init();
    }

    private void init() {
        rect.setStyle("-fx-stroke: red; -fx-stroke-width: 2;");
        rect.setFill(null);
        StackPane stackPane = new StackPane();
        stackPane.getChildren().addAll(imageView,rect);
        getChildren().add(stackPane);
    }

    @Override
    protected void updateImage(ImageFrame imageFrame) {
        // Fetched on the calling thread, so a task still queued when the frame closes does not read
        // the images that the close has removed.
        BufferedImage image = OperationManager.getInstance().getLastImage(imageFrame);
        Platform.runLater(() -> {
            rect.setVisible(true);
            imageView.setImage(SwingFXUtils.toFXImage(image, null));
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();

            imageView.setTranslateX(image.getWidth() / - 2.0 + 168 );
            imageView.setTranslateY(image.getHeight() / -2.0 + 85);

            // Takes the smaller of the two ratios so the whole image fits while keeping its aspect
            // ratio, e.g. 672 × 170 gives 0.5 and 1.0, so the scale is 0.5.
            double scaleX = 336 / (double) image.getWidth();
            double scaleY = 170 / (double) image.getHeight();
            scale = Math.min(scaleX, scaleY);
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);

            // Until a viewport is applied, the rectangle outlines the whole scaled image.
            rect.setWidth(image.getWidth() * scale);
            rect.setHeight(image.getHeight() * scale);
            originX = image.getWidth() / -2.0 + 168;
            originY = image.getHeight() / -2.0 + 85;
            rect.setTranslateX(image.getWidth() / - 2.0 + 168);
            rect.setTranslateY(image.getHeight() / -2.0 + 85);
            // A frame being closed has already let go of its draw panel and has no viewport.
            if (imageFrame instanceof ImageInternalFrame && ((ImageInternalFrame) imageFrame).getDrawPanel() != null) {
                // Lays the rectangle over the part of the image the frame shows right now.
                updateViewport(((ImageInternalFrame) imageFrame).getViewportVisibleRectangle());
            }
        });

    }
    @Override
    protected void noImageOpened() {
        Platform.runLater(() -> {
            // The rectangle is hidden along with the image and is shown again by the next
            // updateImage.
            imageView.setImage(null);
            rect.setVisible(false);
        });
    }

    public void updateViewport(java.awt.Rectangle rect) {
        updateViewport(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Tasks posted with runLater run in order, so a call made after updateImage uses the new scale
     * and origin. Check: image 672 × 340 gives scale 0.5 and originX −168; a viewport of x 0 and
     * width 672 gives (0 − 336) × 0.5 − 168 + 168 = −168, the same as the full-image rectangle.
     */
    public void updateViewport(int x, int y, int width, int height) {
        Platform.runLater(() -> {
            rect.setWidth(width * scale);
            rect.setHeight(height * scale);
            rect.setTranslateX((x - imageWidth/2) * scale + originX + width * scale / 2 );
            rect.setTranslateY((y - imageHeight/2) * scale + originY + height * scale / 2);
        });
    }
}
