/*
 * Sets each channel of every pixel from start to end to sum(v^(Q+1)) / sum(v^Q) over the
 * neighbours at nonzero kernel positions, with Q taken from order. Q = 0 gives the arithmetic
 * mean, a positive Q pulls the result toward bright values and a negative one toward dark values.
 */
package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class ContraharmonicMeanOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Exponent Q, read again through getValue on every term, so a change takes effect on the next
	 * call.
	 */
	private DoubleControlParameter order;
	
	public ContraharmonicMeanOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
	
		//Use doubles to store
		double sumRQ = 0;
		double sumGQ = 0;
		double sumBQ = 0;
		
		double sumRQOne = 0;
		double sumGQOne = 0;
		double sumBQOne = 0;
		
		for(int i=start;i<end;i++){
			
			for(int j=0;j<this.sELength;j++){
				
				if (sE[j] !=0){
					
					int elem = pixels[i+neighborMatrix[j]];
					//extract each color channel
					sumRQ+= Math.pow((double)((16711680 & elem) >> 16),order.getValue());
					sumGQ+= Math.pow((double)((65280 & elem) >> 8),order.getValue());
					sumBQ+= Math.pow((double)((255 & elem) >> 0),order.getValue());
					
					sumRQOne+= Math.pow((double)((16711680 & elem) >> 16),order.getValue() + 1);
					sumGQOne+= Math.pow((double)((65280 & elem) >> 8),order.getValue()+ 1);
					sumBQOne+= Math.pow((double)((255 & elem) >> 0),order.getValue() + 1);
					
				}
			}
			
			 // For channel values 10 and 20 with Q = 1, the ratio is (100+400)/(10+20) ≈ 16.67,
			 // which truncates to 16.
			 int r = (int)(sumRQOne / sumRQ);
			 int g = (int)(sumGQOne / sumGQ);
			 int b = (int)(sumBQOne / sumBQ);
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;
			
			//reset
			sumRQ = 0;
			sumGQ = 0;
			sumBQ = 0;
			
			sumRQOne = 0;
			sumGQOne = 0;
			sumBQOne = 0;
			
		}
			
		return result;
	}

	public DoubleControlParameter getOrder() {
		return order;
	}

	public void setOrder(DoubleControlParameter order) {
		this.order = order;
	}

}
