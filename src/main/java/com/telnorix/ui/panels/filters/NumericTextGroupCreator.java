/*
 * Adds a caption and a text field that edit a numeric parameter held to its min–max range. A
 * KEY_TYPED filter built from the parameter's pattern screens typed characters. A text listener
 * then parses each edit. An out-of-range value puts the previous text back, and an in-range value
 * is stored and refiltered through doFilter. The field spans ten columns to the right of its
 * caption.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.ui.controls.parameters.NumericTextControlParameter;
import com.telnorix.ui.tools.WFxUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

public class NumericTextGroupCreator extends ParameterGroupCreator<NumericTextControlParameter> {

	@Override
	public void createParameterGroup(Filter filter, NumericTextControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
		TextField textField = new TextField();
		DoubleProperty textValueProperty = new SimpleDoubleProperty();
		// The field text and the double property stay in sync through a format without grouping and
		// with a decimal point, which Double.parseDouble below reads in every locale.
		Bindings.bindBidirectional(textField.textProperty(), textValueProperty, new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT)));
		// The value is set after the binding but before the text listener exists, so the field
		// shows the formatted value without writing it back or refiltering.
		textValueProperty.setValue(parameter.getValue());
		// An event filter on KEY_TYPED sees each character before the field inserts it, and the
		// parameter's pattern decides which characters pass.
		textField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.GenericNumericFilter(parameter.getNumericFilter().pattern()));  
		textField.textProperty().addListener(new ChangeListener<String>() {
	        public void  changed(ObservableValue observable, String oldValue, String newValue) {
	            // Clearing the field is ignored here: the parameter keeps its last value and no
	            // refilter runs.
	            if (newValue != null && !"".equals(newValue)) {
	            	double value = Double.parseDouble(newValue);
	            	if (value < parameter.getMin() || value > parameter.getMax()) {
	            		// Setting the old text runs this listener again with that text as the new
	            		// value. For example, with max 10, typing 12 after 1 restores "1", and
	            		// that "1" is then stored and refiltered.
	            		textField.textProperty().setValue(oldValue);
	            	} else {
		            	parameter.setValue(value);
		            	doFilter(filter);
	            	}
	            }
	        }
	    });
		grid.add(createCaption(parameter), 0, rowIndex.get());
		// The field spans ten columns and one row, and the counter advances past this row.
		grid.add(textField, 1, rowIndex.getAndIncrement(), 10, 1);
	}
	
}
