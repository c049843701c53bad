/*
 * Builds the control row for a grid overlay: an icon and two text fields that edit the component's
 * block size and block division. Each field is bound both ways to an integer property through the
 * locale's NumberFormat. A text listener pushes matching input to the component and repaints it.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.ui.components.GridComponent;

import java.text.NumberFormat;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

public class GridFxUIGroup extends DragableFxUIGroup<GridComponent> {

	private Logger			  logger					 = Logger.getLogger(this.getClass());
	protected ImageView		  iconImageView;
	private TextField		  blockSizeTextField;
	private TextField		  blockDivisionTextField;
	private final IntegerProperty blockSizeProperty		 = new SimpleIntegerProperty();
	private final IntegerProperty blockDivisionProperty	 = new SimpleIntegerProperty();

	public GridFxUIGroup(GridComponent component) {
		super(component);
		init();
	}

	private void init() {
		Image labelImage = new Image(TextFxUIGroup.class
				.getResourceAsStream("/com/telnorix/resources/icons/grid.png"));
		iconImageView = new ImageView(labelImage);

		blockSizeTextField = new TextField();
		blockSizeTextField.setPrefWidth(35);

		// Binding sets the field to the property's formatted value, 0 at this point, before any
		// listener is attached.
		Bindings.bindBidirectional(blockSizeTextField.textProperty(), blockSizeProperty, NumberFormat.getInstance());
		blockSizeTextField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue observable, String oldValue, String newValue) {
				// Only text matching the pattern reaches the component. Typing 12, for example,
				// sets block size 12 and repaints, while an empty field is skipped.
				if (newValue.matches("-?\\d+(.d+)?")) {
					component.setBlockSize(Integer.parseInt(newValue));
					component.repaint();
				}
			}
		});

		blockDivisionTextField = new TextField();
		blockDivisionTextField.setPrefWidth(35);
		Bindings.bindBidirectional(blockDivisionTextField.textProperty(), blockDivisionProperty,
				NumberFormat.getInstance());
		blockDivisionTextField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue observable, String oldValue, String newValue) {
				if (newValue.matches("-?\\d+(.d+)?")) {
					component.setBlockDivision(Integer.parseInt(newValue));
					component.repaint();
				}
			}
		});

		// Loading the component's values changes the bound text, which fires the listeners above
		// and writes the same values back with a repaint. A value of 0 produces no change event.
		blockSizeProperty.setValue(component.getBlockSize());
		blockDivisionProperty.setValue(component.getBlockDivision());

		HBox hBox = new HBox();
		hBox.setSpacing(5);
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.getChildren().add(iconImageView);
		hBox.getChildren().add(new Label("Block size"));
		hBox.getChildren().add(blockSizeTextField);
		hBox.getChildren().add(new Label("Block division"));
		hBox.getChildren().add(blockDivisionTextField);
		group.getChildren().add(hBox);
	}
}
