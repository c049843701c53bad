/*
 * Backs the JavaFX image toolbar: it records which tool toggle is selected as a command string,
 * and other code pulls that string with per-tool settings through getSelectedToolCommand and
 * getSelectedToolProperties. Zoom, grid, resize, flip and rotate actions run against the active
 * frame taken from OperationManager, mostly as command objects passed to executeCommand. Rotation
 * keeps one pending RotateImageUC: every angle or direction change previews it with execute(), and
 * apply submits it and builds a fresh one. Option boxes open and close on secondary clicks, and
 * opening one collapses the other registered boxes. initialize must run first, because it fills
 * the command map and wires every binding and listener.
 */
package com.telnorix.ui.bars.toolbar;

import com.telnorix.imaging.utils.Constants;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.manager.commands.FlipImageUC;
import com.telnorix.manager.commands.ResizeImageUC;
import com.telnorix.manager.commands.RotateImageUC;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.plugin.common.ZoomEnabledImageFrame;
import com.telnorix.plugin.tool.ToolBarControl;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.ToolComponent;
import com.telnorix.ui.components.fx.ColorChooser;
import com.telnorix.ui.tools.WFxUtils;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import org.apache.log4j.Logger;

public class ToolBarController implements Initializable, ToolBarControl {

    @FXML
    ToggleButton measureIntensity;
    @FXML
    ToggleButton measureDistance;
    @FXML
    ToggleButton measureAngle;
    @FXML
    ToggleButton measureRadius;
    @FXML
    ToggleButton measureArc;
    @FXML
    ToggleButton annotationText;
    @FXML
    ToggleButton selectionRectangular;
    @FXML
    ToggleButton floodFill;
    @FXML
    ToggleButton edgeFollow;
    @FXML
    ToggleButton measureScale;
    @FXML
    Button grid;
    @FXML
    Button zoomIn;
    @FXML
    Button zoomOut;
    @FXML
    HBox rotateContextBox;
    @FXML
    Button rotateImage;
    @FXML
    Button rotateFlipHorizontal;
    @FXML
    Button rotateFlipVertical;
    @FXML
    ToggleButton rotateDirection;
    @FXML
    ImageView rotateDirectionImageView;
    @FXML
    ToggleButton rotateLock;
    @FXML
    ImageView rotateLockImageView;
    @FXML
    TextField rotateAngle;
    @FXML
    HBox resizeContextBox;
    @FXML
    Button resizeImage;
    @FXML
    ToggleButton freeRatio;
    @FXML
    ImageView freeRatioImageView;
    @FXML
    TextField newWidthTextField;
    @FXML
    TextField newHeightTextField;
    @FXML
    HBox floodFillContextBox;
    @FXML
    TextField floodFillToleranceTextFiled;
    @FXML
    Rectangle floodFillColorRectangle;
    @FXML
    HBox edgeFollowContextBox;
    @FXML
    ToggleButton followDirection;
    @FXML
    ImageView followDirectionImageView;
    @FXML
    ToggleButton followBoth;
    @FXML
    ImageView followBothImageView;
    /**
     * Raw ComboBox whose items are set in initialize to every Constants.Neighbor value.
     */
    @FXML
    ComboBox followStartPixel;

    private Logger logger = Logger.getLogger(ToolBarController.class);

    /**
     * Keyed by toggle button fx:id; toolSelectionChanged looks up the source button's id here to
     * get the command constant.
     */
    private Map<String, String> commands = new HashMap<>(8);
    /**
     * Static, so every instance of this controller shares one selected command. It holds the
     * literal string "null", not a null reference, when no tool is selected, which gives the
     * switch in getSelectedToolProperties a value to compare.
     */
    private static String actionCommand = "null";
    /**
     * Reused map: getSelectedToolProperties clears and refills it on each call, so a map returned
     * earlier changes on the next call.
     */
    private HashMap<String, Object> actionCommandProperties = new HashMap<>(2);

    private double contextX = 0d;
    private double contextY = 0d;

    /**
     * Bound both ways to the width and height text fields in initialize; the text listeners there
     * recompute one from the other while the aspect ratio is kept.
     */
    private IntegerProperty resizeWidthProperty = new SimpleIntegerProperty();
    private IntegerProperty resizeHeightProperty = new SimpleIntegerProperty();

    //Flood fill
    private Color floodFillColor = Color.RED;
    /**
     * Holds the last tolerance text that parsed as an int; text that does not parse leaves it
     * unchanged.
     */
    private int floodFillTolerance = 0;

    /**
     * Pending rotation, created by updateRotationCommand and previewed or submitted by rotate. It
     * is reset to null after an apply or a flip so that a new command is built for the changed
     * image, and it stays null while the active frame is not an ImageInternalFrame.
     */
    private RotateImageUC rotateImageUC = null;

    //EdgeFollow
    private Constants.Direction edgeFollowDirection = Constants.Direction.CLOCKWISE;
    /**
     * Stays WW until the user picks a value: initialize calls selectLast on the combo box before
     * adding the listener that writes this field.
     */
    private Constants.Neighbor edgeFollowNeighbor= Constants.Neighbor.WW;
    private boolean edgeFollowBoth = true;

    /**
     * Maps each collapsible options box to its expanded width in pixels; it is also the set that
     * enableMenuOptionsBox walks to collapse the other boxes.
     */
    private Map<HBox, Integer> optionsList = new HashMap<>();


    /**
     * Listener order matters here: each text field is bound to its property before its own change
     * listener is added, so by the time that listener runs the binding has already pushed the new
     * text into the property it reads.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        //Map command key to group command constant
        commands.put("measureIntensity", "MEASURE_INTENSITY");
        commands.put("measureDistance", "MEASURE_DISTANCE");
        commands.put("measureAngle", "MEASURE_ANGLE");
        commands.put("measureRadius", "MEASURE_RADIUS");
        commands.put("measureArc", "MEASURE_ARC");
        commands.put("annotationText", "ANNOTATION");
        commands.put("selectionRectangular", "SELECT_RECTANGULAR");
        commands.put("selectionCircular", "SELECT_CIRCLE");
        commands.put("floodFill", "FLOOD_FILL");
        commands.put("edgeFollow", "EDGE_FOLLOW");
        commands.put("measureScale", "MEASURE_SCALE");

        //Resize command listeners
        newHeightTextField.textProperty().bindBidirectional(resizeHeightProperty, NumberFormat.getInstance());
        // Text is parsed and formatted with the default-locale NumberFormat, so the field shows
        // the number in that locale's format.
        newWidthTextField.textProperty().bindBidirectional(resizeWidthProperty, NumberFormat.getInstance());
        newWidthTextField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
        // Keeps the aspect ratio while width is edited. Example: an 800x600 image with width typed
        // as 400 gives change 0.5 and height round(600*0.5)=300. Setting the height fires the
        // height listener, which computes round(800*300/600)=400, the current width, so in this
        // example no further change event follows.
        newWidthTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {

                // Any exception thrown while computing is ignored, and the other field keeps its
                // value.
                try {
                    if (!freeRatio.isSelected()) {
                        //if keep aspect ratio is selected, calculate new height
                        BufferedImage image = OperationManager.getInstance().getActiveFrameFirstImage();
                        int width = image.getWidth();
                        int height = image.getHeight();

                        double change = (resizeWidthProperty.doubleValue() / width);
                        resizeHeightProperty.setValue(Math.round(height * change));
                    }
                } catch (Exception ex) {
                }
            }
        });

        newHeightTextField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
        newHeightTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                try {
                    if (!freeRatio.isSelected()) {
                        //if keep aspect ratio is selected, calculate new width
                        BufferedImage image = OperationManager.getInstance().getActiveFrameFirstImage();
                        int width = image.getWidth();
                        int height = image.getHeight();

                        // Mirror of the width listener: width = round(width * newHeight/height),
                        // e.g. 800x600 with height 150 gives width 200.
                        double change = (resizeHeightProperty.doubleValue() / height);
                        resizeWidthProperty.setValue(Math.round(width * change));
                    }
                } catch (Exception ex) {
                }
            }
        });


        //Rotate
        rotateAngle.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
        // Each text change previews the rotation without applying it; a failure inside rotate is
        // only logged.
        rotateAngle.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                rotate(false);
            }
        });


        //Flood fill
        floodFillToleranceTextFiled.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
        floodFillToleranceTextFiled.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                try {
                    // Parse failures, such as empty text while the field is being cleared, are
                    // swallowed and the previous tolerance stays in effect.
                    floodFillTolerance = Integer.parseInt(t1);
                } catch (Exception ex) {
                }
            }
        });

        // The color chooser is built in code and appended to the flood fill box; each newly
        // selected color is stored for getSelectedToolProperties.
        ColorChooser floodFillColorChooser = new ColorChooser();
        floodFillContextBox.getChildren().add(floodFillColorChooser);
        floodFillColorChooser.selectedColor.addListener(new ChangeListener<Color>() {
            @Override
            public void changed(ObservableValue<? extends Color> value, Color oldValue, Color newValue) {
                floodFillColor = newValue;
            }
        });


        //Follow edge
        ObservableList<Constants.Neighbor> options = FXCollections.observableArrayList(Constants.Neighbor.values());
        // The last enum value is shown as selected, yet edgeFollowNeighbor keeps its WW default,
        // because the listener is added only afterwards.
        followStartPixel.setItems(options);
        followStartPixel.getSelectionModel().selectLast();
        followStartPixel.valueProperty().addListener(new ChangeListener<Constants.Neighbor>() {
            @Override
            public void changed(ObservableValue ov, Constants.Neighbor t, Constants.Neighbor t1) {
                edgeFollowNeighbor = t1;
            }
        });


        //Map context menu options with associated width
        optionsList.put(floodFillContextBox, 248);
        optionsList.put(edgeFollowContextBox, 229);
        optionsList.put(rotateContextBox, 281);
        optionsList.put(resizeContextBox, 221);


        // Each time the resize box turns visible, the fields are refilled from the active image's
        // current size. Those writes fire the text listeners, and with the ratio kept they
        // recompute from the same image, so the values stay consistent.
        resizeContextBox.visibleProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue == false && newValue == true) {
                try {
                    BufferedImage image = OperationManager.getInstance().getActiveFrameFirstImage();
                    resizeWidthProperty.setValue(image.getWidth());
                    resizeHeightProperty.setValue(image.getHeight());
                } catch (Exception ex) {
                    logger.error(ex.getMessage());
                }
            }
        });

        // Each time the rotate box turns visible, a pending rotation command is created if none
        // exists.
        rotateContextBox.visibleProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue == false && newValue == true) {
                updateRotationCommand();
            }
        });

    }


    //Actions
    public void toolSelectionChanged(ActionEvent event) {
        if (((ToggleButton) event.getSource()).isSelected()) {
            String sourceID = ((ToggleButton) event.getSource()).getId();
            actionCommand = commands.get(sourceID);
        } else {
            //Clear command
            actionCommand = "null";
        }
    }

    /**
     * Only frames implementing ZoomEnabledImageFrame zoom; for any other active frame the click
     * does nothing.
     */
    public void zoomInPressed(ActionEvent event) {
        ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
        if (activeFrame instanceof ZoomEnabledImageFrame) {
            ((ZoomEnabledImageFrame) activeFrame).increaseZoom();
        }
    }

    public void zoomOutPressed(ActionEvent event) {
        ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
        if (activeFrame instanceof ZoomEnabledImageFrame) {
            ((ZoomEnabledImageFrame) activeFrame).decreaseZoom();
        }
    }

    /**
     * Requests the "GRID" tool component for the active layered frame and adds it through an
     * AddToolUC routed via executeCommand; other frame types are ignored.
     */
    public void gridVisibilityChanged(ActionEvent event) {
        ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
        if (activeFrame instanceof LayeredInternalFrame) {

            ToolComponent toolComponent = ToolsProvider.getInstance().getToolComponent((LayeredInternalFrame) activeFrame, "GRID");

            OperationManager.getInstance().executeCommand(activeFrame, new AddToolUC((LayeredInternalFrame) activeFrame, toolComponent));

        }
    }



    //Activate context menu on secondary button click
    public void resizeMouseClicked(MouseEvent mouseEvent) {

        if (mouseEvent.getButton() == MouseButton.SECONDARY) {
            if (resizeContextBox.isDisabled()) {
                //disable others
                enableMenuOptionsBox(resizeContextBox);
            } else {
                disableMenuOptionsBox(resizeContextBox);
            }
        }
    }

    /**
     * Same secondary-click toggle as resizeMouseClicked, for the rotate box.
     */
    public void rotateMouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseButton.SECONDARY) {
            if (rotateContextBox.isDisabled()) {
                enableMenuOptionsBox(rotateContextBox);
            } else {
                disableMenuOptionsBox(rotateContextBox);
            }
        }
    }

    /**
     * Same secondary-click toggle, for the flood fill box.
     */
    public void floodFillMouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseButton.SECONDARY) {
            if (floodFillContextBox.isDisabled()) {
                enableMenuOptionsBox(floodFillContextBox);
            } else {
                disableMenuOptionsBox(floodFillContextBox);
            }
        }
    }

    /**
     * Same secondary-click toggle, for the edge-follow box.
     */
    public void edgeFollowMouseClicked(MouseEvent mouseEvent){
        if (mouseEvent.getButton() == MouseButton.SECONDARY) {
            if (edgeFollowContextBox.isDisabled()) {
                enableMenuOptionsBox(edgeFollowContextBox);
            } else {
                disableMenuOptionsBox(edgeFollowContextBox);
            }
        }
    }


    public String getSelectedToolCommand() {
        return actionCommand;
    }

    /**
     * Properties exist only for FLOOD_FILL (tolerance, color) and EDGE_FOLLOW (direction, both,
     * neighbor); any other command returns the cleared, empty map.
     */
    public HashMap<String, Object> getSelectedToolProperties() {

        actionCommandProperties.clear();

        switch (actionCommand){
            case "FLOOD_FILL":
                actionCommandProperties.put("tolerance", floodFillTolerance);
                actionCommandProperties.put("color", floodFillColor);
                break;

            case "EDGE_FOLLOW":
                actionCommandProperties.put("direction", edgeFollowDirection);
                actionCommandProperties.put("both", edgeFollowBoth);
                actionCommandProperties.put("neighbor", edgeFollowNeighbor);
                break;

            default:
            break;
        }
        return actionCommandProperties;
    }


    /**
     * Only logs at debug level; actionCommand and the toggle buttons keep their state.
     */
    @Override
    public void clearToolSelection() {
        logger.debug("Clear NOT IMPLEMENTED");
    }


    /*Resize*/
    public void resizeImagePressed(ActionEvent event) {
        resize();
    }


    public void resizeRatioChanged(ActionEvent event) {


        if (freeRatio.isSelected()) {
            freeRatioImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/ratio_free.png")));
        } else {
            freeRatioImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/ratio_keep.png")));
        }
    }

    /**
     * Reads the two bound properties and resizes only an ImageInternalFrame; any exception is
     * logged and the image is left unchanged.
     */
    private void resize() {
        try {

            int width = resizeWidthProperty.getValue();
            int height = resizeHeightProperty.getValue();

            ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();

            if (activeFrame instanceof ImageInternalFrame) {
                OperationManager.getInstance().executeCommand(activeFrame, new ResizeImageUC((ImageInternalFrame) activeFrame, width, height));

            }
        } catch (Exception ex) {
            logger.error(ex);
        }
    }



    //Rotate, Flip
    private void updateRotationCommand() {
        //check if a rotation command is in progress

        if (rotateImageUC == null) {
            double angle = Double.parseDouble(rotateAngle.getText());
            Constants.Direction direction = Constants.Direction.CLOCKWISE;

            // The toggle selected means counterclockwise; this mapping must match the one in
            // rotate.
            if (rotateDirection.isSelected()) {
                direction = Constants.Direction.COUNTERCLOCKWISE;
            }

            ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();

            if (activeFrame instanceof ImageInternalFrame) {
                rotateImageUC = new RotateImageUC((ImageInternalFrame) activeFrame, direction, angle, false, true);
            }
        }
    }

    /**
     * The Rotate button applies the current angle and direction through rotate(true).
     */
    public void rotateImagePressed(ActionEvent event) {
        rotate(true);
    }

    /**
     * Swaps the direction icon and then previews with the new direction, which rotate reads from
     * rotateDirection.
     */
    public void rotationDirectionChanged(ActionEvent event) {

        if (rotateDirection.isSelected()) {
            rotateDirectionImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/rotate_left.png")));
        } else {
            rotateDirectionImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/rotate_right.png")));
        }

        rotate(false);
    }

    /**
     * Swaps the lock icon and re-previews the rotation with the current angle and direction.
     */
    public void rotationLockChanged(ActionEvent event) {

        if (rotateLock.isSelected()) {
            rotateLockImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/lock.png")));
        } else {
            rotateLockImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/lock_open.png")));
        }

        rotate(false);
    }

    /**
     * Submits a vertical flip, then discards the pending rotation and builds a new one from the
     * flipped frame.
     */
    public void rotateFlipVertival(ActionEvent event) {

        ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();

        if (activeFrame instanceof ImageInternalFrame) {
            FlipImageUC flipImageUC = new FlipImageUC((ImageInternalFrame) activeFrame, Constants.Orientation.VERTICAL, true, true);
            // The frame is fetched again for executeCommand, while the flip was built with the
            // frame fetched above.
            OperationManager.getInstance().executeCommand(OperationManager.getInstance().getActiveFrame(), flipImageUC);

            //clean up/rotate command is outdated since the image is flipped now
            rotateImageUC = null;
            //create new command for the flipped image
            updateRotationCommand();
        }
    }

    /**
     * Horizontal counterpart of rotateFlipVertival, with the same reset of the pending rotation.
     */
    public void rotateFlipHorizontal(ActionEvent event) {

        ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();

        if (activeFrame instanceof ImageInternalFrame) {
            FlipImageUC flipImageUC = new FlipImageUC((ImageInternalFrame) activeFrame, Constants.Orientation.HORIZONTAL, true, true);
            OperationManager.getInstance().executeCommand(OperationManager.getInstance().getActiveFrame(), flipImageUC);

            //clean up/rotate command is outdated since the image is flipped now
            rotateImageUC = null;
            //create new command for the flipped image
            updateRotationCommand();
        }
    }

    /**
     * Reads the angle and direction fresh on each call, then either submits the pending command
     * (apply true) or previews it with execute() (apply false). Any exception, including an
     * unparseable angle, is logged and nothing else happens.
     */
    private void rotate(boolean apply) {
        try {

            double angle = Double.parseDouble(rotateAngle.getText());
            Constants.Direction direction = Constants.Direction.CLOCKWISE;

            if (rotateDirection.isSelected()) {
                direction = Constants.Direction.COUNTERCLOCKWISE;
            }

            // Throws when rotateImageUC is null, for example while no image frame is active; the
            // catch below only logs it.
            rotateImageUC.setParameters(direction, angle, apply);


            // After submission, a new pending command is built so the next preview starts from the
            // rotated image.
            if (apply) {
                OperationManager.getInstance().executeCommand(OperationManager.getInstance().getActiveFrame(), rotateImageUC);
                //create new command for the rotated image
                rotateImageUC = null;
                updateRotationCommand();
            } else {
                rotateImageUC.execute();
            }


        } catch (Exception ex) {
            logger.error(ex);
        }


    }


    //Follow edge
    public void followDirectionChanged(ActionEvent event) {
        if (followDirection.isSelected()){
            followDirectionImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/rotate_left.png")));
            edgeFollowDirection = Constants.Direction.CLOCKWISE;
        }else{
            followDirectionImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/rotate_right.png")));
            edgeFollowDirection = Constants.Direction.COUNTERCLOCKWISE;
        }

    }

    /**
     * The toggle state is copied into edgeFollowBoth and the icon is swapped to match.
     */
    public void followBothChanged(ActionEvent event) {
        if (followBoth.isSelected()){
            followBothImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/ratio_free.png")));
            edgeFollowBoth = true;
        }else{
            followBothImageView.setImage(new Image(this.getClass().getResourceAsStream("/com/telnorix/resources/icons/ratio_keep.png")));
            edgeFollowBoth = false;
        }
    }


    //Options box management
    private void disableMenuOptionsBox(HBox box) {
        box.setVisible(false);
        box.setDisable(true);
        box.setPrefWidth(0);
        box.setMinWidth(0);
        box.setMaxWidth(0);
    }

    /**
     * Example: opening the flood fill box raises its max width to 248, then animates prefWidth
     * from its current value (0 if it was collapsed) to 248 over 200 ms. The cycle count is 1, so
     * auto-reverse never plays backward.
     */
    private void enableMenuOptionsBox(HBox box) {

        // Unboxes the map value, so the box must be one of the four registered in initialize.
        int width = optionsList.get(box);

        box.setVisible(true);
        box.setDisable(false);
        box.setMaxWidth(width);

        Timeline timeline = new Timeline();
        timeline.setCycleCount(1);
        timeline.setAutoReverse(true);
        KeyValue kv = new KeyValue(box.prefWidthProperty(), width);
        KeyFrame kf = new KeyFrame(Duration.millis(200), kv);
        timeline.getKeyFrames().add(kf);
        timeline.play();

        //disable other options box
        optionsList.keySet().stream().
                filter((b) -> !b.equals(box)).
                filter((b) -> !b.isDisabled()).
                forEach((b) -> {
                    disableMenuOptionsBox(b);
        });

    }

}
