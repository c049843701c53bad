/*
 * Adds a caption and a combo box of text options, storing the chosen string in the parameter. When
 * the parameter asks to filter on change, each selection copies the step into the filter's op and
 * refilters the active frame from the filter's chain position.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.controls.parameters.TextComboControlParameter;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class TextComboGroupCreator extends ParameterGroupCreator<TextComboControlParameter> {

	@Override
	public void createParameterGroup(Filter filter, TextComboControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
		ComboBox comboBox = new ComboBox(FXCollections.observableArrayList(parameter.getOptions()));
		// The current value is selected before the listener exists, so this selection does not
		// refilter.
		comboBox.getSelectionModel().select(parameter.getValue());
		comboBox.valueProperty().addListener(new ChangeListener<String>() {

			@Override 
			public void changed(ObservableValue<? extends String> ov, String old_val, String new_val) {
				parameter.setValue(new_val);
				if (parameter.isFilterOnChange()) {
					setStepToFilterFrom(filter.getBufferedImageOp());
					OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
				}
			}
		});
		// The caption and combo share one row, and only the second add advances the counter.
		grid.add(createCaption(parameter), 0, rowIndex.get());
		grid.add(comboBox, 1, rowIndex.getAndIncrement());
	}
}
