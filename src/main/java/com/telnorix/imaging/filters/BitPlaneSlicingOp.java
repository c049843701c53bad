package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.ui.controls.parameters.NumberComboControlParameter;

import org.apache.log4j.Logger;

/**
 * The aim of this type of image enhancement is to highlight the contribution made to the total image appearance by
 * specific bits.
 * 
 * Suppose each pixel of image is represented by 8 bits, the image is composed of 8 one bit planes, ranging from bit
 * plane 0 (LSB) to bit plane 7 (MSB).
 * 
 * The higher-order bits (especially the top four) contain the majority of the visually significant data. The other bit
 * planes contribute to more subtle details in the image.
 * 
 * Separating a digital image into its bit planes is useful for analyzing the relative importance played by each bit of
 * the image.
 * 
 */
public class BitPlaneSlicingOp extends AbstractOp {
	private transient Logger logger = Logger.getLogger(getClass());

	private static final long serialVersionUID = 1L;

	private NumberComboControlParameter bitPosition;

	public BitPlaneSlicingOp() {
		// Kept pixel values are small, such as 0 or 8, so output is rescaled to 8 bits to make the
		// plane visible.
		scaleHasChanged = true;
		numberOfSamples = 1;
		overflowControl = CombineImages.OverflowControl.RESCALETOFIT8BITS;
	}

	@Override
	public int[] filterProcess(int[] originalPixels, int width, int height) {
		int[] pixels = new int[originalPixels.length];

		// The mask keeps exactly one bit; for bitPosition 3 maskValue is 8. Masking with 0xFF
		// keeps positions 0..7 only, and higher positions give a mask of 0.
		int maskValue = (int) Math.pow(2, bitPosition.getValue()) & 0XFF;
		// For position 3 the mask is 0x080808, the same bit in R, G and B. Alpha is not part of
		// the mask.
		int mask = ~0 & ((maskValue << 16) | (maskValue << 8) | maskValue);

		logger.debug("maskValue :: " + maskValue);
		logger.debug("MASK :: " + Integer.toBinaryString(mask));

		for (int i = 0; i < originalPixels.length; i++) {
			int pixelValue = originalPixels[i];
			// keep the selected bit of each RGB channel; alpha is cleared
			pixels[i] = pixelValue & mask;
		}

		return pixels;
	}

	public int getBitPosition() {
		return (int) bitPosition.getValue();
	}

	public void setBitPosition(NumberComboControlParameter bitPosition) {
		this.bitPosition = bitPosition;
	}

}
