/*
 * Controller for an FXML message dialog whose labels, detail text area, image view, buttons and
 * check box are injected by the loader and then filled through the setters. The single-field
 * setters change their control on the calling thread. setAllText and setImage instead post their
 * work to the JavaFX application thread with Platform.runLater, so they may be called from other
 * threads and take effect shortly afterwards.
 */
package com.telnorix.ui.internalframes.modal;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * This is a modal dialog for generic Messages.
 *
 */
public class ModalWindowController implements Initializable {

    @FXML
    public Button buttonOK;

    @FXML
    public Button buttonCancel;

    @FXML
    Label labelHighlighted;

    @FXML
    Label labelNormal;
    
    @FXML
    public CheckBox checkBoxDoNotShowAgain;
    
    @FXML
    ImageView image;
    
    @FXML
    TextArea detailsText;
 
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    public void firedOK(ActionEvent event) {
        
    }
    
    public void firedCancel(ActionEvent event) {
        
    }
    
    public void selectionDoNotShowChanged(ActionEvent event) {
        
    }
    
    /**
     * Unlike setAllText, this sets the label at once on the caller's thread, so it belongs on the
     * JavaFX application thread after FXML injection.
     */
    public void setHighlightedText(String text) {
        labelHighlighted.setText(text);
    }
    
    public void setNormalText(String text) {
        labelNormal.setText(text);
    }
    
    public void setDetailsText(String text) {
        detailsText.setText(text);
    }
    
    public void setAllText(String highlightedText, String normalText, String details) {
         // All three texts are set in one queued task, so they change together rather than one at
         // a time.
         Platform.runLater(new Runnable() {
            @Override
            public void run() {
                labelHighlighted.textProperty().set(highlightedText);
                labelNormal.textProperty().set(normalText);
                detailsText.textProperty().set(details);
            }
        });
    }

    public void setImage(String imagePath) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Class.getResourceAsStream resolves the path against this class: a leading slash
                // starts at the classpath root, otherwise the path is relative to this package.
                image.setImage(new Image(ModalWindowController.class.getResourceAsStream(imagePath)));
            }
        });
    }

}
