/*
 * Sets each channel of every pixel from start to end to n divided by the sum of reciprocals of its
 * n neighbours at nonzero kernel positions. This pulls the result toward the darker values.
 */
package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;

import org.apache.log4j.Logger;

public class HarmonicMeanOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	public HarmonicMeanOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
	
		float sumR = 0;
		float sumG = 0;
		float sumB = 0;
		
		//Calculate the number of pixel averaged
		int sENonZeros = 0;
		for(int k=0;k<this.sELength;k++){
			if (sE[k] != 0){
				++sENonZeros;
			}
		}
		
		for(int i=start;i<end;i++){
			
			for(int j=0;j<this.sELength;j++){
				
				if (sE[j] !=0){
					
					int elem = pixels[i+neighborMatrix[j]];
					//extract each color channel
					sumR+= (float)1/(float)((16711680 & elem) >> 16);
					// A value of 0 adds float Infinity to the sum, and n divided by Infinity is 0,
					// so that channel comes out 0.
					sumG+= (float)1/(float)((65280 & elem) >> 8);
					sumB+= (float)1/(float)((255 & elem) >> 0);
					
				}
			}
			
			 // Values 2 and 6 give 1/2 + 1/6 ≈ 0.667, and 2 / 0.667 = 3.
			 int r = (int)(sENonZeros/sumR);
			 int g = (int)(sENonZeros/sumG);
			 int b = (int)(sENonZeros/sumB);
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;
			
			sumR = 0;
			sumG = 0;
			sumB = 0;
			
		}
			
		return result;
	}

}
