package com.telnorix.ui.panels.video;

import com.telnorix.services.video.AbstractCamera;
import com.telnorix.ui.panels.HightAdjustableFxPanel;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.layout.BorderPane;

import org.apache.log4j.Logger;

/**
 * This panel displays the available features of each attached webcam
 */
public class CameraFeaturesFxPanel extends HightAdjustableFxPanel {

    private Logger logger = Logger.getLogger(this.getClass());
    private final BorderPane root = new BorderPane();
    private AbstractCamera camera;

    /**
     * Singleton design pattern for the CameraFeaturesFxPanel class.
     */
    private static class SingletonHolder {
        public static final CameraFeaturesFxPanel SINGLETONINSTANCE = new CameraFeaturesFxPanel();
    }

    /**
     * Singleton design pattern for the CameraFeaturesFxPanel class.
     */
    public static CameraFeaturesFxPanel getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    /**
     * Class Contructor
     */
    private CameraFeaturesFxPanel() {
        // The root follows heightAvailableProperty, which is kept 30 pixels below the preferred
        // height.
        root.prefHeightProperty().bind(heightAvailableProperty);
        getChildren().add(root);
    }

    /**
     * creates the list with the features for a specific camera
     */
    public void createList() {
        // The list is rebuilt on the FX thread; a null camera throws inside the try block and only
        // gets logged.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                Object featuresList = null;
                try {
                    featuresList = camera.getFeaturesList();
                } catch (Exception e) {
                    logger.error(e);
                }
                // The old content is cleared first, so a failure or a non-Group result leaves the
                // panel empty.
                root.getChildren().clear();
                if (featuresList != null && featuresList instanceof Group) {
                    Group featuresListGroup = (Group) featuresList;
                    // prefWidth only computes a value and does not set the width.
                    featuresListGroup.prefWidth(360);
                    root.setCenter(featuresListGroup);
                    BorderPane.setAlignment(featuresListGroup, Pos.TOP_LEFT);
                }
            }
        });
    }

    /**
     * Set the camera whose features are listed
     */
    public void setCamera(AbstractCamera camera) {
        // The list is only built when createList is called, not when the camera is set.
        this.camera = camera;
    }

    @Override
    protected void heightAvailableChanged() {
        heightAvailableProperty.set(preferredHeight - 30);
    }
}
