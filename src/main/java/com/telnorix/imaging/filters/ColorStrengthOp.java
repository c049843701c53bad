package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import java.awt.image.BufferedImage;

/**
 * Change color strength
 * 
 * 
 */
public class ColorStrengthOp extends AbstractOp {

	private DoubleControlParameter red;
	private DoubleControlParameter green;
	private DoubleControlParameter blue;

	private LookupOpDecorator lookupOp = new LookupOpDecorator(new FilterKernel(256, 1, new Object[] { FilterConstants.THRESHOLDMID }));

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {

		final int channels = 256;
		short[] channelR = new short[channels];
		short[] channelG = new short[channels];
		short[] channelB = new short[channels];
		// add colors
		for (int i = 0; i < channels; i++) {
			// Each entry adds the offset and clamps to 0..255, for example i=250 with +10 gives
			// 255. Values beyond the short range wrap before clamping.
			short r = (short) (int) (i + red.getValue());
			short g = (short) (int) (i + green.getValue());
			short b = (short) (int) (i + blue.getValue());
			channelR[i] = r < 0 ? (short) 0 : (r > 255 ? (short) 255 : r);
			channelG[i] = g < 0 ? (short) 0 : (g > 255 ? (short) 255 : g);
			channelB[i] = b < 0 ? (short) 0 : (b > 255 ? (short) 255 : b);
		}
		// TODO - for now we not apply the changes in the opacity channel (if any)
		short[][] table;
		// A grey image, as a camera's live preview gives, is made RGB so that each colour can change.
		if (src.getSampleModel().getNumBands() < 3) {
			src = GraphicsUtilities.toCompatibleImage(src);
		}
		// The table needs one array per band of the image, so four bands get an identity table
		// that leaves alpha unchanged.
		if (src.getSampleModel().getNumBands() == 4) {
			// RGBA
			table = new short[][] { channelR, channelG, channelB, FilterConstants.IDENTITY };
		} else {
			table = new short[][] { channelR, channelG, channelB };
		}
		lookupOp.setLookupTable(table);

		return lookupOp.filter(src, null);

	}

	public DoubleControlParameter getRed() {
		return red;
	}

	public void setRed(DoubleControlParameter red) {
		this.red = red;
	}

	public DoubleControlParameter getGreen() {
		return green;
	}

	public void setGreen(DoubleControlParameter green) {
		this.green = green;
	}

	public DoubleControlParameter getBlue() {
		return blue;
	}

	public void setBlue(DoubleControlParameter blue) {
		this.blue = blue;
	}

}
