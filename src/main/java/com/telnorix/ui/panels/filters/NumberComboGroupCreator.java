/*
 * Adds one grid row that pairs a caption with a combo box of numeric choices and writes each
 * chosen number back into the parameter. When the parameter asks to filter on change, each new
 * selection copies this creator's step into the filter's op and then refilters the active frame
 * from the filter's position in the chain. The caption and the combo share one row, and the row
 * counter then moves on by one.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.controls.parameters.NumberComboControlParameter;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class NumberComboGroupCreator extends ParameterGroupCreator<NumberComboControlParameter> {

	@Override
	public void createParameterGroup(Filter filter, NumberComboControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
		DecimalFormat formatter = new DecimalFormat(parameter.getNumberFormat());

		ComboBox comboBox = new ComboBox(FXCollections.observableArrayList(parameter.getOptions()));
		// The current value is selected before the listener is attached, so building the control
		// neither writes to the parameter nor refilters.
		comboBox.getSelectionModel().select(parameter.getValue());

		comboBox.valueProperty().addListener(new ChangeListener<Number>() {

			@Override public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
				// intValue() truncates toward zero, so an option of 2.7 is stored as 2.
				parameter.setValue(new_val.intValue());
				if (parameter.isFilterOnChange()) {
					setStepToFilterFrom(filter.getBufferedImageOp());
					OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
				}
			}
		});
		grid.add(createCaption(parameter), 0, rowIndex.get());
		// The caption takes column 0 and reads the row without advancing it. The combo then takes
		// column 1 of that same row and moves the counter on with getAndIncrement.
		grid.add(comboBox, 1, rowIndex.getAndIncrement());
	}


}
