/*
 * Defines a colour-picking control whose chosen colour lives in the public selectedColor property.
 * The same property is handed to ColorChooserSkin, which draws the swatch and writes or reacts to
 * that value. The cursor turns to a hand only while the control is at full opacity.
 */
package com.telnorix.ui.components.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.control.Control;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class ColorChooser extends Control {

    private Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Starts with a null value; the skin's swatch stays red until this property changes.
     */
    public ObjectProperty<Color> selectedColor;
    
    public ColorChooser() {
        selectedColor = new SimpleObjectProperty<>();
        setSkin(new ColorChooserSkin(this, selectedColor));

        // Setting cursor handler
        this.setOnMouseEntered(new EventHandler<MouseEvent>() {
           @Override public void handle(MouseEvent me) {
              // Opacity below exactly 1 is treated as disabled, matching the skin's click check,
              // so no hand cursor is shown then.
              if (ColorChooser.this.getOpacity() == 1)
                ColorChooser.this.setCursor(Cursor.HAND); // update cursor
           }
        });

        this.setOnMouseExited(new EventHandler<MouseEvent>() {
           @Override public void handle(MouseEvent me) {
              ColorChooser.this.setCursor(Cursor.DEFAULT); // update cursor
           }
        });
    }
}
