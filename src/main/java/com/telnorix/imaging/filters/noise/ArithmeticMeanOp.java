/*
 * Replaces each pixel from start to end with the per-channel integer mean of its neighbours at
 * nonzero kernel positions. Nonzero weights only pick neighbours and do not scale them. Result
 * slots outside start..end stay 0.
 */
package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;

import org.apache.log4j.Logger;

public class ArithmeticMeanOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	public ArithmeticMeanOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
		
		int sumR = 0;
		int sumG = 0;
		int sumB = 0;
		
		//Calculate the number of pixel averaged
		int sENonZeros = 0;
		// If every weight is zero, this count is 0 and the division below throws
		// ArithmeticException.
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
					sumR+= (16711680 & elem) >> 16;
					sumG+= (65280 & elem) >> 8;
					sumB+= (255 & elem) >> 0;
					
				}
			}
			
			// Integer division truncates, so a red sum of 1000 over 9 neighbours gives 111.
			sumR = sumR/sENonZeros;
			sumG = sumG/sENonZeros;
			sumB = sumB/sENonZeros;
			
			result[i]= 0xff000000 | (sumR << 16) | (sumG << 8) | sumB;
			
			// The sums are declared outside the pixel loop, so they must be cleared before the
			// next pixel.
			sumR = 0;
			sumG = 0;
			sumB = 0;
		}
			
		return result;
	}

}
