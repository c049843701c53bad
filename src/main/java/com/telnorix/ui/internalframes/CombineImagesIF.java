package com.telnorix.ui.internalframes;

import com.telnorix.ui.internalframes.combine.CombineImagesController;

/**
 * Internal frame combining two images dropped from their image frames; the result opens as a new
 * image frame.
 */
@SuppressWarnings("serial")
public class CombineImagesIF extends WFxInternalFrame {

    public CombineImagesIF() {
        // The FXML is loaded by the base constructor, with no class loader given.
        super(560, 350, "Combine images", CombineImagesController.class.getResource("CombineImages.fxml"));
    }

}
