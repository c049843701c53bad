/*
 * Shows a numeric parameter's value as read-only text beside its caption, formatted with the
 * parameter's DecimalFormat pattern. Because the label is bound to the parameter's property,
 * changes made elsewhere re-render the text.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.ui.controls.parameters.ControlParameter;
import com.telnorix.ui.controls.parameters.IntegerControlParameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.Property;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.util.converter.NumberStringConverter;

public class LabelGroupCreator extends ParameterGroupCreator<ControlParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final ControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
        // The parameter's number format is used as a DecimalFormat pattern, e.g. "0.00" renders 5
        // as "5.00".
        NumberFormat formatter = new DecimalFormat(parameter.getNumberFormat());
        // Although the generic type is ControlParameter, the cast requires an
        // IntegerControlParameter.
        Property<Number> valueProperty = ((IntegerControlParameter) parameter).getProperty();
        Label valueLabel = new Label();
        valueLabel.textProperty().bindBidirectional(valueProperty,
                new NumberStringConverter(formatter));
        grid.add(createCaption(parameter), 0, rowIndex.get());
        // Caption in column 0 and value in column 1 share one row, and only the second add
        // advances the counter.
        grid.add(valueLabel, 1, rowIndex.getAndIncrement());
    }
}
