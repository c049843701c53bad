/*
 * Builds a single shared camera picker: on first use it asks CameraProvider for the camera
 * controllers and shows either a gray placeholder label, when there are none, or a list with one
 * entry per camera name and id that each controller reports, creating every camera at build time.
 * Choosing an entry sets the device bar text at once, then queues the heavier work on one
 * background thread: hand the camera to the control panel, open it if needed, then pass it to the
 * features and sensor panels and give its preview frame to the filters panel. With a single worker
 * thread, selections are handled strictly in the order they were made.
 */
package com.telnorix.ui.panels.video;

import com.telnorix.plugin.camera.Camera;
import com.telnorix.plugin.camera.CameraController;
import com.telnorix.plugin.camera.PreviewInternalFrame;
import com.telnorix.services.CameraProvider;
import com.telnorix.services.video.AbstractCamera;
import com.telnorix.services.video.VideoPreviewInternalFrame;
import com.telnorix.ui.panels.DeviceBarFxPanel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.apache.log4j.Logger;

public class CameraListFxPanel extends Parent {
    
    /**
     * Logs failures from the selection work, which otherwise has no caller to report to.
     */
    private Logger logger = Logger.getLogger(this.getClass());
    public Group root = new Group();
    private ListView<CameraListItem> list = new ListView<CameraListItem>();
    /** Runs the selection work one selection after another, so the last selection is set up last. */
    private final ExecutorService selectionWork = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r);
        // A daemon worker does not keep the JVM running when the application exits.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The JVM initializes this holder class only when getInstance first touches it, so the panel
     * and its camera list are built once, on first use.
     */
    private static class SingletonHolder {
        public static final CameraListFxPanel SINGLETONINSTANCE = new CameraListFxPanel();
    };

    /**
     * The first call builds the panel; cameras reported by controllers after that are not added,
     * since the list is filled only at construction.
     */
    public static CameraListFxPanel getInstance()
    {
        return CameraListFxPanel.SingletonHolder.SINGLETONINSTANCE;
    }
    private CameraListFxPanel() {
        initFx();
    }

    private void initFx() {
        // get the list of camera controllers
        List<CameraController> cameraControllers = CameraProvider.getInstance().getCameraList();
        if (cameraControllers.isEmpty()) {
            // no camera control exists, create a simple "NO CAMERAS" indicator :-)
            HBox hBox = new HBox();
            hBox.setPrefSize(330, 150);
            hBox.setAlignment(Pos.CENTER);
            Label label = new Label("No camera control plugin found!");
            label.setId("grayLabel");
            hBox.getChildren().add(label);
            getChildren().add(hBox);
        } else {
            // there is at least one camera control
            Iterator<CameraController> it = cameraControllers.iterator();
            while (it.hasNext()) {
                CameraController cameraController = it.next();
                Map<String, Integer> cameraList = cameraController.getCameraList();
                // Controllers that return a null map add no entries.
                if (cameraList != null) {
                    Iterator iterator = cameraList.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int id = cameraList.get(key);
                        // The map key becomes the display name, and createCamera runs now for each
                        // entry, before anything is selected.
                        list.getItems().add(new CameraListItem(id, key, cameraController.createCamera(id)));
                        // Removes the entry from the map this loop reads, so that map object is
                        // empty once the loop is done.
                        iterator.remove();
                    }
                }

            }
            list.getStyleClass().add("ws-list");
            list.setPrefSize(330, 150);
            list.setCellFactory(new Callback<ListView<CameraListItem>, ListCell<CameraListItem>>() {
                @Override
                public ListCell<CameraListItem> call(ListView<CameraListItem> p) {
                    // Each cell shows the item name through CustomListCell instead of the item's
                    // toString.
                    return new CustomListCell();
                }
            });

            // Selection work runs off the FX thread so opening the camera does not block it; the
            // work of each selection change waits for that of the one before.
            list.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CameraListItem>() {
                @Override
                public void changed(ObservableValue<? extends CameraListItem> ov, CameraListItem previousDevice, final CameraListItem selectedListItem) {
                    DeviceBarFxPanel.getInstance().setText(selectedListItem.getName());
                    selectionWork.execute(new Runnable() {
                        @Override
                        public void run() {
                            AbstractCamera cam;
                            try {
                                // A camera that is not an AbstractCamera fails this cast, and the
                                // catch below logs it.
                                cam = (AbstractCamera) selectedListItem.getCamera();
                                CameraControlFxPanel.getInstance().setCamera(cam);
                                // Reselecting an entry whose camera is already open skips
                                // openCamera, so it is not opened twice.
                                if(!cam.isOpened())
                                    selectedListItem.getCamera().openCamera();
                                
                                // The feature list is built only after the camera has been opened
                                // above.
                                CameraFeaturesFxPanel.getInstance().setCamera(cam);
                                CameraFeaturesFxPanel.getInstance().createList();
                                
                                SensorFxPanel.getInstance().setCamera(cam);
                                
                                // The preview frame is cast to VideoPreviewInternalFrame only to
                                // set its title to the entry name.
                                PreviewInternalFrame f = cam.getPreviewFrame();
                                CameraFiltersFxPanel.getInstance().setActiveFrame(f);
                                ((VideoPreviewInternalFrame)f).setTitle(selectedListItem.getName());
                            } catch (Throwable ex) {
                               // Any Throwable stops the rest of this selection's panel updates,
                               // but the worker thread goes on with later selections.
                               logger.error(ex);
                            }
                        }
                    });
                }
            });
            getChildren().add(list);
        }
    }
    
    private class CustomListCell extends ListCell<CameraListItem>
    {
        @Override
        public void updateItem(CameraListItem item, boolean empty) {
            super.updateItem(item, empty);
            if(item != null && !empty)
                setGraphic(new Label(item.getName()));
            else 
            {
                setGraphic(null);
                setText(null);
            }
        }
    }
    
    /**
     * Pairs a controller's camera id and name with the camera created for it.
     */
    private class CameraListItem {

        private int id;
        private String name;
        private Camera camera;
        private boolean opened = false;

        public CameraListItem(int id, String name, Camera camera) {
            this.id = id;
            this.name = name;
            this.camera = camera;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Camera getCamera() {
            return camera;
        }

        public boolean isOpened() {
            return opened;
        }

        public void setOpened(boolean opened) {
            this.opened = opened;
        }
    }
}
