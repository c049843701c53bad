/*
 * Applies one arithmetic or bitwise operation to every 8-bit channel value through a lookup table.
 * filter builds a fresh 256-entry table from the selected combination and operands on every call.
 * That table goes to the selected colour channels, the others get the identity mapping, and a
 * LookupOpDecorator applies the result. channels must be set before filter is called.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.ui.controls.parameters.RGBChannelSelectorParameter;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class GlobalIntensityOp extends AbstractOp {

	private transient Logger logger = Logger.getLogger(getClass());
	/**
	 * Starting table; it is replaced at the start of every filter call.
	 */
	private LookupOpDecorator lookupOp = new LookupOpDecorator(new FilterKernel(256, 1, new Object[]{FilterConstants.THRESHOLDMID})) ;
	private RGBChannelSelectorParameter channels;
	/**
	 * ADD with operand 0 maps every value to itself.
	 */
	private CombineImages.Combination selectedCombination=CombineImages.Combination.ADD;
	private double operand=0;
	/**
	 * Parsed as base-2 text for OR, AND and XOR; an empty or non-binary string makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private String binaryOperand="";
	
	
	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		logger.debug("Set table");
		lookupOp.setLookupTable(createLookupTable(selectedCombination, operand, binaryOperand, channels.isChannelRedEnabled(), channels.isChannelGreenEnabled(), channels.isChannelBlueEnabled()));
		logger.debug("Set table done...");
		// The dest argument is not used; the decorator is called with null as the destination.
		dest = lookupOp.filter(src, null);
		return dest;
	}
	
	private byte[][] createLookupTable(CombineImages.Combination combination,double operand, String operandString, boolean channelRed, boolean channelGreen, boolean channelBlue){
		logger.debug("Combination :: "+combination);
		logger.debug("Operand :: "+operand);
		logger.debug("Operand string :: "+operandString);
		byte[] lookUpTable = new byte[256];
		byte[] identity = new byte[256];
		for(int i=0;i<256;i++)
			identity[i]=(byte)i;
		
		// No combination means all three channels are left unchanged.
		if(combination==null)
			return new byte[][]{identity,identity,identity};
		
		switch (combination) {
		case ADD:
			for (int i = 0; i < lookUpTable.length; i++) {
				// Results are clamped to 0..255, also for a negative operand.
				double value = i + operand;
				if (value < 0)
					value = 0;
				lookUpTable[i] = value > 255 ? (byte) 255
						: (byte) value;
			}
			break;
		case SUBTRACT:
			for (int i = 0; i < lookUpTable.length; i++) {
				double value = i - operand;
				if (value < 0)
					value = 0;
				lookUpTable[i] = value > 255 ? (byte) 255
						: (byte) value;
			}

			break;
		case DIFFERENCE:
			for (int i = 0; i < lookUpTable.length; i++) {
				// Distance from the operand: operand 100 maps 30 to 70 and 180 to 80.
				double value = Math.abs(i - operand);
				lookUpTable[i] = value > 255 ? (byte) 255
						: (byte) value;
			}
			break;
		case DIVIDE:
			if (operand == 0) {
				// Operand 0 returns the zero-filled table for all three channels, whatever the
				// channel flags.
				return new byte[][]{lookUpTable,lookUpTable,lookUpTable};
			} else {
				for (int i = 0; i < lookUpTable.length; i++) {
					double value = i / operand;
					// Clamped to 0..255: 255 / 0.5 = 510 gives 255, a negative operand gives 0.
					if (value < 0)
						value = 0;
					lookUpTable[i] = value > 255 ? (byte) 255
							: (byte) value;
				}
			}
			break;
		case MULTIPLY:
			for (int i = 0; i < lookUpTable.length; i++) {
				// Clamped to 0..255: i = 200 with operand 1.5 gives 300, stored as 255.
				double value = i * operand;
				if (value < 0)
					value = 0;
				lookUpTable[i] = value > 255 ? (byte) 255
						: (byte) value;
			}
			break;
		case OR:
			// "11110000" parses to 240, so 5 maps to 245. The byte cast keeps only the low 8 bits
			// of any wider mask.
			int mask = Integer.parseInt(operandString, 2);
			for (int i = 0; i < lookUpTable.length; i++) {
				lookUpTable[i] = (byte) (i | mask);
			}
			break;
		case AND:
			mask = Integer.parseInt(operandString, 2);
			for (int i = 0; i < lookUpTable.length; i++) {
				lookUpTable[i] = (byte) (i & mask);
			}
			break;
		case XOR:
			mask = Integer.parseInt(operandString, 2);
			for (int i = 0; i < lookUpTable.length; i++) {
				lookUpTable[i] = (byte) (i ^ mask);
			}
			break;
		// Any other combination leaves the table at zero, so the selected channels become 0.
		default:
			break;
		}
		
		// Channels not selected keep the identity mapping.
		byte[][] table = new byte[][]{identity,identity,identity};
		if(channelRed)
			table[0]=lookUpTable;
		if(channelGreen)
			table[1]=lookUpTable;
		if(channelBlue)
			table[2]=lookUpTable;
		
		return table;
	}

	public RGBChannelSelectorParameter getChannels() {
		return channels;
	}

	public void setChannels(RGBChannelSelectorParameter channels) {
		this.channels = channels;
	}

	public CombineImages.Combination getSelectedCombination() {
		return selectedCombination;
	}

	public void setSelectedCombination(CombineImages.Combination selectedCombination) {
		this.selectedCombination = selectedCombination;
	}

	public double getOperand() {
		return operand;
	}

	public void setOperand(double operand) {
		this.operand = operand;
	}

	public String getBinaryOperand() {
		return binaryOperand;
	}

	public void setBinaryOperand(String binaryOperand) {
		this.binaryOperand = binaryOperand;
	}
	
	
}
