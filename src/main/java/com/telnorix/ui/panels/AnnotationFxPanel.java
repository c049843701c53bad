/*
 * List panel showing the annotation components of one image frame. When OperationManager reports a
 * change to its annotation components, the event's source is taken as the frame, and the list is
 * rebuilt from that frame's annotations on the JavaFX application thread.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.AnnotationComponent;

import java.util.List;

import javafx.application.Platform;

import org.apache.log4j.Logger;

public class AnnotationFxPanel extends ControlListBaseFxPanel<AnnotationComponent> {

    private Logger logger = Logger.getLogger(this.getClass());

    public AnnotationFxPanel() {
        super.addCommonControlFeatures();
        this.setIconsOpacity(defaultIconOpacity);

        // Add annotation listener too.
        OperationManager.getInstance().annotationComponents.addListener(new WChangeListener() {

            @Override
            public void onChanged(WChangeEvent event) {
                // The source is cast to ImageInternalFrame; a source of any other type throws
                // ClassCastException here.
                createList((ImageInternalFrame) event.getSource());
            }
        });

    }

    @Override
    protected void createList(final ImageInternalFrame iif) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Cleared before the lookup, so a frame with no annotation list (null) ends up
                // with an empty list.
                list.getItems().clear();
                List<AnnotationComponent> tools = OperationManager.getInstance().getAnnotationComponents(iif);
                if (tools == null) {
                    return;
                }

                list.getItems().addAll(tools);
            }
        });

    }

}
