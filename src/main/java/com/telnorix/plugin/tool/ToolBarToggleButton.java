/*
 * Builds a fixed-size JavaFX toggle button carrying the icon from the given stream and joins it to
 * the supplied toggle group, so selecting it deselects the group's other toggles. The id and
 * tooltip come from the tool id.
 */
package com.telnorix.plugin.tool;

import java.io.InputStream;

import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;

public class ToolBarToggleButton extends ToolBarElement {

    protected ToggleButton toggleButton = new ToggleButton();

    public ToolBarToggleButton(String id, InputStream icon, ToggleGroup tg) {
        super(id);

        imageView.setImage(new Image(icon));

        toggleButton.setPrefSize(BUTTON_SIZE, BUTTON_SIZE);
        toggleButton.setMinSize(BUTTON_SIZE, BUTTON_SIZE);
        toggleButton.setMaxSize(BUTTON_SIZE, BUTTON_SIZE);
        imageView.setFitWidth(BUTTON_SIZE);
        imageView.setFitHeight(BUTTON_SIZE);
        imageView.setPreserveRatio(true);

        toggleButton.setGraphic(imageView);

        toggleButton.getStyleClass().add("ws-toolbar-button");
        // Passing null leaves the button outside any group, so it toggles on its own.
        toggleButton.setToggleGroup(tg);
        toggleButton.setId(TOOL_ID);
        // Underscores become spaces, so "Pen_Tool" shows the tooltip "Pen Tool".
        toggleButton.setTooltip(new Tooltip(TOOL_ID.replaceAll("_", " ")));

        getChildren().add(toggleButton);
    }

    @Override
    public String getToolId() {
        return TOOL_ID;
    }

    public ToggleButton getToggleButton() {
        return toggleButton;
    }
}
