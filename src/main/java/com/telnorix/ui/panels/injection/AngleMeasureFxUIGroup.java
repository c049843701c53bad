/*
 * Builds the control row for an angle measurement: an icon, the three point labels stacked in a
 * grid, the measured value and a flip button, all in one HBox on the inherited group. The icon and
 * degree unit are set before initCommon() runs, then init() builds the layout.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.AngleMeasureComponent;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class AngleMeasureFxUIGroup extends MeasureFxUIGroup<AngleMeasureComponent> {

	private transient Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Shows anchor point index 2, the third point that the inherited A and B labels leave out.
	 */
	protected Label pointCLabel = new Label();

	public AngleMeasureFxUIGroup(AngleMeasureComponent component) {
		super(component);
		iconName = "angle.png";
		defaultMeasureUnit = "deg";
		super.initCommon();
		init();
	}

	private void init() {
		pointCLabel.getStyleClass().add("measureLabel");

		Button flip = new Button("flip");
		flip.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Each press inverts the component's flip flag.
				component.setFlip(!component.isFlip());
			}
		});

		// Called once during setup, before the labels are placed in the grid.
		componentPointsChanged();

		GridPane gridPane = new GridPane();
		gridPane.setVgap(0);
		gridPane.setHgap(4);
		gridPane.setAlignment(Pos.CENTER_LEFT);
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		gridPane.add(pointALabel, 0, 0);
		gridPane.add(pointBLabel, 0, 1);
		gridPane.add(pointCLabel, 0, 2);

		HBox hBox = new HBox();
		hBox.setSpacing(5);
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.getChildren().add(iconImageView);
		hBox.getChildren().add(gridPane);
		hBox.getChildren().add(measuredValueLabel);
		hBox.getChildren().add(flip);
		group.getChildren().add(hBox);
	}

	@Override
	protected void additionalComponentChanges() {
		// A failure reading anchor point 2 is only logged by its message, so the C label keeps its
		// old text.
		try {
			pointCLabel.textProperty().setValue(
					"C: (" + component.getAnchorPoint(2).getPixelCoordinateX() + ";"
							+ component.getAnchorPoint(2).getPixelCoordinateY() + ")");
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}
