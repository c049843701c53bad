/*
 * Base class for filters that apply a structuring element over a row-major pixel array. Subclasses
 * call prepareProcess at the start of filterProcess. It turns the element into index offsets for
 * the image width, flattens row 0 into sE, counts its nonzero entries and sets the start and end
 * indices so the element stays inside the array.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.Neighborhood;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.controls.parameters.StructuringElementComboControlParameter;

import org.apache.log4j.Logger;

public abstract class NeighborhoodOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());
	private static final long serialVersionUID = 1L;

	protected FilterKernel structuringElement;
	protected int[] neighborMatrix;
	protected float[] sE;
	protected int sELength;
	protected int width;
	protected int height;
	protected int start;
	protected int end;
	protected int nonzeros;

	public NeighborhoodOp(FilterKernel structuringElement) {
		this.structuringElement = structuringElement;

	}

	protected void prepareProcess(int width, int height) {
		this.width = width;
		this.height = height;
		this.neighborMatrix = Neighborhood.getNeighborMatrix(this.structuringElement.getWidth(),
				this.structuringElement.getHeight(), width);
		this.sE = structuringElement.getKernelAsFloatArray(0);
		this.sELength = sE.length;

		// For a 3x3 element on a 100-pixel-wide image, start = 1 * 100 + 1 = 101 and end = 100 *
		// height - 100 - 1. The range therefore skips the first row plus one pixel and stops one
		// row plus one pixel before the end.
		this.start = this.structuringElement.getHeight() / 2 * width + this.structuringElement.getWidth() / 2;
		this.end = width * height - this.structuringElement.getHeight() / 2 * width
				- this.structuringElement.getWidth() / 2;

		this.nonzeros = 0;

		for (int i = 0; i < this.sE.length; i++) {
			if (this.sE[i] != 0) {
				this.nonzeros++;
			}

		}
	}

	public FilterKernel getStructuringElement() {
		return structuringElement;
	}

	public void setStructuringElement(FilterKernel structuringElement) {
		this.structuringElement = structuringElement;
		// The new element is prepared with the size of the last processed image, which is 0 by 0
		// before any filtering.
		prepareProcess(this.width, this.height);
	}

	/**
	 * Resolves the combo's selected value to a kernel through FiltersProvider, then prepares it as
	 * above.
	 */
	public void setStructuringElement(StructuringElementComboControlParameter structuringElement) {
		setStructuringElement(
				FiltersProvider.getInstance().getStructuringElement(structuringElement.getValue()));
	}
}
