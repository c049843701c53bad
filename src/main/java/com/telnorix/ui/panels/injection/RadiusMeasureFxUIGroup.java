/*
 * Side-panel row for a radius measurement, with a circle icon. It uses the shared measure labels
 * and adds no extra reaction to component changes. A grid puts the point labels in the left column
 * and the measured and scaled values in the right, after the icon.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.RadiusMeasureComponent;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class RadiusMeasureFxUIGroup extends MeasureFxUIGroup<RadiusMeasureComponent> {

    public RadiusMeasureFxUIGroup(RadiusMeasureComponent component) {
        super(component);
        // iconName is assigned before initCommon, which loads the icon from it; init must follow
        // because it places the iconImageView that initCommon creates.
        iconName = "circle.png";
        super.initCommon();
        init();
    }

    @Override
    protected void additionalComponentChanges() {
    }

    private void init() {
        GridPane gridPane = new GridPane();
        gridPane.setVgap(3);
        gridPane.setHgap(4);
        gridPane.setAlignment(Pos.CENTER_LEFT);
        gridPane.setPadding(new Insets(5, 5, 5, 5));
        gridPane.add(pointALabel, 0, 0);
        gridPane.add(pointBLabel, 0, 1);
        gridPane.add(measuredValueLabel, 1, 0);
        gridPane.add(scaledDistanceValueLabel, 1, 1);

        HBox hBox = new HBox();
        hBox.setSpacing(5);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.setMaxWidth(MAXWIDTH);
        hBox.getChildren().add(iconImageView);
        hBox.getChildren().add(gridPane);
        group.getChildren().add(hBox);
    }
}
