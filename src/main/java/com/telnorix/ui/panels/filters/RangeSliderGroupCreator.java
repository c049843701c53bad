/*
 * Builds a row with a two-thumb slider for a low–high range, live Min. and Max. readouts and a
 * nested grid that holds them. Moving either thumb writes the low or high value into the
 * parameter. With filter-on-change set, each move also refilters with false. On mouse release it
 * either fires a frame-modified event, when filtering already ran during the drag, or does a
 * single refilter with true. The whole block spans ten columns of one outer row.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.components.fx.doubleslider.DoubleSlider;
import com.telnorix.ui.controls.parameters.RangeSliderControlParameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class RangeSliderGroupCreator extends ParameterGroupCreator<RangeSliderControlParameter> {

	@Override
	public void createParameterGroup(Filter filter, RangeSliderControlParameter parameter, GridPane grid, AtomicInteger rowIndex) {
		// The parameter's pattern formats both readout labels.
		NumberFormat formatter = new DecimalFormat(parameter.getNumberFormat());
		DoubleSlider rangeSlider = new DoubleSlider();
		rangeSlider.setPrefWidth(PREFERRED_SLIDER_WIDTH);
		rangeSlider.setMin(parameter.getMinValue());
		rangeSlider.setMax(parameter.getMaxValue());
		rangeSlider.setShowTickMarks(true);
		rangeSlider.setShowTickLabels(true);
		// Major ticks fall at a tenth of the maximum, whatever the minimum is. For example, max
		// 255 gives ticks every 25.5.
		rangeSlider.setMajorTickUnit(parameter.getMaxValue() / 10);
		rangeSlider.setBlockIncrement(parameter.getIncrement());
		rangeSlider.setSnapToTicks(parameter.isSnapToTicks());
		// Both thumbs are positioned before the listeners are attached, so building the control
		// writes nothing back and does not refilter.
		rangeSlider.setValue1(parameter.getLowValue());
		rangeSlider.setValue2(parameter.getHighValue());
		rangeSlider.value1Property().addListener(new ChangeListener<Number>() {

		public void changed(ObservableValue<? extends Number> observable,
		   Number oldValue, Number newValue) {
			parameter.setLowValue(newValue.doubleValue());
			if (parameter.isFilterOnChange()) {
				setStepToFilterFrom(filter.getBufferedImageOp());
				// Moves during a drag pass false, while the release handler below passes true for
				// its single refilter.
				OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
			}
		 }
		});
		rangeSlider.value2Property().addListener(new ChangeListener<Number>() {

		public void changed(ObservableValue<? extends Number> observable,
		   Number oldValue, Number newValue) {
			parameter.setHighValue(newValue.doubleValue());
			if (parameter.isFilterOnChange()) {
				setStepToFilterFrom(filter.getBufferedImageOp());
				OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
			}
		 }
		});
		Label minLabel = new Label();
		Label maxLabel = new Label();
		// The label text follows value1 through the parameter's pattern. For example, "0.0" shows
		// 12.34 as "12.3".
		Bindings.bindBidirectional(minLabel.textProperty(), rangeSlider.value1Property(), formatter);
		Bindings.bindBidirectional(maxLabel.textProperty(), rangeSlider.value2Property(), formatter);
		// With filter-on-change set, the image was already refiltered during the drag, so release
		// only announces the change. Otherwise release is the one point where filtering happens.
		rangeSlider.setOnMouseReleased(me -> {
			if (parameter.isFilterOnChange()) {
				OperationManager.getInstance().fireActiveFrameModifiedEvent(OperationManager.getInstance().getActiveFrame());
			} else {
				setStepToFilterFrom(filter.getBufferedImageOp());
				OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), true);				
			}
		 });
		GridPane gridPane = new GridPane();
		gridPane.setVgap(2.0);
		gridPane.setHgap(3.0);
		gridPane.setAlignment(Pos.TOP_LEFT);
		gridPane.setPadding(new Insets(5.0, 5.0, 5.0, 0.0));
		RowConstraints rc = new RowConstraints();
	    rc.setValignment(VPos.TOP);
	    // One top-aligned constraint object is shared by the header row and the control row.
	    gridPane.getRowConstraints().addAll(rc, rc);
		// The headers go in columns 2 and 3, directly above the min and max labels placed in row
		// 1.
		gridPane.add(new Label("Min."), 2, 0);
		gridPane.add(new Label("Max."), 3, 0);
		gridPane.addRow(1, createCaption(parameter), rangeSlider, minLabel, maxLabel);
		// The nested grid spans ten columns of one outer row.
		grid.add(gridPane, 0, rowIndex.getAndIncrement(), 10, 1);
	}

}
