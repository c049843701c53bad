/*
 * Draws a ColorChooser as an icon plus a small colour swatch, and opens a context menu holding a
 * ColorPickerContextFxPanel on a left click. The selectedColor property is the link between them:
 * the panel receives it, and a listener repaints the swatch whenever its value changes. Clicks are
 * ignored unless the control's opacity is exactly 1.
 */
package com.telnorix.ui.components.fx;

import com.telnorix.ui.panels.ColorPickerContextFxPanel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.apache.log4j.Logger;

public class ColorChooserSkin implements Skin<ColorChooser> {

    private Logger logger = Logger.getLogger(this.getClass());

    private Group root;
    private ColorChooser control;

    public ColorChooserSkin(ColorChooser control, ObjectProperty<Color> selectedColor) {
        this.root = new Group();
        this.control = control;

        drawControl(selectedColor);
    }

    private void drawControl(ObjectProperty<Color> selectedColor) {

        // The 15×15 swatch sits at (10, 10) inside the group and starts red, whatever the property
        // holds.
        Rectangle rect = new Rectangle(15, 15);
        rect.setFill(Color.RED);
        rect.setLayoutX(10);
        rect.setLayoutY(10);
        
        Image imageIcon = new Image(ColorChooserSkin.class.getResourceAsStream("/com/telnorix/resources/icons/edges.png"));
        ImageView iconView = new ImageView(imageIcon);
        
        ContextMenu colorMenu = new ContextMenu();
        // context menu for the Edges Color Choose
        CustomMenuItem menuItem = new CustomMenuItem();
        // The panel gets the same property object the control exposes, so the menu, the control
        // and the swatch all share one colour value.
        ColorPickerContextFxPanel colorPickerPanel = new ColorPickerContextFxPanel(selectedColor);
        menuItem.setContent(colorPickerPanel);
        colorMenu.getItems().add(menuItem);
        
        // open the color menu on a left click while the control is fully enabled
        EventHandler clickHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                // The menu opens at the click's screen position, anchored to the icon even when
                // the swatch was clicked, and only for the primary button at full opacity.
                if (e.getButton() == MouseButton.PRIMARY && control.getOpacity() == 1) {
                    colorMenu.show(iconView , e.getScreenX(), e.getScreenY());
                }
            }
        };
        
        iconView.addEventHandler(MouseEvent.MOUSE_CLICKED, clickHandler);
        // One handler serves both nodes, so either one opens the same menu.
        rect.addEventHandler(MouseEvent.MOUSE_CLICKED, clickHandler);
        
        selectedColor.addListener(new ChangeListener<Color>() 
        {
            @Override
            public void changed(ObservableValue<? extends Color> value, Color oldValue, Color newValue) {
                // A null new value leaves the swatch with no fill.
                rect.setFill(newValue);
            }
        });
        
        root.getChildren().add(iconView);
        // Added after the icon, the swatch is drawn on top of it.
        root.getChildren().add(rect);
    }

    @Override
    public ColorChooser getSkinnable() {
        return control;
    }

    @Override
    public Node getNode() {
        return root;
    }

    @Override
    public void dispose() {
    }
}
