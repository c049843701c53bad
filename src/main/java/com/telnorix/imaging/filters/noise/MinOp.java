/*
 * Sets each channel of every pixel from start to end to the value that
 * MathTools.findMinArrayElement picks from the neighbours at nonzero kernel positions. The buffers
 * hold one slot per kernel position and are reused for every pixel.
 */
package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.imaging.math.MathTools;

import org.apache.log4j.Logger;

public class MinOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	public MinOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
		
		int r = 0;
		int g = 0;
		int b = 0;
		
		int[] buffer_r = new int[sELength];
		int[] buffer_g = new int[sELength];
		int[] buffer_b = new int[sELength];
		
		//initialization of the arrays.
		for(int i=0;i<buffer_b.length;i++){
			// Slots for zero weights are never written, so they keep Integer.MAX_VALUE, which no
			// 0..255 channel value can exceed.
			buffer_r[i] =Integer.MAX_VALUE;
			buffer_g[i] =Integer.MAX_VALUE;
			buffer_b[i] =Integer.MAX_VALUE;
		}
		
		
		for(int i=start;i<end;i++){
			
			for(int j=0;j<this.sELength;j++){
				
				// The same slots are written for every pixel, so earlier values are always
				// overwritten and nothing leaks from one pixel to the next.
				if (sE[j] !=0){
					
					int elem = pixels[i+neighborMatrix[j]];
					//extract each color channel
					buffer_r[j]= (16711680 & elem) >> 16;
					buffer_g[j]= (65280 & elem) >> 8;
					buffer_b[j]= (255 & elem) >> 0;
					
				}
			}
			
			// For neighbour reds 30, 90 and 12 with the other slots at MAX_VALUE, the red output
			// is 12.
			r = MathTools.findMinArrayElement(buffer_r);
			g = MathTools.findMinArrayElement(buffer_g);
			b = MathTools.findMinArrayElement(buffer_b);
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;
			
		}
			
		return result;
	}

}
