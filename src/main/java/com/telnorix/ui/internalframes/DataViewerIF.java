package com.telnorix.ui.internalframes;

import com.telnorix.services.data.DataProvider;
import com.telnorix.ui.internalframes.dataviewer.DataViewerController;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame listing the data sets held by DataProvider. While it is open DataProvider knows
 * the viewer is shown; closing it lets the next added data open a new viewer.
 */
@SuppressWarnings("serial")
public class DataViewerIF extends WFxInternalFrame {

    public DataViewerIF() {
        super(780, 450, "Data viewer", DataViewerController.class.getResource("DataViewer.fxml"),
                DataViewerController.class.getClassLoader());
        // This is set when the frame is built, not when it is shown. Only internalFrameClosed
        // clears it, so a frame that is never closed leaves it true.
        DataProvider.getInstance().setDataViewerOpened(true);

        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                DataProvider.getInstance().setDataViewerOpened(false);
            }
        });
    }

}
