/*
 * Scales the frame's first image to a new width and height, shows it, stores it in the operation
 * manager, refilters and fires the frame-modified event. Execute saves the current first image
 * before scaling, and undo puts that image back through the same steps. Redo runs execute again,
 * so it scales whatever image is first at that moment.
 */
package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class ResizeImageUC extends AbstractCommand<ImageInternalFrame> {

    private static final long serialVersionUID = 1L;

    private int newWidth;
    private int newHeight;

    private transient BufferedImage imageBeforeResize;

    public ResizeImageUC(ImageInternalFrame iif, int newWidth, int newHeight) {
        super(iif, "Resize image", "com_tool.png");

        this.newWidth = newWidth;
        this.newHeight = newHeight;
    }

    @Override
    public void execute() {
        imageBeforeResize = OperationManager.getInstance().getFirstImage(iif);
        // The new image keeps the source's colour model, which also serves sources of custom type.
        ColorModel colorModel = imageBeforeResize.getColorModel();
        final BufferedImage scaledImage = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(newWidth, newHeight),
                colorModel.isAlphaPremultiplied(), null);
        Graphics2D g2D = scaledImage.createGraphics();
        // Drawing with a target size stretches the whole source into newWidth by newHeight: a 400
        // by 300 image drawn at 200 by 150 has each side halved. No observer is needed because the
        // source is a BufferedImage.
        g2D.drawImage(imageBeforeResize, 0, 0, newWidth, newHeight, null);
        g2D.dispose();

        iif.setImage(scaledImage);
        iif.fitFrameToImage();
        OperationManager.getInstance().updateImage(iif, scaledImage);
        OperationManager.getInstance().filter(iif);
        // The event fires only after the image, frame size and filtering are all updated, so
        // listeners see the resized state.
        OperationManager.getInstance().fireActiveFrameModifiedEvent(iif);
    }

    @Override
    public void undo() {
        iif.setImage(imageBeforeResize);
        iif.fitFrameToImage();
        OperationManager.getInstance().updateImage(iif, imageBeforeResize);
        OperationManager.getInstance().filter(iif);
        OperationManager.getInstance().fireActiveFrameModifiedEvent(iif);
    }

    @Override
    public void redo() {
        execute();
    }

}
