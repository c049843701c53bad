/*
 * Builds a toolbar toggle for the edge-following tool, with a context box holding a direction
 * toggle, a one-way/both-ways toggle and a combo box of start neighbors. Each control's listener
 * updates one field and then calls updateCommandProperties. That method refills a single shared
 * map with the direction, the both flag and the neighbor, and hands the map to ToolsProvider.
 * Selecting the main toggle makes this tool the selected one in ToolsProvider before pushing the
 * current settings; deselecting it sets the selected tool id to the string "null".
 */
package com.telnorix.ui.bars.toolbar.buttons;

import com.telnorix.imaging.utils.Constants.Direction;
import com.telnorix.imaging.utils.Constants.Neighbor;
import com.telnorix.plugin.tool.ToolBarToggleButtonExtendable;
import com.telnorix.services.ToolsProvider;

import java.io.InputStream;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import org.apache.log4j.Logger;

public class EdgeFollowToggleButton extends ToolBarToggleButtonExtendable {
	private Logger logger = Logger.getLogger(getClass());
	private final ComboBox startPixelComboBox = new ComboBox();
	private Direction edgeFollowDirection = Direction.CLOCKWISE;
	/**
	 * Stays WW until the user picks from the combo box, since the listener below is attached after
	 * selectLast and so never sees that initial selection.
	 */
	private Neighbor edgeFollowNeighbor = Neighbor.WW;
	private boolean edgeFollowBoth = true;
	/**
	 * One map instance is cleared and refilled on each update rather than replaced; capacity 3
	 * matches its three keys.
	 */
	private HashMap<String, Object> commandProperties = new HashMap<>(3);
	private static final int WIDTH = 155;

	public EdgeFollowToggleButton(String id, InputStream icon, InputStream arrow, ToggleGroup tg) {
		super(id, icon, arrow, tg);
		super.contextBoxWidth = WIDTH;
		// Populate the combo box with the start neighbor options
		ObservableList<Neighbor> options = FXCollections.observableArrayList(Neighbor.values());
		startPixelComboBox.setItems(options);
		startPixelComboBox.getSelectionModel().selectLast();
		startPixelComboBox.valueProperty().addListener(new ChangeListener<Neighbor>() {

			@Override
			public void changed(ObservableValue observable, Neighbor oldValue, Neighbor newValue) {
				edgeFollowNeighbor = newValue;
				updateCommandProperties();
			}

		});

		// Create the toggle buttons
		ToggleButton directionToggleButton = super.createTwoStateImageToggle("/com/telnorix/resources/icons/rotate_left.png",
				"/com/telnorix/resources/icons/rotate_right.png");
		// The toggles start unselected, as the start state is CLOCKWISE and both ways: selected
		// maps to COUNTERCLOCKWISE, as in RotateButton, and to one way.
		directionToggleButton.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			if (newValue) {
				edgeFollowDirection = Direction.COUNTERCLOCKWISE;
			} else {
				edgeFollowDirection = Direction.CLOCKWISE;
			}
			updateCommandProperties();
		});
		ToggleButton followBothDirectionToggleButton = super.createTwoStateImageToggle("/com/telnorix/resources/icons/ratio_free.png",
				"/com/telnorix/resources/icons/ratio_keep.png");
		followBothDirectionToggleButton.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			edgeFollowBoth = !newValue;
			updateCommandProperties();
		});

		// Set the combo box and toggle buttons to the context box
		contextBox.getChildren().addAll(directionToggleButton, followBothDirectionToggleButton, startPixelComboBox);

		// Set what to do when this tool is selected
		toggleButton.setOnAction((ActionEvent event) -> {
			// Properties are sent only after the tool id is set, so selecting the tool publishes
			// the current settings even if no control changed.
			if (toggleButton.isSelected()) {
				ToolsProvider.getInstance().setSelectedTool(TOOL_ID);
				updateCommandProperties();
			} else {
				// The string "null", not a null reference, is passed as the tool id.
				ToolsProvider.getInstance().setSelectedTool("null");
			}
		});
	}

	/**
	 * Called from every control listener whether or not this tool is selected, so ToolsProvider
	 * receives the settings on each change.
	 */
	private void updateCommandProperties() {
		commandProperties.clear();
		commandProperties.put("direction", edgeFollowDirection);
		commandProperties.put("both", edgeFollowBoth);
		commandProperties.put("neighbor", edgeFollowNeighbor);
		ToolsProvider.getInstance().setSelectedToolProperties(commandProperties);
	}

}
