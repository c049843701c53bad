package com.telnorix.manager.commands;

import com.telnorix.manager.OperationManager;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Crops the frame's first (original) image to a rectangle in image pixels and filters the result
 * again; undo puts the image from before the crop back.
 */
public class CropUC extends AbstractCommand<ImageInternalFrame> {

    private static final long serialVersionUID = 1L;

    /**
     * Image pixel coordinates. They may be negative or reach past the image; execute keeps only
     * the part inside it.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Set only in execute, so calling undo before execute passes null.
     */
    private transient BufferedImage imageBeforeCrop;

    public CropUC(ImageInternalFrame iif, int x, int y, int width, int height) {
        super(iif, "Crop image", "com_tool.png");

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void execute() {
        // The source is read again on each execute, so a redo after undo starts from the restored
        // image.
        imageBeforeCrop = OperationManager.getInstance().getFirstImage(iif);
        // A selection may reach past the image border (a circle near the edge); only the part
        // inside the image is kept.
        Rectangle crop = new Rectangle(x, y, width, height)
                .intersection(new Rectangle(0, 0, imageBeforeCrop.getWidth(), imageBeforeCrop.getHeight()));
        // An empty intersection leaves the frame unchanged. imageBeforeCrop is already set, so a
        // later undo still puts that same image back and filters again.
        if (crop.isEmpty()) {
            logger.debug("Crop rectangle outside the image :: " + crop);
            return;
        }
        // The region is copied into a new image of the same colour model, so the original keeps
        // its own raster and the pixel values are copied exactly.
        final BufferedImage region = imageBeforeCrop.getSubimage(crop.x, crop.y, crop.width, crop.height);
        final BufferedImage croppedImage = new BufferedImage(region.getColorModel(),
                region.getRaster().createCompatibleWritableRaster(), region.isAlphaPremultiplied(), null);
        region.copyData(croppedImage.getRaster());

        // The frame shows the cropped image and fits to it before the manager stores it and
        // filters; the modified event fires last.
        iif.setImage(croppedImage);
        iif.fitFrameToImage();
        OperationManager.getInstance().updateImage(iif, croppedImage);
        OperationManager.getInstance().filter(iif);
        OperationManager.getInstance().fireActiveFrameModifiedEvent(iif);
    }

    @Override
    public void undo() {
        // Same steps as execute, with the image saved before the crop.
        iif.setImage(imageBeforeCrop);
        iif.fitFrameToImage();
        OperationManager.getInstance().updateImage(iif, imageBeforeCrop);
        OperationManager.getInstance().filter(iif);
        OperationManager.getInstance().fireActiveFrameModifiedEvent(iif);
    }

    @Override
    public void redo() {
        // Because execute reads the first image again, redo crops whatever undo restored.
        execute();
    }

}
