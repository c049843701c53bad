/*
 * Base class for creators that each add one kind of parameter control to a filter's settings grid.
 * Subclasses implement createParameterGroup, use createCaption for the left-hand label and claim
 * rows from the shared rowIndex counter. When a value changes they call doFilter, or its two steps
 * directly: first copy this creator's step into the filter's op if it is an AbstractOp, then ask
 * OperationManager to refilter the active frame from the filter's chain position.
 * parseKernelMatrixToGrid draws a kernel's values as a grid of labels.
 */
package com.telnorix.ui.panels.filters;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.manager.OperationManager;
import com.telnorix.services.AppConfig;
import com.telnorix.ui.controls.parameters.ControlParameter;

import java.awt.image.BufferedImageOp;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;

public abstract class ParameterGroupCreator<T extends ControlParameter> {
	
	

	/**
	 * The logger is named after the runtime subclass, so messages show which creator wrote them.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());
	protected static final int PREFERRED_SLIDER_WIDTH = 200;
	protected double maxLabelWidth = 80;
	/**
	 * setStepToFilterFrom copies this value into the op. It stays 0 until setStep is called.
	 */
	protected int step = 0;
	
	/**
	 * Implementations place their controls starting at rowIndex's current value and advance it
	 * past the rows they use, so the next creator starts below them.
	 */
	public abstract void createParameterGroup(Filter filter, T parameter, GridPane grid, AtomicInteger rowIndex);
	
	/**
	 * The step is set before refiltering so the refilter runs with the current step.
	 */
	protected void doFilter(Filter filter) {
		setStepToFilterFrom(filter.getBufferedImageOp());
		OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain());
	}
	
	protected GridPane parseKernelMatrixToGrid(FilterKernel kernel) {
		GridPane grid = new GridPane();
		grid.setVgap(0);
		grid.setHgap(10);
		grid.setPadding(new Insets(5, 5, 5, 5));
		// Kernels wider than 10 columns drop the outer padding.
		if (kernel.getWidth() > 10) {
			grid.setPadding(new Insets(0, 0, 0, 0));
		}
		// One shared right-aligned constraint is added once per column for every dimension. For
		// example, 2 dimensions of width 3 add 6 entries.
		ColumnConstraints column = new ColumnConstraints();
		column.setHalignment(HPos.RIGHT);
		int dim = kernel.getDimension();
		final int width = kernel.getWidth();
		final int height = kernel.getHeight();
        logger.debug("Dim :: " + dim);
		for (int d = 0; d < dim; d++) {
			final float[] kernelValues = kernel.getKernelAsFloatArray(d);
			for (int i = 0; i < width; i++) {
				grid.getColumnConstraints().add(column);
				for (int j = 0; j < height; j++) {
					// Values are stored row by row: index j * width + i is row j, column i. For
					// width 3, i=2 and j=1 read index 5.
					float f = kernelValues[j * width + i];
					String val = "";
					// A nonzero remainder mod 1 marks a fractional value. Fractional values get at
					// most "preferredDecimalFormat" fraction digits (default 2), so 0.3333 prints
					// as 0.33.
					if (f % 1 != 0) {
						DecimalFormat df = new DecimalFormat();  
						df.setMaximumFractionDigits(AppConfig.getInstance().getPreferences().getInt("preferredDecimalFormat", 2));
						val = df.format(f);
					} else {
						// Whole values print with no decimals in a fixed locale, so -2.0 becomes
						// "-2".
						val = String.format(Locale.ENGLISH, "%.0f", f);
					}
	                Label lb = new Label(val);
	                lb.setAlignment(Pos.CENTER_RIGHT);
	                // each kernel dimension is placed below the previous one, separated by an empty row
	                grid.add(lb, i, j + d * height + (d + 1));
	                GridPane.setMargin(lb, new Insets(2, 2, 2, 2));
				}
			}
			if (d < dim - 1) {
				Pane emptyRow = new Pane();
				emptyRow.setMinHeight(10);
				// Worked example for height 3: dimension 0 fills rows 1 to 3, this spacer takes
				// row 4 and dimension 1 fills rows 5 to 7. Row 0 stays empty.
				grid.addRow((d + 1) * height + (d + 1), emptyRow);
			}
		}
		return grid;
	}
	
	protected Label createCaption(ControlParameter parameter) {
		// Only the first character is upper-cased, so "radius" becomes "Radius:". The name must
		// not be empty, because substring(0, 1) throws on an empty string.
		String label = parameter.getName().substring(0, 1).toUpperCase() + parameter.getName().substring(1);
		return new Label(label + ":");
	}
	
	protected void setStepToFilterFrom(BufferedImageOp op) {
		// Ops that are not AbstractOp, including null, are left untouched.
		if (op instanceof AbstractOp) {
			((AbstractOp)op).setStep(step);
		}
	}
	
	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

}
