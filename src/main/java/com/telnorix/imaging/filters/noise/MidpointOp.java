package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.imaging.math.MathTools;

import org.apache.log4j.Logger;

/**
 * Per-channel midpoint, the average of the neighborhood maximum and minimum.
 */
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
		
		// Zero-weight slots keep their initial 0 or stale values, which can lower the minimum.
		int[] buffer_r = new int[sELength];
		int[] buffer_g = new int[sELength];
		int[] buffer_b = new int[sELength];
		
		for(int i=start;i<end;i++){
			
			for(int j=0;j<this.sELength;j++){
				
				if (sE[j] !=0){
					
					int elem = pixels[i+neighborMatrix[j]];
					//extract each color channel
					buffer_r[j]= (16711680 & elem) >> 16;
					buffer_g[j]= (65280 & elem) >> 8;
					buffer_b[j]= (255 & elem) >> 0;
					
				}
			}
			
			// Integer division truncates; for example, max 255 and min 0 give 127.
			r = (MathTools.findMaxArrayElement(buffer_r) + MathTools.findMinArrayElement(buffer_r))/2;
			g = (MathTools.findMaxArrayElement(buffer_g) + MathTools.findMinArrayElement(buffer_g))/2;
			b = (MathTools.findMaxArrayElement(buffer_b) + MathTools.findMinArrayElement(buffer_b))/2;
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;
			
		}
			
		return result;
	}

}
