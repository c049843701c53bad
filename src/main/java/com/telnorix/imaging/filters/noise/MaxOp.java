/*
 * Sets each channel of every pixel from start to end to the value that
 * MathTools.findMaxArrayElement picks from the neighbours at nonzero kernel positions. The buffers
 * hold one slot per kernel position.
 */
package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.imaging.math.MathTools;

import org.apache.log4j.Logger;

public class MaxOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	public MaxOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
		
		int r = 0;
		int g = 0;
		int b = 0;
		
		// Slots for zero weights are never written and keep the 0 they get at allocation.
		int[] buffer_r = new int[sELength];
		int[] buffer_g = new int[sELength];
		int[] buffer_b = new int[sELength];
		
		for(int i=start;i<end;i++){
			
			// The kernel is the same for every pixel, so each pixel overwrites the same slots and
			// the buffers need no clearing between pixels.
			for(int j=0;j<this.sELength;j++){
				
				if (sE[j] !=0){
					
					int elem = pixels[i+neighborMatrix[j]];
					//extract each color channel
					buffer_r[j]= (16711680 & elem) >> 16;
					buffer_g[j]= (65280 & elem) >> 8;
					buffer_b[j]= (255 & elem) >> 0;
					
				}
			}
			
			r = MathTools.findMaxArrayElement(buffer_r);
			g = MathTools.findMaxArrayElement(buffer_g);
			b = MathTools.findMaxArrayElement(buffer_b);
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;
			
		}
			
		return result;
	}

}
