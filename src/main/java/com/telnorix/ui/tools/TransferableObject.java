/*
 * Wraps one object for a data transfer under a single flavor and hands back the very reference it
 * was given.
 */
package com.telnorix.ui.tools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TransferableObject implements Transferable {
	public static final DataFlavor OBJECT_FLAVOR = new DataFlavor(Object.class, "Java Object");
	private static DataFlavor[] flavors = { OBJECT_FLAVOR };

	private Object theModelElement;

	public TransferableObject(Object modelElement) {
		theModelElement = modelElement;
	}

	@Override
	public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
		// Any flavor that does not match raises UnsupportedFlavorException.
		if (dataFlavor.match(OBJECT_FLAVOR)) {
			return theModelElement;
		} else {
			throw new UnsupportedFlavorException(dataFlavor);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Every instance and caller gets the same static array.
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
		return dataFlavor.match(OBJECT_FLAVOR);
	}
}
