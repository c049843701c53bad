/*
 * Builds the control row for a distance measurement: the two end points beside the measured
 * distance and its scaled value, with the icon, in an HBox capped at MAXWIDTH. No unit is assigned
 * here, so the labels use whatever defaultMeasureUnit the base class holds.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.DistanceMeasureComponent;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class DistanceMeasureFxUIGroup extends MeasureFxUIGroup<DistanceMeasureComponent> {

	/**
	 * Protected and final, so subclasses can add cells to the grid but cannot replace it.
	 */
	protected final GridPane gridPane = new GridPane();

	public DistanceMeasureFxUIGroup(DistanceMeasureComponent component) {
		super(component);
		iconName = "distance.png";
		super.initCommon();
		init();
	}

	private void init() {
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

	@Override
	protected void additionalComponentChanges() {
	}
}
