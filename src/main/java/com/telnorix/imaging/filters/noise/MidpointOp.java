/*
 * Sets each channel of every pixel from start to end to the midpoint of the largest and smallest
 * values among its neighbours at nonzero kernel positions. The buffers are filled densely, so
 * zero-weight positions take no slot.
 */
package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.imaging.math.MathTools;

import org.apache.log4j.Logger;

public class MidpointOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	public MidpointOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
		
		int r = 0;
		int g = 0;
		int b = 0;
		
		// One slot per nonzero weight, so zero-weight positions do not take part.
		int[] buffer_r = new int[nonzeros];
		int[] buffer_g = new int[nonzeros];
		int[] buffer_b = new int[nonzeros];
		
		for(int i=start;i<end;i++){
			
			// k packs the values into consecutive slots, starting again from slot 0 for each
			// pixel.
			int k = 0;
			for(int j=0;j<this.sELength;j++){
				
				if (sE[j] !=0){
					
					int elem = pixels[i+neighborMatrix[j]];
					//extract each color channel
					buffer_r[k]= (16711680 & elem) >> 16;
					buffer_g[k]= (65280 & elem) >> 8;
					buffer_b[k]= (255 & elem) >> 0;
					k++;
					
				}
			}
			
			// Integer division truncates: a maximum of 200 and a minimum of 51 give 125.
			r = (MathTools.findMaxArrayElement(buffer_r) + MathTools.findMinArrayElement(buffer_r))/2;
			g = (MathTools.findMaxArrayElement(buffer_g) + MathTools.findMinArrayElement(buffer_g))/2;
			b = (MathTools.findMaxArrayElement(buffer_b) + MathTools.findMinArrayElement(buffer_b))/2;
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;
			
		}
			
		return result;
	}

}
