/*
 * Flips the frame's first image along an orientation and shows the result; when apply is set it
 * also stores the image in the operation manager and refilters. The source image is read at
 * construction and read again by setFrame, and both execute and undo work from it. Redo therefore
 * flips the same source again rather than the flipped result.
 */
package com.telnorix.manager.commands;

import com.telnorix.imaging.utils.Constants;
import com.telnorix.imaging.utils.ImageOperations;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.image.BufferedImage;

/**
 * Flips the frame's first image; undo restores the image held from construction (or setFrame).
 */
public class FlipImageUC extends AbstractCommand<ImageInternalFrame> {

    private static final long serialVersionUID = 1L;

    private Constants.Orientation orientation;
    private boolean apply;
    private boolean lock;

    private transient BufferedImage imageBeforeFlip;

    public FlipImageUC(ImageInternalFrame iif, Constants.Orientation orientation, boolean apply, boolean lock) {
        super(iif, "Flip image", "com_tool.png");

        this.orientation = orientation;
        this.apply = apply;
        this.lock = lock;

        // The image is captured now so undo can restore it even after the manager's image has
        // changed.
        imageBeforeFlip = OperationManager.getInstance().getFirstImage(iif);
    }

    @Override
    public void execute() {
        // The flip always starts from the held source, so running execute twice still gives a
        // single flip.
        BufferedImage flipped = ImageOperations.flipImage(imageBeforeFlip, orientation);
        iif.setImage(flipped);
        iif.fitFrameToImage();

        // Without apply only the frame shows the flipped image, and the manager keeps the old one.
        if (apply) {
            OperationManager.getInstance().updateImage(iif, flipped);
            OperationManager.getInstance().filter(iif);
        }
        if (lock) {
        }
    }

    /**
     * A replayed command (command list, batch) flips the image of the frame it is given.
     */
    @Override
    public void setFrame(InternalFrame frame) {
        super.setFrame(frame);
        imageBeforeFlip = OperationManager.getInstance().getFirstImage(iif);
    }

    @Override
    public void undo() {
        iif.setImage(imageBeforeFlip);
        iif.fitFrameToImage();
        // Undo always writes the source back to the manager and refilters, even when execute did
        // not apply.
        OperationManager.getInstance().updateImage(iif, imageBeforeFlip);
        OperationManager.getInstance().filter(iif);
    }

    @Override
    public void redo() {
        execute();
    }

    public Constants.Orientation getOrientation() {
        return orientation;
    }

    /**
     * New parameters take effect on the next execute; the held source image stays as it is.
     */
    public void setParameters(Constants.Orientation orientation, boolean apply) {
        this.apply = apply;
        this.orientation = orientation;
    }

}
