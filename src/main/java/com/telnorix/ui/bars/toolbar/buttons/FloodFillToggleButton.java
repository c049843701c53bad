/*
 * Builds a toolbar toggle for the flood-fill tool whose context box holds a numeric tolerance
 * field and a color chooser. The tolerance text is bound both ways to an integer property. The
 * property's listener and the color listener each call updateCommandProperties, which refills one
 * shared map with tolerance and color and hands it to ToolsProvider. Selecting the toggle selects
 * this tool in ToolsProvider and then pushes the current settings; deselecting sets the tool id to
 * the string "null".
 */
package com.telnorix.ui.bars.toolbar.buttons;

import com.telnorix.plugin.tool.ToolBarToggleButtonExtendable;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.components.fx.ColorChooser;
import com.telnorix.ui.tools.WFxUtils;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class FloodFillToggleButton extends ToolBarToggleButtonExtendable {
	private Logger logger = Logger.getLogger(getClass());
	private Color floodFillColor = Color.RED;
	/**
	 * Starts at 10; the text field shows it through the bidirectional binding, so typing a number
	 * that parses updates it and fires the listener below.
	 */
	private IntegerProperty toleranceProperty = new SimpleIntegerProperty(10);
	private HashMap<String, Object> commandProperties = new HashMap<>(2);
	private static final int WIDTH = 205;

	public FloodFillToggleButton(String id, InputStream icon, InputStream arrow, ToggleGroup tg) {
		super(id, icon, arrow, tg);
		super.contextBoxWidth = WIDTH;
		TextField floodFillToleranceTextField = new TextField();
		floodFillToleranceTextField.setPrefWidth(45);
		// The default-locale NumberFormat is used both to parse typed text into the property and
		// to format the property back into text.
		floodFillToleranceTextField.textProperty().bindBidirectional(toleranceProperty, NumberFormat.getInstance());
		floodFillToleranceTextField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
		toleranceProperty.addListener((ChangeListener<Number>) (value, oldValue, newValue) -> {
			// Runs for every new tolerance value, whether it came from typing or from code.
			updateCommandProperties();
		});
		ColorChooser floodFillColorChooser = new ColorChooser();
		floodFillColorChooser.selectedColor.addListener((ChangeListener<Color>) (value, oldValue, newValue) -> {
			floodFillColor = newValue;
			updateCommandProperties();
		});
		contextBox.getChildren().addAll(new Label("Tolerance:"), floodFillToleranceTextField, new Label("Color:"), floodFillColorChooser);

		// Set what to do when this tool is selected
		toggleButton.setOnAction((ActionEvent event) -> {
			if (toggleButton.isSelected()) {
				ToolsProvider.getInstance().setSelectedTool(TOOL_ID);
				updateCommandProperties();
			} else {
				ToolsProvider.getInstance().setSelectedTool("null");
			}
		});
	}

	private void updateCommandProperties() {
		commandProperties.clear();
		// intValue reads the property at call time, so the map carries the value the field last
		// parsed into it.
		commandProperties.put("tolerance", toleranceProperty.intValue());
		commandProperties.put("color", floodFillColor);
		ToolsProvider.getInstance().setSelectedToolProperties(commandProperties);
	}
}
