/*
 * Clamps the values of the selected RGB channels to a band. filter builds a three-row lookup table
 * and applies it through a LookupOpDecorator. In enabled rows, values below the band's low end map
 * to it and values above the high end map to that end. The other rows are the identity. band and
 * channels must be set before filter runs.
 */
package com.telnorix.imaging.filters;

import com.telnorix.ui.controls.parameters.DoubleRangeControlParameter;
import com.telnorix.ui.controls.parameters.RGBChannelSelectorParameter;

import java.awt.image.BufferedImage;

public class IntensityBandOp extends AbstractOp {

    /**
     * The THRESHOLDMID kernel only initialises the decorator; filter replaces its table on every
     * call.
     */
    private LookupOpDecorator lookupOp = new LookupOpDecorator((new FilterKernel(256, 1, new Object[]{FilterConstants.THRESHOLDMID})));
    private RGBChannelSelectorParameter channels;
    private DoubleRangeControlParameter band;

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {
                
        // Band ends are truncated to int, so 40.7 to 200.2 becomes 40..200.
        lookupOp.setLookupTable(createLookupTable((int) band.getLowValue(), (int) band.getHighValue(), channels.isChannelRedEnabled(), channels.isChannelGreenEnabled(), channels.isChannelBlueEnabled()));
        return lookupOp.filter(src, null);
    }

    private byte[][] createLookupTable(int min, int max, boolean channelRed, boolean channelGreen, boolean channelBlue) {

        //lut for the grayscale identity function
        byte[][] lookUpTable = new byte[3][256];
        for (int i = 0; i < 256; i++) {
            lookUpTable[0][i] = (byte) (i & 0xFF);
            lookUpTable[1][i] = (byte) (i & 0xFF);
            lookUpTable[2][i] = (byte) (i & 0xFF);
        }

        // One table is shared by every enabled row. With min 50 and max 200, 10 maps to 50, 120
        // stays 120 and 230 maps to 200. If min exceeds max, values below min map to min and all
        // others to max.
        byte[] channelTable = new byte[256];
        for (int i = 0; i < channelTable.length; i++) {
            if (i < min) {
                // The byte cast keeps the low 8 bits, the same form the identity rows use.
                channelTable[i] = (byte) min;
            } else if (i > max) {
                channelTable[i] = (byte) max;
            } else {
                channelTable[i] = (byte) i;
            }
        }

        if (channelRed) {
            lookUpTable[0] = channelTable;
        }
        if (channelGreen) {
            lookUpTable[1] = channelTable;
        }
        if (channelBlue) {
            lookUpTable[2] = channelTable;
        }
        return lookUpTable;
    }

    /**
     * @return the channels
     */
    public RGBChannelSelectorParameter getChannels() {
        return channels;
    }

    /**
     * @param channels the channels to set
     */
    public void setChannels(RGBChannelSelectorParameter channels) {
        this.channels = channels;
    }

    /**
     * @return the band
     */
    public DoubleRangeControlParameter getBand() {
        return band;
    }

    /**
     * @param band the band to set
     */
    public void setBand(DoubleRangeControlParameter band) {
        this.band = band;
    }
}
