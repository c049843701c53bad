/*
 * Builds the control row for a circular selection: an icon, the two defining points, the
 * selection's area, width and height, and the inherited alpha slider with its label, all in one
 * HBox capped at MAXWIDTH. The icon name is set before initCommon() runs, and init() follows it.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.CircularSelectionComponent;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class CircularSelectionFxUIGroup extends SelectionFxUIGroup<CircularSelectionComponent> {

	private transient Logger logger = Logger.getLogger(this.getClass());

	public CircularSelectionFxUIGroup(CircularSelectionComponent component) {
		super(component);
		iconName = "select_circle.png";
		super.initCommon();
		init();
	}

	private void init() {
		// Called once during setup, before the labels are placed.
		componentPointsChanged();

		GridPane gridPane = new GridPane();
		gridPane.setVgap(0);
		gridPane.setHgap(4);
		gridPane.setAlignment(Pos.CENTER_LEFT);
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		gridPane.add(pointALabel, 0, 0);
		gridPane.add(pointBLabel, 0, 1);
		// The selection figures go in column 1, beside the points in column 0.
		gridPane.add(selectionAreaLabel, 1, 0);
		gridPane.add(selectionWidthLabel, 1, 1);
		gridPane.add(selectionHeightLabel, 1, 2);

		HBox hBox = new HBox();
		hBox.setSpacing(5);
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.setMaxWidth(MAXWIDTH);
		hBox.getChildren().add(iconImageView);
		hBox.getChildren().add(gridPane);
		hBox.getChildren().add(sliderAlpha);
		hBox.getChildren().add(selectionFillAlphaLabel);
		group.getChildren().add(hBox);
	}
}
