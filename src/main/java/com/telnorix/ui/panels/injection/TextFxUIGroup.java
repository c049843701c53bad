/*
 * Side-panel row for a text annotation, with a field for its text, a font size field and a label
 * with the anchor's pixel coordinates. Text reaches the component only when Enter is pressed. The
 * font size is applied on every edit that matches an integer pattern. Component "text" and
 * "position" events, queued onto the FX thread, update the field and the coordinate label.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.TextComponent;

import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class TextFxUIGroup extends DragableFxUIGroup<TextComponent> {

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Holds the anchor coordinate text shown by the label, which is bound to it.
     */
    private StringProperty pointA = new SimpleStringProperty();
    /**
     * Bound both ways to the text field, so a "text" event also updates what the field shows.
     */
    private StringProperty text = new SimpleStringProperty();
    protected String iconName;

    protected ImageView iconImageView;

    private TextField fontSizeTextField;

    /**
     * Bound to the size field through a NumberFormat converter, so the field shows this integer as
     * text.
     */
    private IntegerProperty fontSizeProperty = new SimpleIntegerProperty();

    public TextFxUIGroup(TextComponent component) {
        super(component);
        init();
    }

    private void init() {
        // The icon path is fixed here; iconName is not used to build it.
        Image labelImage = new Image(TextFxUIGroup.class.getResourceAsStream("/com/telnorix/resources/icons/text.png"));
        iconImageView = new ImageView(labelImage);

        Label pointALabel = new Label();
        Bindings.bindBidirectional(pointALabel.textProperty(), pointA);

        TextField textField = new TextField();
        Bindings.bindBidirectional(textField.textProperty(), text);
        // Seeds the field, and through the binding the text property, with the component's current
        // text.
        textField.setText(component.getText());
        // Fires when Enter is pressed, so typing alone leaves the component's text unchanged.
        textField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                component.setText(textField.getText());
            }
        });

        fontSizeTextField = new TextField();
        fontSizeTextField.setPrefWidth(35);
        Bindings.bindBidirectional(fontSizeTextField.textProperty(), fontSizeProperty, NumberFormat.getInstance());
        fontSizeTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                // Only text matching the pattern reaches Integer.parseInt: "14" applies size 14
                // and repaints, while "" or "1a" is ignored.
                if (newValue.matches("-?\\d+(.d+)?")) {
                    component.setFontSize(Integer.parseInt(newValue));
                    component.repaint();
                }
            }
        });
        // Seeding after the listener is attached means the field text this produces also runs the
        // listener, e.g. size 12 turns the field from "0" to "12", writes 12 back and repaints.
        fontSizeProperty.setValue(component.getFontSize());

        // Fills the coordinate label before any position event arrives.
        componentPointsChanged();

        HBox hBox = new HBox();
        hBox.setSpacing(5);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.getChildren().add(iconImageView);
        hBox.getChildren().add(textField);
        hBox.getChildren().add(new Label("Size"));
        hBox.getChildren().add(fontSizeTextField);
        hBox.getChildren().add(pointALabel);
        group.getChildren().add(hBox);

        component.addPropertyListener(evt -> Platform.runLater(() ->
        {
            switch (evt.getPropertyName()) {
                case "text":
                    // Writing the property updates the text field through the bidirectional
                    // binding.
                    text.setValue((String) evt.getNewValue());
                    break;

                case "position":
                    componentPointsChanged();
                    break;
            }
        }));
    }

    /**
     * Reads anchor 0 only. Any exception is swallowed and the label keeps its previous text.
     */
    public void componentPointsChanged() {
        try {
            pointA.setValue("(" + component.getAnchorPoint(0).getPixelCoordinateX() + ";" + component.getAnchorPoint(0).getPixelCoordinateY() + ")");
        } catch (Exception e) {
        }
    }
}
