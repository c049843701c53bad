package com.telnorix.ui.internalframes.combine;

import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.tools.Utils;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

import org.apache.log4j.Logger;

/**
 * <em>CombineImagesController</em> implements the control logic of the <b>CombineImages</b>.
 */
public class CombineImagesController implements Initializable {

    @FXML
    private ImageView imageViewA;
    @FXML
    private ImageView imageViewB;
    @FXML
    private Button buttonCombine;
    @FXML
    private ComboBox comboBoxOperation;
    @FXML
    private ComboBox comboBoxOverflow;
    @FXML
    private TextField textFiledWeightA;
    @FXML
    private TextField textFiledWeightB;

    private Logger logger = Logger.getLogger(this.getClass());

    private BufferedImage imageA = null;
    private BufferedImage imageB = null;
    /**
     * Starting values match what initialize selects only if the first constant of each enum is ADD
     * and CUTABOVE8BITS; otherwise the selectFirst calls below overwrite them.
     */
    private CombineImages.Combination combination = CombineImages.Combination.ADD;
    private CombineImages.OverflowControl overflowControl = CombineImages.OverflowControl.CUTABOVE8BITS;
    /**
     * Unit weights combine both images unscaled until the user types a value into a weight field.
     */
    private double weightA = 1;
    private double weightB = 1;

    /**
     * Kept from the dropped frames so the result frame can be titled "A op B".
     */
    private String frameTitleA = "";
    private String frameTitleB = "";


    /**
     * Initializes the controller class.
     *
     * @param url the FXML location, may be <em>null</em>
     * @param rb the resorces for the locale, may be <em>null</em>
     */
    public void initialize(URL url, ResourceBundle rb) {
        assert imageViewA != null : "fx:id=\"imageViewA\" was not injected: check your FXML file 'CombineImages.fxml'.";
        assert imageViewB != null : "fx:id=\"imageViewB\" was not injected: check your FXML file 'CombineImages.fxml'.";
        assert buttonCombine != null : "fx:id=\"buttonCombine\" was not injected: check your FXML file 'CombineImages.fxml'.";
        assert comboBoxOperation != null : "fx:id=\"comboBoxOperation\" was not injected: check your FXML file 'CombineImages.fxml'.";
        assert comboBoxOverflow != null : "fx:id=\"comboBoxOverflow\" was not injected: check your FXML file 'CombineImages.fxml'.";

        // Set behaviour for image A.
        imageViewA.setOnDragOver(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                // Accepting in drag-over is required; without it JavaFX never delivers the drop
                // event to this view.
                event.acceptTransferModes(TransferMode.ANY);
                event.consume();
            }
        });

        imageViewA.setOnDragDropped(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                logger.debug("Formats...");
                Set<DataFormat> whatWeGot = event.getDragboard().getContentTypes();
                Iterator<DataFormat> it = whatWeGot.iterator();
                while (it.hasNext()) {
                    DataFormat dataFormat  = it.next();
                    logger.debug(dataFormat);
                }

                // The drag source puts the frame itself on the dragboard as a JVM-local object
                // reference; any other drop, such as a file, is refused.
                ImageInternalFrame iif = droppedFrame(event);
                if (iif == null) {
                    event.setDropCompleted(false);
                    event.consume();
                    return;
                }
                frameTitleA = iif.getTitle();
                // The view shows the frame's latest image from the operation history, so drops
                // after further edits pick up the edited state.
                imageA = OperationManager.getInstance().getLastImage(iif);

                // Clearing the dragboard drops the held frame reference once it has been read.
                event.getDragboard().clear();
                event.setDropCompleted(true);

                // Update the image in the Image View
                imageViewA.setImage(SwingFXUtils.toFXImage(imageA, null));

            // Flag that the event has been handled
            event.consume();
            }
        });

        // Set behaviour for image B.
        imageViewB.setOnDragOver(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                event.acceptTransferModes(TransferMode.ANY);
                event.consume();
            }
        });

        imageViewB.setOnDragDropped(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                event.getDragboard().getContentTypes();
                  // Same contract as the A view: a JVM-local reference to an ImageInternalFrame.
                  ImageInternalFrame iif = droppedFrame(event);
                if (iif == null) {
                    event.setDropCompleted(false);
                    event.consume();
                    return;
                }
                frameTitleB = iif.getTitle();
                imageB = OperationManager.getInstance().getLastImage(iif);

                event.getDragboard().clear();
                event.setDropCompleted(true);

                // Update the image in the Image View
                imageViewB.setImage(SwingFXUtils.toFXImage(imageB, null));

                // Flag that the event has been handled
                event.consume();
            }
        });

        // Populate the combobox for the combination function
        comboBoxOperation.getItems().clear();
        // Items are the enum constant names as strings so the listener can map them back with
        // valueOf.
        comboBoxOperation.getItems().addAll(Utils.toStringList(CombineImages.Combination.class));
        // Populate the combobox for the overflow control
        comboBoxOverflow.getItems().clear();
        comboBoxOverflow.getItems().addAll(Utils.toStringList(CombineImages.OverflowControl.class));

        // Set listener for the combination function combobox.
        comboBoxOperation.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // valueOf throws for a string that is not a constant name, so the list must hold
                // only the strings built from the enum above.
                combination = CombineImages.Combination.valueOf(newValue);
            }
        });
        // Selecting after attaching the listener makes the field follow the visible choice from
        // the start.
        comboBoxOperation.getSelectionModel().selectFirst();


        // Set listener for the overflow control combobox.
        comboBoxOverflow.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                overflowControl = CombineImages.OverflowControl.valueOf(newValue);
            }
        });
        comboBoxOverflow.getSelectionModel().selectFirst();


        // Set listener for the weight A text field.
        textFiledWeightA.textProperty().addListener(new ChangeListener<String>() {

            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Any text that is not a parseable double, including an empty field mid-edit,
                // throws NumberFormatException here and weightA keeps its previous value.
                weightA = Double.valueOf(newValue);
            }
        });


        // Set listener for the weight B text field.
        textFiledWeightB.textProperty().addListener(new ChangeListener<String>() {

            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                weightB = Double.valueOf(newValue);
            }
        });
    }


    /**
     * Combine both images yielding a new image.
     *
     * @param event information on the executed action.
     */
    public void combineImages(ActionEvent event) {
        logger.debug("Combine...");
        // Nothing is combined until an image is dropped on each view.
        if (imageA == null || imageB == null) {
            return;
        }
        BufferedImage result = CombineImages.combineImages(imageA, imageB, weightA, weightB, combination, overflowControl);
        NewImageUC newImageUC = new NewImageUC(result);
        // For example frames "left" and "right" with ADD give the title "left ADD right".
        newImageUC.setFrameTitle(frameTitleA + " " + combination.toString() + " " + frameTitleB);
        // Runs through the operation manager so the new image becomes a command in its history.
        OperationManager.getInstance().executeCommand(newImageUC.getIif(), newImageUC);
        logger.debug("Done");
    }

    /**
     * The image frame a drop carries, or null when it carries anything else.
     */
    private static ImageInternalFrame droppedFrame(DragEvent event) {
        DataFormat format = DataFormat.lookupMimeType("application/x-java-jvm-local-objectref");
        Object content = format == null ? null : event.getDragboard().getContent(format);
        return content instanceof ImageInternalFrame ? (ImageInternalFrame) content : null;
    }

}
