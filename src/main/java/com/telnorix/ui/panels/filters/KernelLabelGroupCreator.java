/*
 * Shows the filter's current kernel as a read-only matrix spanning the form's width, in one row.
 * Nothing here redraws it if the kernel later changes.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.ui.controls.parameters.KernelLabelControlParameter;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class KernelLabelGroupCreator extends ParameterGroupCreator<KernelLabelControlParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final KernelLabelControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
        final VBox kernelBox = new VBox();

        kernelBox.getChildren().add(parseKernelMatrixToGrid(filter.getFilterKernel()));

        // Removing the column constraints drops the 80 px caption column from FxUIGroupCreator, so
        // the 10-column span is not squeezed.
        grid.getColumnConstraints().clear();
        grid.add(kernelBox, 0, rowIndex.getAndIncrement(), 10, 1);
    }
}
