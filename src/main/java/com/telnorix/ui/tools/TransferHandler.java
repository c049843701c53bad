package com.telnorix.ui.tools;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements a new TransferHandler
 *
 */
public class TransferHandler extends javax.swing.TransferHandler {
	
	// Logger
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Define if the whole transfer can occur
	 */
	@Override
	public boolean canImport(javax.swing.TransferHandler.TransferSupport support) {
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return false;
		}

		// Bitmask test: the drop is accepted only if the source offers COPY among its actions.
		boolean copySupported = (TransferHandler.COPY & support.getSourceDropActions()) == TransferHandler.COPY;

		if (!copySupported) {
			return false;
		}

		// Forcing COPY means the source never treats the drop as a move.
		support.setDropAction(TransferHandler.COPY);

		return true;
	}

	/**
	 * Execute the NewImageUC to show the new images in the MainWindow
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean importData(javax.swing.TransferHandler.TransferSupport support) {
		// This is checked again because importData can also be reached through paste, without a
		// prior canImport call.
		if (!canImport(support)) {
			return false;
		}

		// Fetch the Transferable and its data
		Transferable t = support.getTransferable();

		try {
			List<File> l = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
			// Each file runs as its own NewImageUC command. An empty list opens nothing and still
			// returns true.
			for (File f : l) {
				NewImageUC uc = new NewImageUC(f);
				if (uc.getIif() != null) // no frame when the file could not be opened
					OperationManager.getInstance().executeCommand(uc.getIif(), uc);
			}
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return true;
	}
}
