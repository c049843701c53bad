/*
 * Lets the user choose a convolution kernel from the filter's kernel options and shows the current
 * kernel as a matrix grid below the chooser. Choosing an option builds a FilterKernel and installs
 * it on the filter's op. It then refilters the active frame from this filter's chain position and
 * replaces the matrix display with the new kernel.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.ConvolveOpDecorator;
import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.manager.OperationManager;
import com.telnorix.services.filters.KernelBean;
import com.telnorix.ui.controls.parameters.ControlParameter;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class KernelComboGroupCreator extends ParameterGroupCreator<ControlParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final ControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
        final VBox kernelBox = new VBox();
        ObservableList<KernelBean> options =
                FXCollections.observableArrayList(filter.getKernelOptions());


        final ComboBox comboBox = new ComboBox(options);
        // Index 0 is selected before the listener is added, so this initial choice neither changes
        // the kernel nor refilters. The first matrix shown comes from filter.getFilterKernel(),
        // not from option 0.
        comboBox.getSelectionModel().select(0);
        comboBox.valueProperty().addListener(new ChangeListener<KernelBean>() {
            @Override
            public void changed(ObservableValue<? extends KernelBean> ov, KernelBean t, KernelBean kernel) {
                // The kernel values are wrapped as the single element of an Object array.
                FilterKernel filterKernel = new FilterKernel(kernel.getNorm(),
                        kernel.getWidth(), kernel.getHeight(), new Object[]{kernel.getValues()});
                ((ConvolveOpDecorator) filter.getBufferedImageOp()).setKernel(filterKernel);
                OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());

                // Clearing first keeps exactly one matrix in the box after each change.
                kernelBox.getChildren().clear();
                kernelBox.getChildren().add(parseKernelMatrixToGrid(filterKernel));
            }
        });
        kernelBox.getChildren().add(parseKernelMatrixToGrid(filter.getFilterKernel()));
        // All column constraints are removed so the two-column matrix span is not limited by the
        // caption width set by FxUIGroupCreator.
        grid.getColumnConstraints().clear();
        grid.add(new Label("Select kernel:"), 0, rowIndex.get());
        // The combo uses row r and the matrix row r+1, spanning two columns, so this group
        // consumes two row indices.
        grid.add(comboBox, 1, rowIndex.getAndIncrement());
        grid.add(kernelBox, 0, rowIndex.getAndIncrement(), 2, 1);

    }
}
