/*
 * Adds a combo box of structuring element names, sorted by FiltersProvider, with a box below it
 * that shows the chosen element's matrix. Choosing a name loads that element as the filter's
 * kernel, passes it to the filter's op, copies the step, refilters the active frame and redraws
 * the matrix. The control uses two grid rows: the combo row and the matrix row.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.manager.OperationManager;
import com.telnorix.services.FiltersProvider;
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

public class StructuringElementComboGroupCreator extends ParameterGroupCreator<ControlParameter> {

	@Override
	public void createParameterGroup(Filter filter, ControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
		VBox kernelBox = new VBox();
		ObservableList<String> options = FXCollections.observableArrayList(FiltersProvider.getInstance().getStructuringElementsKeysSorted());
		ComboBox comboBox = new ComboBox(options);
		comboBox.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue ov, String t, String newValue) {
				filter.setFilterKernel(FiltersProvider.getInstance().getStructuringElement(newValue));
				// The cast requires the filter's op to be a NeighborhoodOp; any other type throws
				// ClassCastException here.
				NeighborhoodOp op = (NeighborhoodOp)filter.getBufferedImageOp();
				op.setStructuringElement(filter.getFilterKernel());
				setStepToFilterFrom(filter.getBufferedImageOp());
				OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
				// Clearing first leaves only the current element's matrix in the box.
				kernelBox.getChildren().clear();
				kernelBox.getChildren().add(parseKernelMatrixToGrid(filter.getFilterKernel()));
			}
		});
		// The listener is already attached, so this initial selection runs it: the kernel is
		// loaded, the frame refiltered and the matrix drawn while the panel is being built.
		comboBox.getSelectionModel().select(filter.getStructuringElement());
		// Column constraints set earlier on the shared grid are removed, so its columns fall back
		// to default sizing.
		grid.getColumnConstraints().clear();
		grid.add(new Label("Select SE:"), 0, rowIndex.get());
		grid.add(comboBox, 1, rowIndex.getAndIncrement());
		// The matrix box spans both columns on the row below the combo.
		grid.add(kernelBox, 0, rowIndex.getAndIncrement(), 2, 1);
	}


}
