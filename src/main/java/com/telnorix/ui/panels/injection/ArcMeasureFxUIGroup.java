/*
 * Builds the control row for an arc measurement: a grid of the three points, the angle, the radius
 * and the derived arc length, plus a flip button. additionalComponentChanges() feeds the
 * component's radius into a property, and string bindings turn it and the inherited measuredValue
 * into label text that refreshes whenever either changes.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.ArcMeasureComponent;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class ArcMeasureFxUIGroup extends MeasureFxUIGroup<ArcMeasureComponent> {

	private transient Logger logger = Logger.getLogger(this.getClass());

	private Label pointCLabel = new Label();
	private Label radiusLabel = new Label();
	private Label arcLabel = new Label();

	/**
	 * Radius in pixels, loaded from the component in additionalComponentChanges() and read by both
	 * label bindings.
	 */
	protected DoubleProperty radius = new SimpleDoubleProperty();
	protected DoubleProperty arc = new SimpleDoubleProperty();

	public ArcMeasureFxUIGroup(ArcMeasureComponent component) {
		super(component);
		iconName = "arc.png";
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
				component.setFlip(!component.isFlip());
			}
		});

		radiusLabel.textProperty().bind(new StringBinding() {
			{
				super.bind(radius);
			}

			@Override
			protected String computeValue() {
				return numberFormat.format(radius.get()) + " px";
			}
		});

		// Arc length is the circumference times the angle's share of 360 degrees. With radius 100
		// and an angle of 90 it gives 2·π·100·0.25, about 157.08, before numberFormat formats it.
		// It binds both properties, so it recomputes when either changes.
		StringBinding arcBinding = new StringBinding() {
			{
				super.bind(measuredValue, radius);
			}

			@Override
			protected String computeValue() {
				return numberFormat.format(
						2d * Math.PI * radius.get() * (measuredValue.get() / 360d))
						+ " px";
			}
		};

		arcLabel.textProperty().bind(arcBinding);

		componentPointsChanged();

		GridPane gridPane = new GridPane();
		gridPane.setVgap(0);
		gridPane.setHgap(4);
		gridPane.setAlignment(Pos.CENTER_LEFT);
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		gridPane.add(pointALabel, 0, 0);
		gridPane.add(pointBLabel, 0, 1);
		gridPane.add(pointCLabel, 0, 2);
		// Column 1 holds the captions and column 2 the matching values, row by row.
		gridPane.add(new Label("Angle:"), 1, 0);
		gridPane.add(new Label("Radius:"), 1, 1);
		gridPane.add(new Label("Arc:"), 1, 2);
		gridPane.add(measuredValueLabel, 2, 0);
		gridPane.add(radiusLabel, 2, 1);
		gridPane.add(arcLabel, 2, 2);

		HBox hBox = new HBox();
		hBox.setSpacing(5);
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.getChildren().add(iconImageView);
		hBox.getChildren().add(gridPane);
		hBox.getChildren().add(flip);
		group.getChildren().add(hBox);
	}

	@Override
	protected void additionalComponentChanges() {
		try {
			pointCLabel.textProperty().setValue(
					"C: (" + component.getAnchorPoint(2).getPixelCoordinateX() + ";"
							+ component.getAnchorPoint(2).getPixelCoordinateY() + ")");
			// This is set after the C label inside the same try. If reading point 2 throws, the
			// radius is not updated either and the error is only logged.
			radius.setValue(component.getRadius());
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
}
