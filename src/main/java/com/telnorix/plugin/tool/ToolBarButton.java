/*
 * Builds a fixed-size JavaFX toolbar push button whose graphic is the icon read from the given
 * stream. The button's id and tooltip both come from the tool id.
 */
package com.telnorix.plugin.tool;

import java.io.InputStream;

import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;

public class ToolBarButton extends ToolBarElement {

    protected Button button = new Button();

    public ToolBarButton(String id, InputStream icon) {
        super(id);

        imageView.setImage(new Image(icon));

        button.setPrefSize(BUTTON_SIZE, BUTTON_SIZE);
        button.setMinSize(BUTTON_SIZE, BUTTON_SIZE);
        button.setMaxSize(BUTTON_SIZE, BUTTON_SIZE);

        // The fit box matches the button, and preserving the ratio keeps non-square icons
        // undistorted inside the 35x35 area.
        imageView.setFitWidth(BUTTON_SIZE);
        imageView.setFitHeight(BUTTON_SIZE);
        imageView.setPreserveRatio(true);

        button.setGraphic(imageView);
        button.getStyleClass().add("ws-toolbar-button");
        button.setId(TOOL_ID);
        // Underscores become spaces, so the id "Crop_Image" shows the tooltip "Crop Image".
        button.setTooltip(new Tooltip(TOOL_ID.replaceAll("_", " ")));

        getChildren().add(button);
    }

    @Override
    public String getToolId() {
        return TOOL_ID;
    }

    public Button getButton() {
        return button;
    }
}
