/*
 * Builds the control row for an intensity probe: the sampled point, red, green and blue channel
 * labels and a show/hide button. The three labels are bound to the inherited measuredValue, which
 * they read as a packed RGB integer, so all of them refresh together whenever it changes.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.IntensityMeasureComponent;

import javafx.beans.binding.StringBinding;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class IntensityMeasureFxUIGroup extends MeasureFxUIGroup<IntensityMeasureComponent> {

	public IntensityMeasureFxUIGroup(IntensityMeasureComponent component) {
		super(component);
		iconName = "intensity.png";
		// The unit is empty, so each channel label ends in a bare trailing space.
		defaultMeasureUnit = "";
		super.initCommon();
		init();
	}

	private void init() {
		componentPointsChanged();

		Label redIntensityLabel	  = new Label();
		Label greenIntensityLabel = new Label();
		Label blueIntensityLabel  = new Label();

		redIntensityLabel.textProperty().bind(new StringBinding() {
			{
				super.bind(measuredValue);
			}

			@Override
			protected String computeValue() {
				// The cast applies first, then the shift, then the mask. For 0xFF8000 (16744448)
				// this gives R 255, while the green and blue bindings below give 128 and 0.
				return "R: " + ((int) measuredValue.get() >> 16 & 0xff) + " " + defaultMeasureUnit;
			}
		});

		greenIntensityLabel.textProperty().bind(new StringBinding() {
			{
				super.bind(measuredValue);
			}

			@Override
			protected String computeValue() {
				return "G: " + ((int) measuredValue.get() >> 8 & 0xff) + " " + defaultMeasureUnit;
			}
		});

		blueIntensityLabel.textProperty().bind(new StringBinding() {
			{
				super.bind(measuredValue);
			}

			@Override
			protected String computeValue() {
				return "B: " + ((int) measuredValue.get() & 0xff) + " " + defaultMeasureUnit;
			}
		});

		Button showHideButton = new Button("hide");
		showHideButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Flips the component's show flag, sets the button text to the action that would
				// undo it, then repaints so the change is drawn.
				component.setShowValue(!component.isShowValue());
				if (component.isShowValue()) {
					showHideButton.setText("hide");
				} else {
					showHideButton.setText("show");
				}
				component.repaint();
			}
		});

		GridPane gridPane = new GridPane();
		gridPane.setVgap(0);
		gridPane.setHgap(4);
		gridPane.setAlignment(Pos.CENTER_LEFT);
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		// Only the A label is placed, and the inherited B label stays out of the layout.
		gridPane.add(pointALabel, 0, 0);

		HBox hBox = new HBox();
		hBox.setSpacing(5);
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.getChildren().add(iconImageView);
		hBox.getChildren().add(gridPane);
		hBox.getChildren().add(redIntensityLabel);
		hBox.getChildren().add(greenIntensityLabel);
		hBox.getChildren().add(blueIntensityLabel);
		hBox.getChildren().add(showHideButton);
		group.getChildren().add(hBox);
	}

	@Override
	protected void additionalComponentChanges() {
	}
}
