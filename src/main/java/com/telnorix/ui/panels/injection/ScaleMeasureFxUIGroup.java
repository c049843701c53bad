/*
 * Side-panel row that sets an image's scale from a measured line. The user types the real length
 * of the line and picks a unit, and the row divides that length by the measured pixel value. It
 * then hands the result and unit to the active image frame. Text edits, unit changes and point
 * changes each run updateScale.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.imaging.utils.Scaling;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.ScaleMeasureComponent;
import com.telnorix.ui.tools.Utils;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class ScaleMeasureFxUIGroup extends MeasureFxUIGroup<ScaleMeasureComponent> {
    private Logger logger = Logger.getLogger(this.getClass());
    /**
     * Kept equal to the text field's text through a bidirectional binding.
     */
    private StringProperty scaleValue = new SimpleStringProperty();

    /**
     * Raw-typed combo whose items are the ScaleUnit constants turned into strings by
     * Utils.toStringList.
     */
    private ComboBox comboBox;
    private TextField textField;

    public ScaleMeasureFxUIGroup(ScaleMeasureComponent component) {
        super(component);
        iconName = "scale.png";
        // Order matters: iconName before initCommon, which loads the icon, then init, which places
        // it.
        super.initCommon();
        init();
    }

    private void init() {
        textField = new TextField();
        textField.setPrefWidth(45);
        // Runs on every text change, including partial input, so each keystroke that parses as a
        // number updates the frame's scale.
        textField.textProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                updateScale();
            }
        });
        Bindings.bindBidirectional(textField.textProperty(), scaleValue);

        ObservableList<String> options = FXCollections.observableArrayList(Utils.toStringList(Scaling.ScaleUnit.class));
        comboBox = new ComboBox(options);
        // Selecting the first unit up front gives updateScale a non-null selected item to map back
        // with ScaleUnit.getEnum.
        comboBox.getSelectionModel().selectFirst();
        comboBox.valueProperty().addListener(
                new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue ov, String t, String t1) {
                        updateScale();
                    }
                }
        );

        GridPane gridPane = new GridPane();
        gridPane.setVgap(3);
        gridPane.setHgap(4);
        gridPane.setAlignment(Pos.CENTER_LEFT);
        gridPane.setPadding(new Insets(5, 5, 5, 5));
        gridPane.add(pointALabel, 0, 0);
        gridPane.add(pointBLabel, 0, 1);
        gridPane.add(measuredValueLabel, 1, 0);
        gridPane.add(scaledDistanceValueLabel, 1, 1);

        // The length field and unit combo each span both grid rows, in columns 2 and 3.
        gridPane.add(textField, 2, 0, 1, 2);
        gridPane.add(comboBox, 3, 0, 1, 2);

        HBox hBox = new HBox();
        hBox.setSpacing(5);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.setMaxWidth(MAXWIDTH);
        hBox.getChildren().add(iconImageView);
        hBox.getChildren().add(gridPane);
        group.getChildren().add(hBox);
    }


    /**
     * Scale = entered length ÷ measured pixels, e.g. 10 ÷ 200 px = 0.05 units per pixel. Empty or
     * non-numeric text throws and is only logged (debug). A zero measurement gives Infinity, not an
     * exception.
     */
    private void updateScale() {
        try {
            double imageScale = Double.parseDouble(textField.getText()) / measuredValue.doubleValue();

            // Only an ImageInternalFrame receives the scale; with any other active frame the value
            // is computed and dropped.
            ImageFrame internalFrame = OperationManager.getInstance().getActiveFrame();
            if (internalFrame instanceof ImageInternalFrame) {
                ((ImageInternalFrame) OperationManager.getInstance().getActiveFrame()).setImageScale(imageScale, Scaling.ScaleUnit.getEnum(comboBox.getSelectionModel().getSelectedItem().toString()));
            }
        } catch (Exception e) {
            // debug, not error: errors open a message window, and a new scale row has no length yet
            logger.debug(e);
        }
    }

    @Override
    public void componentPointsChanged() {
        // The base listener sets measuredValue before calling this, so updateScale divides by the
        // new pixel value when the line is moved or re-measured.
        super.componentPointsChanged();
        updateScale();
    }

    @Override
    protected void additionalComponentChanges() {

    }
}
