/*
 * Builds a luminance conversion selector: a combo box of LuminanceOp coefficient sets and a label
 * showing the chosen red, green and blue weights. Choosing an entry sets the op's coefficients,
 * updates the label and refilters the active frame from this filter's position.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LuminanceOp;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class LuminanceControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        final Label coeffLabel = new Label();

        final ObservableList<LuminanceOp.LuminanceCoeffcient> options = FXCollections.observableArrayList(
                LuminanceOp.LuminanceCoeffcient.values());

        final ComboBox comboBox = new ComboBox(options);
        // Each choice goes straight into the filter's LuminanceOp. That op is re-fetched from the
        // filter on every change.
        comboBox.valueProperty().addListener(new ChangeListener<LuminanceOp.LuminanceCoeffcient>() {
            @Override
            public void changed(ObservableValue<? extends LuminanceOp.LuminanceCoeffcient> ov,
                    LuminanceOp.LuminanceCoeffcient t, LuminanceOp.LuminanceCoeffcient coeff) {

                ((LuminanceOp) filter.getBufferedImageOp()).setCoefficients(coeff);
                // Each weight is shown as a percentage with two decimals, so 0.2126 becomes
                // "21.26% Red". Locale.ENGLISH fixes the decimal separator as a dot whatever the
                // default locale is.
                coeffLabel.setText(String.format(Locale.ENGLISH,"%.2f", coeff.getRedCoefficient() * 100) + "% Red, "
                        + String.format(Locale.ENGLISH,"%.2f", coeff.getGreenCoefficient() * 100) + "% Green, "
                        + String.format(Locale.ENGLISH,"%.2f", coeff.getBlueCoefficient() * 100) + "% Blue");
                OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
            }
        });

        // Selecting after the listener is attached makes it fire once. This sets the initial
        // coefficients and label text and triggers the first refilter.
        comboBox.getSelectionModel().select(0);
        // The caption and the combo share one row: get() reads that row and getAndIncrement() then
        // advances past it.
        grid.add(new Label("Conversion:"), 0, rowIndex.get());
        grid.add(comboBox, 1, rowIndex.getAndIncrement());
        // The coefficient label takes the next row and spans both columns.
        grid.add(coeffLabel, 0, rowIndex.getAndIncrement(), 2, 1);
    }
}
