/*
 * Builds the JavaFX side-panel row for a measuring component. It shows the component's measured
 * value, its scaled distance and the anchor point coordinates in labels. Subclasses set iconName,
 * call initCommon, then place the protected labels and icon and implement
 * additionalComponentChanges. The component's property events are queued onto the FX thread and
 * update the matching property or label. componentPointsChanged refreshes the point labels and
 * then calls scaleChanged, which recomputes the scaled distance from the two anchor points.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.imaging.utils.Scaling;
import com.telnorix.ui.components.MeasureComponent;
import com.telnorix.ui.panels.MeasureFxPanel;
import com.telnorix.ui.tools.WeakBinder;

import java.awt.Color;
import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.apache.log4j.Logger;

public abstract class MeasureFxUIGroup<T extends MeasureComponent> extends DragableFxUIGroup<T> {
    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Filled from "color" events by copying red, green and blue into an opaque JavaFX colour, so
     * the AWT alpha is not carried over.
     */
    protected ObjectProperty<javafx.scene.paint.Color> color = new SimpleObjectProperty<>();
    protected String iconName;
    protected ImageView iconImageView;
    protected DoubleProperty measuredValue = new SimpleDoubleProperty();
    /**
     * Pixel distance between anchors 0 and 1 multiplied by the component's pixels-per-unit factor;
     * set only by scaleChanged.
     */
    protected DoubleProperty scaledDistanceValue = new SimpleDoubleProperty();

    protected Label measuredValueLabel = new Label();
    protected Label scaledDistanceValueLabel = new Label();

    protected Label pointALabel = new Label();
    protected Label pointBLabel = new Label();

    /**
     * Uses the default locale and is limited to two fraction digits in initCommon, so 3.14159
     * shows as 3.14.
     */
    protected NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Unit suffix for the raw measured value; the scaled label takes its unit name from the
     * component instead.
     */
    protected String defaultMeasureUnit = "px";
    private final WeakBinder binder = new WeakBinder();

    public MeasureFxUIGroup(T component) {
        super(component);
    }

    /**
     * Runs after componentPointsChanged on every position, measuredValue and rotationAngle event,
     * for subclass-specific refreshes.
     */
    protected abstract void additionalComponentChanges();

    /**
     * iconName must be set before this call, since the icon path is built from it here, and
     * iconImageView only exists after it.
     */
    protected void initCommon() {
        pointALabel.getStyleClass().add("measureLabel");
        pointBLabel.getStyleClass().add("measureLabel");
        numberFormat.setMaximumFractionDigits(2);

        // Seeded from the component, because the listener below only sees later changes.
        measuredValue.setValue(component.getMeasuredValue());

        binder.bind(measuredValueLabel.textProperty(), new StringBinding() {
            {
                super.bind(measuredValue);
            }

            @Override
            protected String computeValue() {
                // In an English locale a value of 123.456 shows as "123.46 px".
                return numberFormat.format(measuredValue.get()) + " " + defaultMeasureUnit;
            }
        });

        binder.bind(scaledDistanceValueLabel.textProperty(), new StringBinding() {
            {
                super.bind(scaledDistanceValue);
            }

            @Override
            protected String computeValue() {
                // The unit name is read at compute time, so a change to it alone does not
                // recompute the label; scaleChanged forces that.
                return numberFormat.format(scaledDistanceValue.get()) + " " + component.getScaleUnitname();
            }
        });

        Image labelImage = new Image(MeasureFxPanel.class.getResourceAsStream("/com/telnorix/resources/icons/" + iconName));
        iconImageView = new ImageView(labelImage);
        // Fills the point labels and scaled distance at once instead of waiting for the first
        // event.
        componentPointsChanged();

        // runLater queues every update onto the FX application thread, where label and property
        // changes are made.
        component.addPropertyListener(evt -> Platform.runLater(() -> {
            switch (evt.getPropertyName()) {
                case "position":
                    componentPointsChanged();
                    additionalComponentChanges();
                    break;

                case "measuredValue":
                    // The event's new value is cast to Double, and the property is set before
                    // componentPointsChanged so any subclass override already sees the new value.
                    measuredValue.setValue((Double) evt.getNewValue());
                    componentPointsChanged();
                    additionalComponentChanges();
                    break;

                case "rotationAngle":
                    componentPointsChanged();
                    additionalComponentChanges();
                    break;

                case "color":
                    Color colorAWT = (Color) evt.getNewValue();
                    color.setValue(javafx.scene.paint.Color.rgb(
                            colorAWT.getRed(),
                            colorAWT.getGreen(),
                            colorAWT.getBlue()
                    ));
                    break;

                case "scalePixelPerUnit":
                    // Writes the factor back onto the component first, because scaleChanged reads
                    // it through getPixelPerUnit.
                    component.setPixelPerUnit((Double) evt.getNewValue());
                    scaleChanged();
                    break;

                case "scaleUnit":
                    // Stores the unit's display name, which the scaled-distance label appends.
                    component.setScaleUnitname(((Scaling.ScaleUnit) evt.getNewValue()).getDisplayValue());
                    scaleChanged();
                    break;
            }
        }));
    }

    /**
     * Label B is filled only when the component has more than one point; until all points are
     * added both labels keep their previous text. Any exception is logged by message only.
     */
    public void componentPointsChanged() {
        try {
            if (component.isAllpointsAdded()) {
                pointALabel.textProperty().setValue("A: (" + component.getAnchorPoint(0).getPixelCoordinateX() + ";" + component.getAnchorPoint(0).getPixelCoordinateY() + ")");
                if (component.getNumberOfPoints() > 1) {
                    pointBLabel.textProperty().setValue("B: (" + component.getAnchorPoint(1).getPixelCoordinateX() + ";" + component.getAnchorPoint(1).getPixelCoordinateY() + ")");
                }
            }
            scaleChanged();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void scaleChanged() {
        try {
            // Needs a scale, all points added and at least two points; otherwise the scaled
            // distance keeps its last value.
            if (component.isScaleSet() & component.isAllpointsAdded() && component.getNumberOfPoints() > 1) {
                // Setting 0 first makes the next set a real change, so the label recomputes with
                // the new unit name even when the number is unchanged, e.g. a switch from mm to cm
                // with the distance staying 10.
                scaledDistanceValue.setValue(0);
                // For example, a sub-pixel distance of 200 with a factor of 0.05 gives 10.
                scaledDistanceValue.setValue(component.getAPSubPixelDistance(0, 1) * component.getPixelPerUnit());
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }
}
