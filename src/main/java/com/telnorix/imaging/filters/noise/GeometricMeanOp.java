/*
 * Sets each channel of every pixel from start to end to the n-th root of the product of its n
 * neighbours at nonzero kernel positions. The product is held in a double, so nine values of 255
 * (about 4.6e21) still fit.
 */
package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;

import org.apache.log4j.Logger;

public class GeometricMeanOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	public GeometricMeanOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
		
		double prod_r = 1;
		double prod_g = 1;
		double prod_b = 1;
				
		//Calculate the number of pixel averaged
		int sENonZeros = 0;
		for(int k=0;k<this.sELength;k++){
			if (sE[k] != 0){
				++sENonZeros;
			}
		}
		
		// The cast comes before the division, so 9 neighbours give 1/9 and not the integer 0.
		double exp = (double) 1/sENonZeros;
		
		for(int i=start;i<end;i++){
			
			for(int j=0;j<this.sELength;j++){
				
				if (sE[j] !=0){
					
					int elem = pixels[i+neighborMatrix[j]];
					//extract each color channel
					prod_r = prod_r*((16711680 & elem) >> 16);
					// A channel value of 0 in any neighbour makes the product 0, so that output
					// channel becomes 0.
					prod_g = prod_g*((65280 & elem) >> 8);
					prod_b = prod_b*((255 & elem) >> 0);	
					
				}
			}
			
			// Values 4 and 16 give a product of 64, and 64^(1/2) = 8.
			int r = (int)Math.pow(prod_r, exp);
			int g = (int)Math.pow(prod_g, exp);
			int b = (int)Math.pow(prod_b, exp);
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;
			
			//reset the prod
			prod_r = 1;
			prod_g = 1;
			prod_b = 1;
			
		}
			
		return result;
	}

}
