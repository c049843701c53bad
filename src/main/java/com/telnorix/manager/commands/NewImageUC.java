/*
 * Opens an image from a file or takes a given image, builds an image frame for it, zooms the frame
 * out when the image is large for the screen, and registers the image with the operation manager.
 * All of this happens in the constructor. Execute only adds the prepared frame to the main window,
 * and undo and redo throw UnsupportedOperationException. Unlike the other commands it implements
 * UndoableCommand directly and keeps its own frame, name and icon.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.services.AppConfig;
import com.telnorix.services.FileFormatProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.MainWindow;

import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import org.apache.log4j.Logger;

public class NewImageUC implements UndoableCommand {

    private transient Logger logger = Logger.getLogger(this.getClass());

    private static final long serialVersionUID = 1L;

    private transient ImageInternalFrame iif;

    private Path path;
    private String frameTitle = "";

    public NewImageUC(File imageFile) {
        // A path that is not a regular file returns at once, leaving path and iif null and the
        // title empty.
        if (!imageFile.isFile()) {
            return;
        }
        try {
            // 1. create file path
            this.path = imageFile.toPath();
            // 2. set frame title
            this.frameTitle = imageFile.getName();
            // 3. create a bufferedImage
            BufferedImage bif = FileFormatProvider.getInstance().openFile(imageFile);
            // Acceleration priority runs from 0 to 1, and 1.0 asks for the highest chance of the
            // image being accelerated.
            bif.setAccelerationPriority(1.0f);
            // 4. create new frame based on the buffered image
            iif = new ImageInternalFrame(bif);
            iif.setFrameTitle(this.frameTitle);
            iif.clearDefaultCloseOperation();

            // Scaling uses iif, so it has to run after the frame is built.
            scaleFrameToImageBounds(bif);

            // 6. add the image to the operation manager
            OperationManager.getInstance().addImage(iif, bif);
            // 7. set this image's availability
            OperationManager.getInstance().setImageAvailable(true);
            // 9. Update the recent list in AppConfig
            AppConfig.getInstance().updateOpenRecentList(imageFile.getPath());
        } catch (Exception ex) {
            // Any failure while opening, framing or registering is logged and swallowed, so the
            // constructor still returns; fields set before the failure keep their values.
            logger.error("Error during opening an image from file :: " + ex.getMessage());
        }
    }

    public NewImageUC(BufferedImage bif) {
        // An image given without a title is named Untitled.
        this(bif, "Untitled");
    }

    public NewImageUC(BufferedImage bif, String frameTitle) {
        // These are the same steps as the file constructor, but with no path, no recent-list
        // update and no catch, so errors here reach the caller.
        this.frameTitle = frameTitle;

        iif = new ImageInternalFrame(bif);
        iif.setFrameTitle(this.frameTitle);
        iif.clearDefaultCloseOperation();

        scaleFrameToImageBounds(bif);

        OperationManager.getInstance().addImage(iif, bif);
        OperationManager.getInstance().setImageAvailable(true);
    }

    private void scaleFrameToImageBounds(BufferedImage bif) {
        /*
         * 5. compute the size of image and frame, so if the image is bigger we
         * need to scale the image to fit the frame
         */
        final GraphicsConfiguration CONFIGURATION = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration();
        final DisplayMode displayMode = CONFIGURATION.getDevice().getDisplayMode();
        // The frame may take up to two thirds of the screen in each direction.
        final double limit = 0.6666666666666666d; // (2.0/3.0);

        final double targetWidth = displayMode.getWidth() * limit;
        final double targetHeight = displayMode.getHeight() * limit;

        // Example: on a 1920 by 1080 display the limits are 1280 by 720, so a 1600 by 600 image
        // gives scaleX 0.8 and scaleY 1.2 and is zoomed to 0.8. Images within both limits are
        // never zoomed, either up or down.
        if (bif.getWidth() > targetWidth || bif.getHeight() > targetHeight) {
            final double scaleX = targetWidth / bif.getWidth();
            final double scaleY = targetHeight / bif.getHeight();
            // Taking the smaller factor keeps both sides within the limits and preserves the
            // aspect ratio.
            final double scale = Math.min(scaleX, scaleY);

            iif.layeredPanel.setZoom(scale);
            iif.fitFrameToImage();
        }
    }

    @Override
    public void execute() {
        MainWindow.getInstance().addNewInternalFrame(iif);
    }

    @Override
    public void undo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void redo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getCommandName() {
        return "New image opened";
    }

    @Override
    public String getCommandIcon() {
        return "com_open.png";
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public ImageInternalFrame getIif() {
        return iif;
    }

    /**
     * The stored title and the frame's title are updated together, so iif must already be set.
     */
    public void setFrameTitle(String title) {
        this.frameTitle = title;
        this.iif.setFrameTitle(title);
    }

    public String getFrameTitle() {
        return this.frameTitle;
    }
    
    @Override
    public void setFrame(InternalFrame frame) {
        // A frame that is not an ImageInternalFrame throws ClassCastException at this cast.
        iif = (ImageInternalFrame) frame;
    }

    @Override
    public InternalFrame getFrame() {
        return iif;
    }

}
