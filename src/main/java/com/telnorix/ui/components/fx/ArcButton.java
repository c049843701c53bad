/*
 * Defines a control whose look comes entirely from the ArcButtonSkin set in the constructor; its
 * own behaviour is a hand cursor while the pointer is over it and the default cursor once it
 * leaves.
 */
package com.telnorix.ui.components.fx;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.control.Control;
import javafx.scene.input.MouseEvent;

import org.apache.log4j.Logger;

public class ArcButton extends Control {

    private Logger logger = Logger.getLogger(this.getClass());
            
   public ArcButton() {

       // The skin is built once here, so the arc shape exists as soon as the control is created.
       setSkin(new ArcButtonSkin(this));
            
       // Setting cursor handler
       this.setOnMouseEntered(new EventHandler<MouseEvent>() {
          @Override public void handle(MouseEvent me) {
             ArcButton.this.setCursor(Cursor.HAND); // update cursor
          }
       });

       this.setOnMouseExited(new EventHandler<MouseEvent>() {
          @Override public void handle(MouseEvent me) {
             ArcButton.this.setCursor(Cursor.DEFAULT); // update cursor
          }
       });        
    }
}
