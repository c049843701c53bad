/*
 * Abstract toolbar toggle button, joined to a toggle group, with a collapsible context box of
 * extra controls that a right click opens and closes. The constructor sizes and styles the
 * 35-pixel toggle, wires the right-click handler, starts the box collapsed, and stacks an arrow
 * image over the toggle. The box is not added to this element's children; callers place it using
 * getContextBox. Subclasses fill it, set contextBoxWidth before rolling it out, and can create its
 * buttons with createTwoStateImageToggle.
 */
package com.telnorix.plugin.tool;

import java.io.InputStream;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public abstract class ToolBarToggleButtonExtendable extends ToolBarElement {

    protected ToggleButton toggleButton = new ToggleButton();
    protected HBox contextBox = new HBox();

    /**
     * Target width for the roll-out animation. If left at 0, opening makes the box visible but
     * still zero wide.
     */
    protected int contextBoxWidth;

    protected static final int CONTEXT_BUTTON_SIZE = 25;

    public ToolBarToggleButtonExtendable(String id, InputStream icon, InputStream arrow, ToggleGroup tg) {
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
        // Group membership makes selecting this tool deselect the others in the same group.
        toggleButton.setToggleGroup(tg);
        toggleButton.setId(TOOL_ID);
        toggleButton.setTooltip(new Tooltip(TOOL_ID.replaceAll("_", " ")));

        // Right click toggles the context box
        toggleButton.setOnMouseClicked(mouseEvent -> {
            // Only right clicks reach this logic, so left clicks keep their normal
            // toggle-and-select behaviour. The disabled flag serves as the closed state, so each
            // right click alternates between opening and collapsing.
            if (mouseEvent.getButton() == MouseButton.SECONDARY){
                if (contextBox.isDisabled()){
                    rollOutContextBox();
                }
                else {
                    disableContextBox();
                }
            }
        });

        contextBox.setAlignment(Pos.CENTER_LEFT);
        contextBox.setSpacing(5);
        contextBox.setTranslateX(5);
        contextBox.getStyleClass().add("ws-toolbar-button");
        // Starts collapsed so the disabled check above treats the first right click as an open
        // request.
        disableContextBox();

        ImageView arrowIV = new ImageView(new Image(arrow));
        // Offsets shift the arrow from the stack's centre toward the lower-right of the 35-pixel
        // toggle.
        arrowIV.setTranslateX(13);
        arrowIV.setTranslateY(14);

        StackPane stack = new StackPane();
        stack.getChildren().addAll(toggleButton, arrowIV);

        getChildren().add(stack);
    }

    /**
     * Builds a 25-pixel toggle showing stateB when unselected and stateA when selected. Both
     * images load through getClass(), so paths are relative to the concrete subclass's package.
     */
    protected ToggleButton createTwoStateImageToggle(String stateA, String stateB) {
        Image imageStateA = new Image(this.getClass().getResourceAsStream(stateA));
        Image imageStateB = new Image(this.getClass().getResourceAsStream(stateB));

        final ImageView imView = new ImageView();
        imView.setImage(imageStateB);
        imView.setFitWidth(CONTEXT_BUTTON_SIZE);
        imView.setFitHeight(CONTEXT_BUTTON_SIZE);
        imView.setPreserveRatio(true);

        final ToggleButton tB = new ToggleButton();
        tB.setGraphic(imView);
        tB.setPrefSize(CONTEXT_BUTTON_SIZE, CONTEXT_BUTTON_SIZE);
        tB.setMinSize(CONTEXT_BUTTON_SIZE, CONTEXT_BUTTON_SIZE);
        tB.setMaxSize(CONTEXT_BUTTON_SIZE, CONTEXT_BUTTON_SIZE);

        // The image swaps only on action events; changing selection from code with setSelected
        // leaves the old image showing.
        tB.setOnAction(event -> {
            if (tB.isSelected()) {
                imView.setImage(imageStateA);
            } else {
                imView.setImage(imageStateB);
            }
        });

        return tB;
    }

    @Override
    public String getToolId() {
        return TOOL_ID;
    }

    public ToggleButton getToggleButton() {
        return toggleButton;
    }

    private void disableContextBox(){
        contextBox.setVisible(false);
        contextBox.setDisable(true);
        // Zeroing the preferred, minimum and maximum widths keeps the hidden box from reserving
        // space in its parent.
        contextBox.setPrefWidth(0);
        contextBox.setMinWidth(0);
        contextBox.setMaxWidth(0);
    }

    private void rollOutContextBox(){
        contextBox.setVisible(true);
        contextBox.setDisable(false);
        // The maximum must be raised before the animation, or the growing preferred width would be
        // capped at 0.
        contextBox.setMaxWidth(contextBoxWidth);
        // Animates prefWidth from its current value (0 after a collapse) to contextBoxWidth over
        // 200 ms. A single cycle means the timeline plays forward only.
        Timeline timeline = new Timeline();
        timeline.setCycleCount(1);
        timeline.setAutoReverse(true);
        final KeyValue kv = new KeyValue(contextBox.prefWidthProperty(), contextBoxWidth);
        final KeyFrame kf = new KeyFrame(Duration.millis(200), kv);
        timeline.getKeyFrames().add(kf);
        timeline.play();
    }

    public HBox getContextBox() {
        return contextBox;
    }
}
