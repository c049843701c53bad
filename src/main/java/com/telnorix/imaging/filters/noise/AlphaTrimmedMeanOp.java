package com.telnorix.imaging.filters.noise;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.ui.controls.parameters.DoubleRangeControlParameter;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Per channel, averages the neighborhood values that lie between two percentile ranks after
 * sorting.
 */
public class AlphaTrimmedMeanOp extends NeighborhoodOp {

	private transient Logger logger = Logger.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	private DoubleRangeControlParameter band;

	
	public AlphaTrimmedMeanOp(FilterKernel structuringElement){
		super(structuringElement);
	}
	
	@Override
	public int[] filterProcess(int[] pixels, int width, int height) {
		
		super.prepareProcess(width, height);
		
		int[] result = new int[pixels.length]; 
		
		// One slot per nonzero weight, so zero-weight positions do not take part.
		int[] buffer_r = new int[nonzeros];
		int[] buffer_g = new int[nonzeros];
		int[] buffer_b = new int[nonzeros];
		
		// Extract the upper and lower band to exclude
		// -1 because the array works with 0 index
		int dL = (int) (nonzeros*(band.getLowValue()/100.0));
		int dH = (int) (nonzeros*(band.getHighValue()/100.0));
		
		
		// A bound equal to nonzeros would index past the end of the sorted buffer, so it is pulled
		// back by one.
		if (dL == nonzeros){
			--dL;
			--dH;
		}
		else if (dH == nonzeros){
			--dH;
		}
		
		for(int i=start;i<end;i++){
			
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
			
			//Sorting the arrays
			Arrays.sort(buffer_r);
			Arrays.sort(buffer_g);
			Arrays.sort(buffer_b);
			
			int r = 0;
			int g = 0;
			int b = 0;
			
			int count = 0;
			
			//calculate the mean
			for(int m=dL;m<=dH;m++){
				
				r+=buffer_r[m];
				g+=buffer_g[m];
				b+=buffer_b[m];
				
				++count;
				
			}
			
			r = r/count;
			g = g/count;
			b = b/count;
			
			result[i]= 0xff000000 | (r << 16) | (g << 8) | b;	
		}
			
		return result;
	}

	public DoubleRangeControlParameter getBand() {
		return band;
	}

	public void setBand(DoubleRangeControlParameter band) {
		this.band = band;
	}

}
