/*
 * Lists the selection components of an image frame and crops that frame to the first selected one.
 * The constructor wires a crop icon: a click builds a CropUC from the first selected item's origin
 * and size and passes it to OperationManager with activeImageInternalFrame. The constructor also
 * listens to OperationManager's selectionComponents, so each change rebuilds the list for the
 * frame that is the event's source. createList does the rebuild on the JavaFX application thread,
 * replacing the whole list each time.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.CropUC;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.SelectionComponent;

import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import org.apache.log4j.Logger;

public class SelectionFxPanel extends ControlListBaseFxPanel<SelectionComponent> {
    private Logger logger = Logger.getLogger(this.getClass());

    public SelectionFxPanel() {
        super.addCommonControlFeatures();

        ImageView imvECrop = createImageView("edges_crop.png", "Crop to selection");
        imvECrop.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                // A click with nothing selected does nothing. Only index 0 of selectedIndices is
                // read, so with several items selected only the first one is cropped.
                if (selectedIndices.isEmpty()) {
                    return;
                }
                SelectionComponent tTool = list.getItems().get(selectedIndices.get(0));
                // The crop rectangle is the selection's origin plus its width and height, in that
                // order, e.g. origin (10,20) and size 100x50 crops x=10, y=20, w=100, h=50.
                CropUC cUC = new CropUC(activeImageInternalFrame, tTool.getOrigin().x, tTool.getOrigin().y,
                        tTool.getSelectionWidth(), tTool.getSelectionHeight());
                OperationManager.getInstance().executeCommand(activeImageInternalFrame, cUC);


            }
        });



        setIconsOpacity(defaultIconOpacity);

        OperationManager.getInstance().selectionComponents.addListener(new WChangeListener() {
            @Override
            public void onChanged(WChangeEvent event) {
                // The event source is cast to ImageInternalFrame, so this listener requires events
                // whose source is a frame.
                createList((ImageInternalFrame) event.getSource());
            }
        });
    }

    @Override
    protected void createList(final ImageInternalFrame iif) {
        // The rebuild is posted with Platform.runLater so the ListView is only touched on the FX
        // thread, even when the change event fires on another thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                list.getItems().clear();
                List<SelectionComponent> tools = OperationManager.getInstance().getSelectionComponents(iif);
                // Clearing happens before this check, so a frame with no registered components
                // ends with an empty list, not the previous frame's entries.
                if (tools == null) {
                    return;
                }
                list.getItems().addAll(tools);
            }
        });
    }

}
