/*
 * Adds a collapsed titled pane with red, green and blue buttons that all start selected. The pane
 * spans both columns of one grid row. Toggling a button writes that channel's enabled flag into
 * the parameter, copies the step into the filter's op and refilters the active frame from the
 * filter's position. There is no filter-on-change check, so every toggle refilters.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.controls.parameters.RGBChannelSelectorParameter;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class RGBChannelSelectorGroupCreator extends ParameterGroupCreator<RGBChannelSelectorParameter> {

	@Override
	public void createParameterGroup(Filter filter, RGBChannelSelectorParameter parameter, GridPane grid, AtomicInteger rowIndex) {
	    TitledPane channelsTitlePane = new TitledPane();
		channelsTitlePane.setText("Select channels");		
		channelsTitlePane.setExpanded(false);
		channelsTitlePane.setPrefWidth(300);
		// No ToggleGroup is set, so each button switches on its own and any mix of channels can be
		// on.
		RadioButton redChannelRB = new RadioButton("Red Channel");
		// Selection is set before the listeners exist, so building the pane neither writes the
		// parameter nor refilters.
		redChannelRB.setSelected(true);
		RadioButton greenChannelRB = new RadioButton("Green Channel");
		greenChannelRB.setSelected(true);
		RadioButton blueChannelRB = new RadioButton("Blue Channel");
		blueChannelRB.setSelected(true);
		VBox channelsVBox = new VBox();
		channelsVBox.setSpacing(5);
		channelsVBox.getChildren().addAll(redChannelRB, greenChannelRB, blueChannelRB);
		channelsTitlePane.setContent(channelsVBox);

		redChannelRB.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
				// The Boolean new state is unboxed into the red flag. The green and blue listeners
				// below do the same for their channels.
				parameter.setChannelRedEnabled(newValue);
				setStepToFilterFrom(filter.getBufferedImageOp());
				OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
			}
		});
		greenChannelRB.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
				parameter.setChannelGreenEnabled(newValue);
				setStepToFilterFrom(filter.getBufferedImageOp());
				OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
			}
		});
		blueChannelRB.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
				parameter.setChannelBlueEnabled(newValue);
				setStepToFilterFrom(filter.getBufferedImageOp());
				OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
			}
		});
		// The pane spans two columns and one row, and the counter moves on by one.
		grid.add(channelsTitlePane, 0, rowIndex.getAndIncrement(), 2, 1);
	}

}
