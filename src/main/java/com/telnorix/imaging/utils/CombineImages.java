/*
 * Combines two images channel by channel. Each pixel's red, green and blue are unpacked from
 * packed ints, weighted, and joined by the chosen arithmetic or bitwise operation into an array of
 * three ints per pixel. An overflow step then clamps, rescales or widens the bit depth before the
 * image is rebuilt. Subtraction and difference add a step for negative values between those two
 * stages. createOverflowControlledImage is public and also takes arrays with one sample per pixel
 * for grey images.
 */
package com.telnorix.imaging.utils;

import com.telnorix.imaging.math.MathTools;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class CombineImages {
	private static Logger logger = Logger.getLogger(ImageOperations.class);
	
	public enum Combination {
		ADD, 
		SUBTRACT, 
		DIFFERENCE, // Subtract then absolute value
		DIVIDE, 
		MULTIPLY,
		OR,
		AND,
		XOR;  // BIT OPERATIONS
	}
	
	/**
	 * These are the three bitwise combinations; the other five are grouped below, so the two sets
	 * together hold every constant.
	 */
	public static final Set<Combination> BINARY_OPERATIONS = EnumSet.of(Combination.AND, Combination.OR, Combination.XOR);

	public static final Set<Combination> NON_BINARY_OPERATIONS = EnumSet.of(Combination.ADD, Combination.DIFFERENCE, Combination.DIVIDE,
			Combination.MULTIPLY, Combination.SUBTRACT);
	
	/**
	 * The CUTABOVE modes clamp each value to 2^n − 1, the RESCALETOFIT modes scale values through
	 * FormatConverter, and EXTENDBITDEPTH picks just enough bits for the largest value.
	 */
	public enum OverflowControl {
		CUTABOVE8BITS,
		CUTABOVE10BITS,
		CUTABOVE12BITS,
		CUTABOVE14BITS,
		CUTABOVE16BITS,

		RESCALETOFIT8BITS,
		RESCALETOFIT10BITS,
		RESCALETOFIT12BITS,
		RESCALETOFIT14BITS,
		RESCALETOFIT16BITS,

		EXTENDBITDEPTH,
	}
	
	/**
	 * Images are added, divided, multiply, etc.. using the GraphicsUtilities.getPixels and default ColorModel.
	 */
	public static BufferedImage combineImages(BufferedImage imageA, BufferedImage imageB, double weightA, double weightB, Combination combination, OverflowControl overflowControl)  {
		
		
		int[] combined = null;
		
		// The size comes from imageA only; imageB is read over the same rectangle.
		int width = imageA.getWidth();
		int height = imageA.getHeight();

		int[] pixelsA = GraphicsUtilities.getPixels(imageA, 0, 0, width, height, null);
		int[] pixelsB = GraphicsUtilities.getPixels(imageB, 0, 0, width, height, null);

		int min = 0;

		switch (combination) {
			case ADD:
				combined = combinationAdd8Bit(pixelsA, pixelsB, weightA, weightB);
				break;
			// Weighted subtraction can go below zero. When the smallest value is negative, its
			// magnitude is passed to addValueToEachArrayElement for the whole array, so values
			// −40, 0 and 100 would become 0, 40 and 140.
			case SUBTRACT:
				combined = combinationSubtract8Bit(pixelsA, pixelsB, weightA, weightB);
				min = MathTools.findMinArrayElement(combined);
				if (min < 0) {
					MathTools.addValueToEachArrayElement(combined, Math.abs(min));
				}
				break;
			// Unlike SUBTRACT, negative values get no shared shift here; the array goes to
			// absoluteValueOfEachArrayElement instead.
			case DIFFERENCE:
				combined = combinationSubtract8Bit(pixelsA, pixelsB, weightA, weightB);
				MathTools.absoluteValueOfEachArrayElement(combined);
				break;
			case DIVIDE:
				combined = combinationDivide8Bit(pixelsA, pixelsB, weightA, weightB);
				break;
			case MULTIPLY:
				combined = combinationMultiply8Bit(pixelsA, pixelsB, weightA, weightB);
				break;
			case OR:
				combined = combinationBinaryOR8Bit(pixelsA, pixelsB, weightA, weightB);
				break;
			case AND:
				combined = combinationBinaryAND8Bit(pixelsA, pixelsB, weightA, weightB);
				break;
			case XOR:
				combined = combinationBinaryXOR8Bit(pixelsA, pixelsB, weightA, weightB);
				break;
		}
		
		// Every helper returns three ints per pixel, hence the fixed count of 3 samples.
		return createOverflowControlledImage(combined, width, height, 3, overflowControl);
	}
	
	/**
	 * Fits the values into the bit depth chosen by the overflow control and builds the image from
	 * them: three ints per pixel give an RGB image, otherwise one int per pixel a grey image.
	 */
	public static BufferedImage createOverflowControlledImage(int[] combined, int width, int height, int samplesPerPixel,
			OverflowControl overflowControl) {
		// Bit depth per channel handed to the image conversion; the CUTABOVE modes cut the values
		// above it.
		int base = 0;
		// The maximum is read before any rescaling, and only EXTENDBITDEPTH uses it.
		int max = MathTools.findMaxArrayElement(combined);

		switch (overflowControl) {
			case CUTABOVE8BITS:
				base = 8;
				break;
			case CUTABOVE10BITS:
				base = 10;
				break;
			case CUTABOVE12BITS:
				base = 12;
				break;
			case CUTABOVE14BITS:
				base = 14;
				break;
			case CUTABOVE16BITS:
				base = 16;
				break;
			case RESCALETOFIT8BITS:
				base = 8;
				// Rescales so the maximum becomes 2^base - 1, here 255.
				combined = FormatConverter.scaleArrayElementsToNewRange(combined, Math.pow(2, base) - 1);
				break;
			case RESCALETOFIT10BITS:
				base = 10;
				combined = FormatConverter.scaleArrayElementsToNewRange(combined, Math.pow(2, base) - 1);
				break;
			case RESCALETOFIT12BITS:
				base = 12;
				combined = FormatConverter.scaleArrayElementsToNewRange(combined, Math.pow(2, base) - 1);
				break;
			case RESCALETOFIT14BITS:
				base = 14;
				combined = FormatConverter.scaleArrayElementsToNewRange(combined, Math.pow(2, base) - 1);
				break;
			case RESCALETOFIT16BITS:
				base = 16;
				combined = FormatConverter.scaleArrayElementsToNewRange(combined, Math.pow(2, base) - 1);
				break;
			case EXTENDBITDEPTH:
				// Find the bit depth to contain the image
				base = (int)(Math.log(Math.max(max, 1))/Math.log(2))+1;
				break;
		}
		
		// The mode is chosen by the enum name's prefix, so renaming a CUTABOVE constant drops its
		// clamp. With base 8, a value of 300 becomes 255 and negative values pass unchanged. The
		// caller's array is changed in place.
		if (overflowControl.name().startsWith("CUTABOVE")) {
			for (int i = 0; i < combined.length; i++) {
				combined[i] = Math.min(combined[i], (1 << base) - 1);
			}
		}

		// Three samples give an sRGB image with base bits per channel; any other count gives a
		// single-channel grey image.
		if (samplesPerPixel == 3) {
			return FormatConverter.convertIntArrayToImage(combined, width, height, new int[]{base,base,base}, ColorSpace.CS_sRGB);
		}
		return FormatConverter.convertIntArrayToImage(combined, width, height, new int[]{base}, ColorSpace.CS_GRAY);
	}
	
	/**
	 * The result holds three ints per pixel: combined[i*3] = red, combined[i*3+1] = green,
	 * combined[i*3+2] = blue.
	 */
	private static int[] combinationAdd8Bit(int[] pixelsA, int[] pixelsB, double weightA, double weightB) {
		int[] combined = new int[pixelsA.length*3];

		for (int i = 0; i < pixelsA.length; i++) {
			int argbA = pixelsA[i];
			int argbB = pixelsB[i];
			
			// Shift and mask take red, green and blue out of the packed ARGB ints; alpha is
			// ignored.
			int rA = (argbA >> 16 ) & 0xFF;  
			int gA = (argbA >> 8 ) & 0xFF;  
			int bA = (argbA ) & 0xFF;
			
			int rB = (argbB >> 16 ) & 0xFF;  
			int gB = (argbB >> 8 ) & 0xFF;  
			int bB = (argbB ) & 0xFF;
			
			// The cast truncates toward zero, so 100·0.5 + 101·0.5 = 100.5 stores 100; with
			// weights of 1, values reach 510.
			combined[(i*3)] = (int)((rA*weightA)+(rB*weightB));
			combined[(i*3)+1] = (int)((gA*weightA)+(gB*weightB));
			combined[(i*3)+2] = (int)((bA*weightA)+(bB*weightB));
		}
		
		return combined;
	}

	private static int[] combinationSubtract8Bit(int[] pixelsA, int[] pixelsB, double weightA, double weightB) {
		int[] combined = new int[pixelsA.length*3];

		for (int i = 0; i < pixelsA.length; i++) {
			int argbA = pixelsA[i];
			int argbB = pixelsB[i];
			
			int rA = (argbA >> 16 ) & 0xFF;  
			int gA = (argbA >> 8 ) & 0xFF;  
			int bA = (argbA ) & 0xFF;
			
			int rB = (argbB >> 16 ) & 0xFF;  
			int gB = (argbB >> 8 ) & 0xFF;  
			int bB = (argbB ) & 0xFF;
			
			// Results may be negative: red 10 minus red 50 at weight 1 gives −40, and
			// combineImages handles that per combination.
			combined[(i*3)] = (int)((rA*weightA)-(rB*weightB));
			combined[(i*3)+1] = (int)((gA*weightA)-(gB*weightB));
			combined[(i*3)+2] = (int)((bA*weightA)-(bB*weightB));
		}
		
		return combined;
	}

	private static int[] combinationDivide8Bit(int[] pixelsA, int[] pixelsB, double weightA, double weightB) {
		int[] combined = new int[pixelsA.length*3];

		for (int i = 0; i < pixelsA.length; i++) {
			int argbA = pixelsA[i];
			int argbB = pixelsB[i];
			
			int rA = (argbA >> 16 ) & 0xFF;  
			int gA = (argbA >> 8 ) & 0xFF;  
			int bA = (argbA ) & 0xFF;
			
			int rB = (argbB >> 16 ) & 0xFF;  
			int gB = (argbB >> 8 ) & 0xFF;  
			int bB = (argbB ) & 0xFF;
			
			// The +1 keeps the divisor at least 1, so a zero channel in B cannot divide by zero.
			// weightB scales the quotient, not B. Example: 200·1/(99+1)·1 = 2.
			combined[(i*3)] = (int)(((rA*weightA)/(rB+1))*weightB);
			combined[(i*3)+1] = (int)(((gA*weightA)/(gB+1))*weightB);
			combined[(i*3)+2] = (int)(((bA*weightA)/(bB+1))*weightB);
		}
		
		return combined;
	}

	private static int[] combinationMultiply8Bit(int[] pixelsA, int[] pixelsB, double weightA, double weightB) {
		int[] combined = new int[pixelsA.length*3];

		for (int i = 0; i < pixelsA.length; i++) {
			int argbA = pixelsA[i];
			int argbB = pixelsB[i];
			
			int rA = (argbA >> 16 ) & 0xFF;  
			int gA = (argbA >> 8 ) & 0xFF;  
			int bA = (argbA ) & 0xFF;
			
			int rB = (argbB >> 16 ) & 0xFF;  
			int gB = (argbB >> 8 ) & 0xFF;  
			int bB = (argbB ) & 0xFF;
			
			// Both weighted channels are multiplied, so with weights of 1 values reach 255·255 =
			// 65025, which needs 16 bits.
			combined[(i*3)] = (int)((rA*weightA)*(rB*weightB));
			combined[(i*3)+1] = (int)((gA*weightA)*(gB*weightB));
			combined[(i*3)+2] = (int)((bA*weightA)*(bB*weightB));
		}
		
		return combined;
	}

	private static int[] combinationBinaryOR8Bit(int[] pixelsA, int[] pixelsB, double weightA, double weightB) {
		int[] combined = new int[pixelsA.length*3];

		for (int i = 0; i < pixelsA.length; i++) {
			int argbA = pixelsA[i];
			int argbB = pixelsB[i];
			
			int rA = (argbA >> 16 ) & 0xFF;  
			int gA = (argbA >> 8 ) & 0xFF;  
			int bA = (argbA ) & 0xFF;
			
			int rB = (argbB >> 16 ) & 0xFF;  
			int gB = (argbB >> 8 ) & 0xFF;  
			int bB = (argbB ) & 0xFF;
			
			// Weights apply and truncate before the bitwise step: 12 | 10 = 14, and a weight of
			// 0.5 turns 12 into 6 first.
			combined[(i*3)] = ((int)(rA*weightA))|((int)(rB*weightB));
			combined[(i*3)+1] = ((int)(gA*weightA))|((int)(gB*weightB));
			combined[(i*3)+2] = ((int)(bA*weightA))|((int)(bB*weightB));
		}
		
		return combined;
	}

	private static int[] combinationBinaryAND8Bit(int[] pixelsA, int[] pixelsB, double weightA, double weightB) {
		int[] combined = new int[pixelsA.length*3];

		for (int i = 0; i < pixelsA.length; i++) {
			int argbA = pixelsA[i];
			int argbB = pixelsB[i];
			
			int rA = (argbA >> 16 ) & 0xFF;  
			int gA = (argbA >> 8 ) & 0xFF;  
			int bA = (argbA ) & 0xFF;
			
			int rB = (argbB >> 16 ) & 0xFF;  
			int gB = (argbB >> 8 ) & 0xFF;  
			int bB = (argbB ) & 0xFF;
			
			// Example with weights of 1: 12 & 10 = 8.
			combined[(i*3)] = ((int)(rA*weightA))&((int)(rB*weightB));
			combined[(i*3)+1] = ((int)(gA*weightA))&((int)(gB*weightB));
			combined[(i*3)+2] = ((int)(bA*weightA))&((int)(bB*weightB));
		}
		
		return combined;
	}

	private static int[] combinationBinaryXOR8Bit(int[] pixelsA, int[] pixelsB, double weightA, double weightB) {
		int[] combined = new int[pixelsA.length*3];

		for (int i = 0; i < pixelsA.length; i++) {
			int argbA = pixelsA[i];
			int argbB = pixelsB[i];
			
			int rA = (argbA >> 16 ) & 0xFF;  
			int gA = (argbA >> 8 ) & 0xFF;  
			int bA = (argbA ) & 0xFF;
			
			int rB = (argbB >> 16 ) & 0xFF;  
			int gB = (argbB >> 8 ) & 0xFF;  
			int bB = (argbB ) & 0xFF;
			
			// Example with weights of 1: 12 ^ 10 = 6.
			combined[(i*3)] = ((int)(rA*weightA))^((int)(rB*weightB));
			combined[(i*3)+1] = ((int)(gA*weightA))^((int)(gB*weightB));
			combined[(i*3)+2] = ((int)(bA*weightA))^((int)(bB*weightB));
		}
		
		return combined;
	}

}
