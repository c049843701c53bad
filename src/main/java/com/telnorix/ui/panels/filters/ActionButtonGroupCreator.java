/*
 * Adds one full-width button, captioned with the parameter's label. Pressing it calls, through
 * java.beans.Statement, the no-argument method named by the parameter on the filter's
 * BufferedImageOp.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.ui.controls.parameters.ActionButtonControlParameter;

import java.beans.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;

public class ActionButtonGroupCreator extends ParameterGroupCreator<ActionButtonControlParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final ActionButtonControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
        Button processButton = new Button(parameter.getLabel());

        processButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A null or empty command name makes the button do nothing.
                if (parameter.getCommandName() == null || parameter.getCommandName().equals("")) {
                    return;
                }

                try {
                    // A null argument array is treated by Statement as no arguments, so the target
                    // method must take none.
                    Statement st = new Statement(filter.getBufferedImageOp(), parameter.getCommandName(), null);
                    st.execute();
                } catch (Exception ex) {
                    // Any failure, such as no matching method or an exception thrown inside it, is
                    // only logged, and the image is not refiltered here.
                    logger.error(ex);
                }


            }
        });
        // Removing all column constraints drops the first-column width set by FxUIGroupCreator, so
        // the 10-column span is not held to that width.
        grid.getColumnConstraints().clear();
        // The button spans 10 columns and one row, and it consumes exactly one row index.
        grid.add(processButton, 0, rowIndex.getAndIncrement(), 10, 1);
    }
}
