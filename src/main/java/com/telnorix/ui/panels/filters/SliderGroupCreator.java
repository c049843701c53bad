/*
 * Builds one grid row with a caption, a single-value slider and a formatted readout. Moving the
 * slider stores the value, and with filter-on-change set it also refilters with false. On mouse
 * release it either fires a frame-modified event or, when filtering did not run during the drag,
 * refilters once with true. It also inserts a top-aligned row constraint at its own row index in
 * the shared grid.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.controls.parameters.SliderControlParameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.util.converter.NumberStringConverter;

public class SliderGroupCreator extends ParameterGroupCreator<SliderControlParameter> {

	@Override
	public void createParameterGroup(Filter filter, SliderControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
		NumberFormat formatter = new DecimalFormat(parameter.getNumberFormat());
		// The label starts with the formatted value and then stays tied to the slider by the
		// binding below.
		Label valueLabel = new Label(formatter.format(parameter.getValue()));
		Slider slider = new Slider();
		slider.setPrefWidth(PREFERRED_SLIDER_WIDTH);
		slider.setMin(parameter.getMin());
		slider.setMax(parameter.getMax());
		// The value is set before the listener is added, so building the control does not
		// refilter.
		slider.setValue(parameter.getValue());
		slider.setShowTickLabels(true);
		slider.setShowTickMarks(true);
		// Major ticks fall at a fifth of the maximum. For example, max 100 gives ticks every 20.
		slider.setMajorTickUnit(parameter.getMax() / 5);
		slider.setBlockIncrement(parameter.getIncrement());
		slider.setSnapToTicks(parameter.isSnapToTicks());
		slider.valueProperty().addListener((ov, oldValue, newValue) -> {
				parameter.setValue(newValue.doubleValue());
				if (parameter.isFilterOnChange()) {
					setStepToFilterFrom(filter.getBufferedImageOp());
					OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
				}
			});
		// The binding runs through the parameter's format, so the label follows every slider move.
		// Because a Label cannot be edited, updates flow only from the slider to the label in use.
		valueLabel.textProperty().bindBidirectional(slider.valueProperty(), new NumberStringConverter(formatter));
		slider.setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				if (parameter.isFilterOnChange()) {
					OperationManager.getInstance().fireActiveFrameModifiedEvent(OperationManager.getInstance().getActiveFrame());
				} else {
					setStepToFilterFrom(filter.getBufferedImageOp());
					OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), true);
				}
			}
		});
		RowConstraints row = new RowConstraints();
	    row.setValignment(VPos.TOP);
		// Rows added before by other creators get a default constraint, so this one lands at its
		// own row index.
		while (grid.getRowConstraints().size() < rowIndex.get()) {
			grid.getRowConstraints().add(new RowConstraints());
		}
		// The loop above ensures the list has at least rowIndex entries, so this index is valid.
		// For example, rowIndex 3 on an empty list adds three defaults, and this constraint lands
		// at index 3. Any entries already past that index shift down by one.
		grid.getRowConstraints().add(rowIndex.get(), row);
		grid.add(createCaption(parameter), 0, rowIndex.get());
		grid.add(slider, 1, rowIndex.get());
		// Caption, slider and readout fill columns 0 to 2 of one row before the counter advances.
		grid.add(valueLabel, 2, rowIndex.getAndIncrement());
	}
}
