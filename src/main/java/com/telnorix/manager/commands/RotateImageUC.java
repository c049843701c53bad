/*
 * Command that rotates an image frame's picture and, when apply is set, also stores the result
 * with updateImage and re-runs filter on the frame. The constructor and setParameters fold the
 * direction into the sign of angle, so execute passes angle straight to rotateImage. Undo always
 * restores and re-filters the captured image.
 */
package com.telnorix.manager.commands;

import com.telnorix.imaging.utils.Constants;
import com.telnorix.imaging.utils.ImageOperations;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.image.BufferedImage;

/**
 * Rotates the frame's image by a signed angle; execute always rotates the image captured at
 * construction (or by setFrame), so repeated runs never accumulate rotation.
 */
public class RotateImageUC extends AbstractCommand<ImageInternalFrame> {

	private static final long serialVersionUID = 1L;
	private Constants.Direction direction;
	private double angle;
	private boolean apply;
	private boolean lock;
	/**
	 * Transient, so after deserialization it is null until setFrame reloads it from the frame.
	 */
	private transient BufferedImage imageBeforeRotation;

	public RotateImageUC(ImageInternalFrame iif, Constants.Direction direction, double angle, boolean apply, boolean lock) {
		super(iif, "Rotate image", "com_tool.png");
		this.direction = direction;
		this.angle = angle;
		this.apply = apply;
		this.lock = lock;
		this.imageBeforeRotation = OperationManager.getInstance().getFirstImage(iif);
		// COUNTERCLOCKWISE with 90 stores -90; any other direction keeps the sign as given.
		switch (direction) {
		case COUNTERCLOCKWISE:
			this.angle *= -1;
			break;
		default:
			break;
		}
	}

	@Override
	public void execute() {
		BufferedImage rotated = ImageOperations.rotateImage(imageBeforeRotation, angle);
		iif.setImage(rotated);
		iif.fitFrameToImage();
		if (apply) {
			OperationManager.getInstance().updateImage(iif, rotated);
			OperationManager.getInstance().filter(iif);
		}
		if (lock) {

		}
	}

	/**
	 * A replayed command (command list, batch) rotates the image of the frame it is given.
	 */
	@Override
	public void setFrame(InternalFrame frame) {
		super.setFrame(frame);
		this.imageBeforeRotation = OperationManager.getInstance().getFirstImage(iif);
	}

	@Override
	public void undo() {
		iif.setImage(imageBeforeRotation);
		iif.fitFrameToImage();
		OperationManager.getInstance().updateImage(iif, imageBeforeRotation);
		OperationManager.getInstance().filter(iif);
	}

	@Override
	public void redo() {
		execute();
	}

	public Constants.Direction getDirection() {
		return direction;
	}

	public double getAngle() {
		return angle;
	}

	/**
	 * Leaves the captured image and lock as they were; the angle is replaced, not added, so 30
	 * counterclockwise after 90 clockwise gives -30.
	 */
	public void setParameters(Constants.Direction direction, double angle, boolean apply) {
		this.angle = angle;
		this.apply = apply;
		this.direction = direction;
		switch (this.direction) {
		case COUNTERCLOCKWISE:
			this.angle *= -1;
			break;
		default:
			break;
		}
	}
}
