/*
 * Declares the pixel-processing entry points a filter may override: int, byte, float and double
 * input, with or without conversion to a BufferedImage. Each default returns null or does nothing,
 * so an implementer overrides only the variants it supports.
 */
package com.telnorix.imaging.filters;

import java.awt.image.BufferedImage;

public interface FilterOperations {

	// ############  ALL FILTERS COME TO ONE OF THESE FILTER FUNCTIONS ############
	
	default int[] filterProcess(int[] originalPixels, int width, int height){
		// A null result means the implementer did not override this variant.
		return null;
	}
	
	default BufferedImage filterByteAndConvert(byte[] originalPixels, int width, int height){
		return null;
	}
	
	default byte[] filterByte(byte[] originalPixels, int width, int height){
		return null;
	}
	
	default BufferedImage filterIntAndConvert(int[] originalPixels, int width, int height){
		return null;
	}

	default int[] filterInt(int[] originalPixels, int width, int height){
		return null;
	}
	
	default BufferedImage filterFloatAndConvert(float[] originalPixels, int width, int height){
		return null;
	}
	
	default int[] filterFloat(float[] originalPixels, int width, int height){
		return null;
	}
	
	default BufferedImage filterDoubleAndConvert(double[] originalPixels, int width, int height){
		return null;
	}
	
	default int[] filterDouble(double[] originalPixels, int width, int height){
		return null;
	}	
	
	/**
	 * Hook called when a filter is removed; empty by default.
	 */
	default void removingFilter(){
		
	}
}
