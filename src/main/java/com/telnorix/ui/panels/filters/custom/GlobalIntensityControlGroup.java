/*
 * Builds the control for a global intensity operation: a numeric text field for the operand and a
 * combo box of CombineImages combinations. Both controls write into the shared GlobalIntensityOp
 * and then re-run the active frame's filter chain from this filter's position. The
 * selectedCombination field connects the two listeners, because the text listener uses it to
 * decide how to parse the operand.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.GlobalIntensityOp;
import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;
import com.telnorix.ui.tools.WFxUtils;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class GlobalIntensityControlGroup extends ParameterGroupCreator<CustomParameter> {

    /**
     * The current combination. The combo listener updates it before it rewrites the text, so the
     * text listener that this rewrite triggers already parses for the new mode.
     */
    private CombineImages.Combination selectedCombination;

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        final GlobalIntensityOp op = (GlobalIntensityOp) filter.getBufferedImageOp();
        final VBox vBox = new VBox();
        vBox.setPadding(new Insets(0, 10, 10, 15));
        vBox.setSpacing(15);
        vBox.setPrefWidth(340);

        final TextField operandTextField = new TextField();
        // Only numeric keystrokes pass this filter, in every mode.
        operandTextField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
        operandTextField.setPrefWidth(100);
        final ObservableList<CombineImages.Combination> options = FXCollections
                .observableArrayList(CombineImages.Combination.values());
        final ComboBox comboBox = new ComboBox(options);
        // Selecting the first entry before the listener is attached means no refilter happens
        // here. The op gets its initial combination directly on the next lines.
        comboBox.getSelectionModel().selectFirst();

        selectedCombination = (CombineImages.Combination) comboBox.getSelectionModel().getSelectedItem();
        op.setSelectedCombination(selectedCombination);

        // A single instance is kept so that removeEventFilter removes the same handler that
        // addEventFilter added.
        final WFxUtils.BinaryFilter binaryFilter = new WFxUtils.BinaryFilter();

        //we are changing operations (combination combo)
        comboBox.valueProperty().addListener(new ChangeListener<CombineImages.Combination>() {
            @Override
            public void changed(final ObservableValue ov, final CombineImages.Combination oldValue,
                    final CombineImages.Combination newValue) {
                selectedCombination = newValue;

                // Binary operations add a second key filter on top of the numeric one and switch
                // the operand text to base 2.
                if (CombineImages.BINARY_OPERATIONS.contains(selectedCombination)) {
                    operandTextField.addEventFilter(KeyEvent.KEY_TYPED, binaryFilter);

                    if (CombineImages.NON_BINARY_OPERATIONS.contains(oldValue)
                            && !operandTextField.textProperty().getValue().isEmpty()) {
                        // A fractional decimal such as 2.5 keeps its whole part, 10.
                        operandTextField.textProperty().setValue(Integer
                                .toBinaryString((int) Double.parseDouble(operandTextField.textProperty().getValue())));
                    }

                } else {
                    operandTextField.removeEventFilter(KeyEvent.KEY_TYPED, binaryFilter);

                    // Returning from a binary to a non-binary combination reads the text as base 2
                    // and shows it as a decimal, so "101" becomes "5".
                    if (CombineImages.BINARY_OPERATIONS.contains(oldValue)
                            && !operandTextField.textProperty().getValue().isEmpty()) {
                        operandTextField.textProperty().setValue(
                                Integer.toString(Integer.parseInt(operandTextField.textProperty().getValue(), 2)));
                    }
                }
                // This runs after any text rewrite, which has already refiltered once through the
                // text listener, so the chain runs again with the new combination.
                op.setSelectedCombination(newValue);
                OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
            }
        });

        // Pushes each edit into the op. An empty string is skipped, so clearing the field leaves
        // the op's last operand in place.
        operandTextField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                try {
                    if (!newValue.isEmpty() && !newValue.equals("")) {
                        if (CombineImages.BINARY_OPERATIONS.contains(selectedCombination)) {
                            // In binary mode the text is parsed as a decimal int and turned back
                            // into a string. This rejects non-digits and drops leading zeros, so
                            // "0011" is stored as "11".
                            op.setBinaryOperand("" + Integer.parseInt(newValue));
                        } else {
                            op.setOperand(Double.parseDouble(newValue));
                        }

                        OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
                    }
                } catch (Throwable e) {
                    // Parse failures are only logged. The op keeps its previous operand and no
                    // refilter happens.
                    logger.error(e.getMessage());
                }
            }
        });

        final HBox hBox = new HBox();
        hBox.setSpacing(5);
        hBox.getChildren().addAll(operandTextField, comboBox);
        hBox.setMinWidth(300);
        // The operand field and the combo share one row, which this call consumes.
        grid.add(hBox, 0, rowIndex.getAndIncrement());
    }
}
