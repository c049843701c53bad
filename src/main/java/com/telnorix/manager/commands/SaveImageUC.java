/*
 * Command that writes an image to a file through FileFormatProvider. The image is taken once, at
 * construction, either rendered from a layered frame or given directly, so execute and redo save
 * that snapshot. Only the file survives serialization.
 */
package com.telnorix.manager.commands;

import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.services.FileFormatProvider;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.log4j.Logger;

public class SaveImageUC implements UndoableCommand {

	private static final long serialVersionUID = 1L;
	transient private Logger logger = Logger.getLogger(this.getClass());
	transient private LayeredInternalFrame iif;
	transient private BufferedImage image;
	private File file;

	public SaveImageUC(LayeredInternalFrame iif, File file) {
		this.iif = iif;
		this.file = file;
		image = this.iif.printAllWithWComponents();
	}

	public SaveImageUC(BufferedImage image, File file) {
		this.image = image;
		this.file = file;
	}

	@Override
	public void execute() {
		FileFormatProvider.getInstance().saveFile(image, file);
	}

	@Override
	public void undo() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void redo() {
		execute();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public String getCommandName() {
		return "Image saved";
	}

	@Override
	public String getCommandIcon() {
		return "com_open.png";
	}

	/**
	 * Only stores the frame and does not re-render the image; a frame that is not a
	 * LayeredInternalFrame throws ClassCastException.
	 */
	@Override
	public void setFrame(InternalFrame frame) {
		iif = (LayeredInternalFrame) frame;
	}

	@Override
	public InternalFrame getFrame() {
		return iif;
	}
}
