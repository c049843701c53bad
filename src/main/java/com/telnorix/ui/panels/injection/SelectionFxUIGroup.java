/*
 * Base side-panel row for selection components. It mirrors the component's area, width and height
 * into properties shown by labels and displays two anchor corners. A 0 to 1 slider writes the fill
 * alpha back to the component. Subclasses set iconName, call initCommon, then lay out the
 * protected labels and slider. Component property events are queued onto the FX thread, update the
 * matching property and refresh the corner labels.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.SelectionComponent;
import com.telnorix.ui.panels.MeasureFxPanel;

import java.awt.Color;
import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.apache.log4j.Logger;

/**
 * The supertype receives SelectionComponent rather than S, so the inherited component field is
 * typed as SelectionComponent; S only constrains the constructor argument.
 */
public class SelectionFxUIGroup<S extends SelectionComponent> extends DragableFxUIGroup<SelectionComponent> {
    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Set from "color" events as an opaque copy of the AWT colour; it is separate from the fill
     * alpha the slider controls.
     */
    protected ObjectProperty<javafx.scene.paint.Color> color = new SimpleObjectProperty<>();
    protected String iconName;
    protected ImageView iconImageView;
    protected DoubleProperty selectionArea = new SimpleDoubleProperty();
    protected DoubleProperty selectionWidth = new SimpleDoubleProperty();
    protected DoubleProperty selectionHeight = new SimpleDoubleProperty();
    protected Label selectionAreaLabel = new Label();
    protected Label selectionWidthLabel = new Label();
    protected Label selectionHeightLabel = new Label();
    protected Label pointALabel = new Label();
    protected Label pointBLabel = new Label();
    protected Slider sliderAlpha = new Slider();
    protected Label selectionFillAlphaLabel = new Label();
    /**
     * Limited to two fraction digits in initCommon and also used to turn the slider value into
     * label text.
     */
    protected NumberFormat numberFormat = NumberFormat.getInstance();

    public SelectionFxUIGroup(S component) {
        super(component);
    }

    /**
     * iconName must be set before this runs, because the icon path is built from it here.
     */
    protected void initCommon() {
        pointALabel.getStyleClass().add("measureLabel");
        pointBLabel.getStyleClass().add("measureLabel");
        numberFormat.setMaximumFractionDigits(2);

        // Labels follow their properties.
        selectionAreaLabel.textProperty().bind(new StringBinding() {
            {
                super.bind(selectionArea);
            }

            @Override
            protected String computeValue() {
                // In an English locale an area of 1234.5 shows as "Area: 1,234.5 px".
                return "Area: " + numberFormat.format(selectionArea.get()) + " px";
            }
        });

        selectionWidthLabel.textProperty().bind(new StringBinding() {
            {
                super.bind(selectionWidth);
            }

            @Override
            protected String computeValue() {
                return "Width: " + numberFormat.format(selectionWidth.get()) + " px";
            }
        });

        selectionHeightLabel.textProperty().bind(new StringBinding() {
            {
                super.bind(selectionHeight);
            }

            @Override
            protected String computeValue() {
                return "Height: " + numberFormat.format(selectionHeight.get()) + " px";
            }
        });

        sliderAlpha.setOrientation(Orientation.HORIZONTAL);
        sliderAlpha.setPrefWidth(80);
        sliderAlpha.setMin(0);
        // The 0 to 1 range is the fill alpha as a fraction; keyboard steps move it by 0.1.
        sliderAlpha.setMax(1);
        // Set before the change listener is added, so seeding the slider does not write back to
        // the component.
        sliderAlpha.setValue(component.getFillAlpha());
        sliderAlpha.setShowTickLabels(false);
        sliderAlpha.setShowTickMarks(false);
        sliderAlpha.setBlockIncrement(0.1);

        // numberFormat converts in both directions, so a slider value of 0.333 shows as "0.33".
        Bindings.bindBidirectional(selectionFillAlphaLabel.textProperty(), sliderAlpha.valueProperty(), numberFormat);


        sliderAlpha.valueProperty().addListener(new ChangeListener<Number>() {
                                                    public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                                                        // Each slider change, including every drag step,
                                                        // writes the value as a float to the component.
                                                        component.setFillAlpha(new_val.floatValue());
                                                    }
                                                }
        );


        Image labelImage = new Image(MeasureFxPanel.class.getResourceAsStream("/com/telnorix/resources/icons/" + iconName));
        iconImageView = new ImageView(labelImage);

        // Seeded from the component, since a dropped copy fires no events until it is changed.
        selectionArea.setValue(component.getSelectionArea());
        selectionWidth.setValue(component.getSelectionWidth());
        selectionHeight.setValue(component.getSelectionHeight());


        // Fills the corner labels once before any position event arrives.
        componentPointsChanged();

        component.addPropertyListener(evt -> Platform.runLater(() ->
        {
            switch (evt.getPropertyName()) {
                case "position":
                    componentPointsChanged();
                    break;

                case "selectionArea":
                    // Area events carry a Double, while width and height events carry an Integer
                    // that setValue widens to double.
                    selectionArea.setValue((Double) evt.getNewValue());
                    componentPointsChanged();
                    break;

                case "selectionWidth":
                    selectionWidth.setValue((Integer) evt.getNewValue());
                    componentPointsChanged();
                    break;

                case "selectionHeight":
                    selectionHeight.setValue((Integer) evt.getNewValue());
                    componentPointsChanged();
                    break;

                case "color":
                    Color colorAWT = (Color) evt.getNewValue();
                    color.setValue(javafx.scene.paint.Color.rgb(
                            colorAWT.getRed(),
                            colorAWT.getGreen(),
                            colorAWT.getBlue()
                    ));
                    break;

                case "rotationAngle":
                    componentPointsChanged();
                    break;
            }
        }));
    }

    /**
     * Once all points are added both corners are written, reading anchors 0 and 1; any exception
     * is logged by message only and leaves the old text.
     */
    protected void componentPointsChanged() {
        try {
            if (component.isAllpointsAdded()) {
                pointALabel.textProperty().setValue("A: (" + component.getAnchorPoint(0).getPixelCoordinateX() + ";" + component.getAnchorPoint(0).getPixelCoordinateY() + ")");
                pointBLabel.textProperty().setValue("B: (" + component.getAnchorPoint(1).getPixelCoordinateX() + ";" + component.getAnchorPoint(1).getPixelCoordinateY() + ")");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }
}
