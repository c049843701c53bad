/*
 * Shows a single shared sensor region-of-interest editor, or a gray placeholder label when
 * CameraProvider has no camera controllers. Sizes and offsets are kept in sensor pixels in integer
 * properties and drawn in a 115 by 76 unit area, with normX and normY giving sensor pixels per
 * drawing unit. A translucent rectangle takes its size from the region size divided by that scale.
 * Dragging it or pressing Center changes its layout position, and listeners turn that position
 * back into pixel offsets. Text fields are bound both ways to the size and offset properties, so
 * typed numbers and drawn shapes stay in step.
 */
package com.telnorix.ui.panels.video;

import com.telnorix.plugin.camera.CameraController;
import com.telnorix.services.CameraProvider;
import com.telnorix.services.video.AbstractCamera;

import java.text.NumberFormat;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.apache.log4j.Logger;

public class SensorFxPanel extends Parent {

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Size of the drawing area in panel units; the sensor maximum is divided by these to get the
     * scale.
     */
    private static final int MAXWIDTH = 115;
    private static final int MAXHEIGHT = 76;
    /**
     * Offset of the drawing area from the panel origin, used both to place the rectangle and to
     * turn panel mouse coordinates into drawing coordinates.
     */
    private static final int SHIFTX = 27;
    private static final int SHIFTY = 27;

    /**
     * Full sensor size in pixels, defaulting to 640 by 480 until something sets it.
     */
    private IntegerProperty sensorMaxWidth = new SimpleIntegerProperty(640);
    private IntegerProperty sensorMaxHeight = new SimpleIntegerProperty(480);

    /**
     * Region size in pixels; the 320 by 240 default is half of each default sensor dimension.
     */
    private IntegerProperty sensorROIWidth = new SimpleIntegerProperty(320);
    private IntegerProperty sensorROIHeight = new SimpleIntegerProperty(240);

    /**
     * Top-left of the region in sensor pixels, written from the rectangle's position.
     */
    private IntegerProperty offsetX = new SimpleIntegerProperty(0);
    private IntegerProperty offsetY = new SimpleIntegerProperty(0);

    /**
     * Bound to the editable state of the matching text fields, so clearing one makes those fields
     * read-only.
     */
    private BooleanProperty sizeEditable = new SimpleBooleanProperty(true);
    private BooleanProperty offsetEditable = new SimpleBooleanProperty(true);
    // normalized camera sensor
    private DoubleProperty normX = new SimpleDoubleProperty(0);
    private DoubleProperty normY = new SimpleDoubleProperty(0);
    /**
     * Holds the camera most recently passed to setCamera.
     */
    private AbstractCamera camera;

    /**
     * The JVM initializes this holder only on the first getInstance call, so the panel is built
     * once.
     */
    private static class SingletonHolder {

        public static final SensorFxPanel SINGLETONINSTANCE = new SensorFxPanel();
    };

    public static SensorFxPanel getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    private SensorFxPanel() {
        init();
    }

    private void init() {
        // get the list of camera controllers
        List<CameraController> cameraControllers = CameraProvider.getInstance().getCameraList();
        // Same placeholder as the camera list panel, so both look alike when no controller exists.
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
            Group root = new Group();

            // Recomputed whenever sensorMaxWidth changes, so the scale follows the sensor size.
            normX.bind(new DoubleBinding() {
                {
                    super.bind(sensorMaxWidth);
                }

                @Override
                protected double computeValue() {
                    return sensorMaxWidth.doubleValue() / MAXWIDTH;
                }
            });
            normY.bind(new DoubleBinding() {
                {
                    super.bind(sensorMaxHeight);
                }

                @Override
                protected double computeValue() {
                    return sensorMaxHeight.doubleValue() / MAXHEIGHT;
                }
            });
            final TextField tfROIWidth = new TextField();
            final TextField tfROIHeight = new TextField();
            final TextField tfoffsetX = new TextField();
            final TextField tfoffsetY = new TextField();

            Label lSensorSize = new Label();
            lSensorSize.textProperty().bind(new StringBinding() {
                {
                    super.bind(sensorMaxWidth, sensorMaxHeight);
                }

                @Override
                protected String computeValue() {
                    return "Max size: " + sensorMaxWidth.get() + "x" + sensorMaxHeight.get();
                }
            });
            // NumberFormat.getInstance formats in the default locale, so larger values such as
            // 1280 may show with a grouping separator.
            Bindings.bindBidirectional(tfoffsetX.textProperty(), offsetX, NumberFormat.getInstance());
            Bindings.bindBidirectional(tfoffsetY.textProperty(), offsetY, NumberFormat.getInstance());
            Bindings.bindBidirectional(tfROIWidth.textProperty(), sensorROIWidth, NumberFormat.getInstance());
            Bindings.bindBidirectional(tfROIHeight.textProperty(), sensorROIHeight, NumberFormat.getInstance());

            tfROIWidth.editableProperty().bind(sizeEditable);
            tfROIHeight.editableProperty().bind(sizeEditable);
            tfoffsetX.editableProperty().bind(offsetEditable);
            tfoffsetY.editableProperty().bind(offsetEditable);
            tfoffsetX.setOnKeyReleased(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent t) {
                    if (t.getCode() == KeyCode.ENTER) {
                    }
                }
            });
            sensorROIWidth.addListener(new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
                }
            });
            sensorROIHeight.addListener(new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
                }
            });
            offsetX.addListener(new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
                }
            });
            offsetY.addListener(new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
                }
            });


            // sensor bg image
            ImageView bgImageView = new ImageView();
            // The image sits at 10,10 and the rectangle at SHIFTX,SHIFTY, so the drawing area
            // starts 17 units inside the image's corner.
            Image img = new Image(SensorFxPanel.class.getResourceAsStream("/com/telnorix/resources/sensor.png"));
            bgImageView.setImage(img);
            bgImageView.setTranslateX(10);
            bgImageView.setTranslateY(10);

            // ROI rectangle
            final Rectangle rect = new Rectangle();
            rect.setFill(Color.web("0x01f60033"));
            rect.setStroke(Color.web("0x01f600"));
            rect.setStrokeWidth(1);
            rect.setTranslateX(SHIFTX);
            rect.setTranslateY(SHIFTY);
            // With the defaults, 320 / 5.565 gives a width of about 57.5 units. The binding lists
            // only sensorROIWidth as a dependency, so it recomputes when the region width changes
            // and reads whatever normX holds at that moment.
            rect.widthProperty().bind(new DoubleBinding() {
                {
                    super.bind(sensorROIWidth);
                }

                @Override
                protected double computeValue() {
                    return (sensorROIWidth.doubleValue() * (1d / normX.doubleValue()));
                }
            });
            // With the defaults, 240 / 6.316 gives a height of 38 units. As with the width, only
            // sensorROIHeight triggers a recompute.
            rect.heightProperty().bind(new DoubleBinding() {
                {
                    super.bind(sensorROIHeight);
                }

                @Override
                protected double computeValue() {
                    return sensorROIHeight.doubleValue() * (1d / normY.doubleValue());
                }
            });
            // Converts drawing units back to sensor pixels and truncates. For example, layoutX 10
            // gives 10 * 5.565 = 55.65, so offsetX becomes 55.
            rect.layoutXProperty().addListener(new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
                    offsetX.setValue((int) (rect.getLayoutX() * normX.doubleValue()));
                }
            });
            // Same conversion for the vertical offset, using normY.
            rect.layoutYProperty().addListener(new ChangeListener<Number>() {

                @Override
                public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
                    offsetY.setValue((int) (rect.getLayoutY() * normY.doubleValue()));
                }
            });
            rect.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Panel coordinates are shifted by SHIFTX/SHIFTY so x and y are relative to
                    // the rectangle's translated origin.
                    Point2D local = sceneToLocal(event.getSceneX(), event.getSceneY());
                    double x = local.getX() - SHIFTX;
                    double y = local.getY() - SHIFTY;
                    // left and right border
                    if (x < 0.0d) {
                        x = 0d;
                    } else if ((x + rect.getWidth()) > MAXWIDTH) {
                        x = MAXWIDTH - rect.getWidth();
                    }
                    // top and bottom border
                    if (y < 0.0d) {
                        y = 0d;
                    } else if ((y + rect.getHeight()) > MAXHEIGHT) {
                        y = MAXHEIGHT - rect.getHeight();
                    }

                    // Setting the layout position fires the layout listeners above, which update
                    // offsetX and offsetY.
                    rect.setLayoutX(x);
                    rect.setLayoutY(y);

                    // Consuming the event keeps the drag from reaching parent nodes.
                    event.consume();
                }
            });
            rect.setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                }
            });

            Button centerButton = new Button("Center");
            centerButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    // With the default 57.5 by 38 rectangle this gives 28.75 and 19, and the
                    // layout listeners turn those into pixel offsets.
                    double x = (MAXWIDTH - rect.getWidth()) / 2.0d;
                    double y = (MAXHEIGHT - rect.getHeight()) / 2.0d;

                    rect.setLayoutX(x);
                    rect.setLayoutY(y);
                }
            });

            // layout elements
            GridPane gridPane = new GridPane();
            gridPane.setHgap(5);
            // Two fixed 50-unit columns hold a label and its field; the size label and the Center
            // button span both columns.
            gridPane.getColumnConstraints().add(new ColumnConstraints(50));
            gridPane.getColumnConstraints().add(new ColumnConstraints(50));
            gridPane.setPrefSize(150, 180);

            // Moves the form to the right of the sensor image so the two do not overlap.
            gridPane.setTranslateX(170);
            gridPane.setTranslateY(10);

            gridPane.add(lSensorSize, 0, 0, 2, 1);
            gridPane.addRow(1, new Label("Width: "), tfROIWidth);
            gridPane.addRow(2, new Label("Height: "), tfROIHeight);
            gridPane.addRow(3, new Label("Offset X: "), tfoffsetX);
            gridPane.addRow(4, new Label("Offset Y: "), tfoffsetY);
            gridPane.add(centerButton, 0, 5, 2, 1);

            root.getChildren().addAll(bgImageView, rect, gridPane);

            getChildren().add(root);
        }
    }

    /**
     * Stores the camera chosen in the camera list. It is called from that panel's selection worker
     * thread, not the FX application thread.
     */
    public void setCamera(AbstractCamera camera) {
        this.camera = camera;
        try {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Exception ex) {
            logger.error("Failed to get sensor parameters :: " + ex);
        }

    }
}
