/*
 * Binarizes an image at a level that OtsuThresholder computes from its luminosity. The level is
 * written back into the threshold parameter, and a 256-entry 0/255 table is applied through a
 * LookupOpDecorator. setThreshold must be called before filter, because filter stores the level in
 * that parameter.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.thresholders.OtsuThresholder;
import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.ui.controls.parameters.IntegerControlParameter;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class OtsuOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(this.getClass());
	private static final long serialVersionUID = 1L;
	private IntegerControlParameter threshold;
	private LookupOpDecorator lookupOp = new LookupOpDecorator(
			new FilterKernel(256, 1, new Object[] { FilterConstants.IDENTITY }));

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {

		int level = 256;
		int[] luminosity = GraphicsUtilities.getLuminosityPixels(src, 0, 0, src.getWidth(), src.getHeight(), null);
		// The computed level overwrites whatever the parameter held. A level of 128 maps 0..127 to
		// 0 and 128..255 to 255.
		this.threshold.setValue(OtsuThresholder.getOtsuThresholdLevel(luminosity, level));

		short lut[] = new short[level];
		for (int i = 0; i < lut.length; i++) {
			if (i < this.threshold.getValue()) {
				lut[i] = 0;
			} else {
				lut[i] = (short) 255;
			}

		}
		lookupOp.setLookupTable(lut);

		return lookupOp.filter(src, null);
	}

	public int getThreshold() {
		return threshold.getValue();
	}

	public void setThreshold(IntegerControlParameter threshold) {
		this.threshold = threshold;
	}

}
