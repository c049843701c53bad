/*
 * Binarizes an image through a 256-entry table that maps inputs below the threshold parameter to 0
 * and the rest to 255. The table is rebuilt and swapped into the LookupOpDecorator on every filter
 * call, so setThreshold must be called first.
 */
package com.telnorix.imaging.filters;

import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class ManualThresholdOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());
	private static final long serialVersionUID = 1L;
	private DoubleControlParameter threshold;
	private LookupOpDecorator lookupOp = new LookupOpDecorator(
			new FilterKernel(256, 1, new Object[] { FilterConstants.THRESHOLDMID }));

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {

		int level = 256;
		short lut[] = new short[level];
		for (int i = 0; i < lut.length; i++) {
			// The threshold is truncated to int, so 127.9 sends 0..126 to 0 and 127..255 to 255.
			if (i < (int) this.threshold.getValue()) {
				lut[i] = 0;
			} else {
				lut[i] = (short) 255;
			}

		}
		lookupOp.setLookupTable(lut);

		return lookupOp.filter(src, null);
	}

	public double getThreshold() {
		return this.threshold.getValue();
	}

	public void setThreshold(DoubleControlParameter threshold) {
		this.threshold = threshold;
		logger.debug("thershold has been set");
	}
}
