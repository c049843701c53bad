package com.telnorix.imaging.filters.color;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.NeighborhoodOp;
import com.telnorix.ui.controls.parameters.NumberComboControlParameter;

import org.apache.log4j.Logger;

/**
 * Error diffusion ditherer that reads only the blue channel and writes a grey output with full
 * alpha.
 */
public class DitherOp extends NeighborhoodOp{
	
	private transient Logger logger = Logger.getLogger( this.getClass() );
	
	/**
	 * Only indices 5 to 8 carry weight, and together they sum to 16/16, so the whole quantization
	 * error is spread among those neighbors.
	 */
	private static final float[] weight = {
	//    0         1          2          3          4     
	    (float)0,  (float)0,  (float)0,  (float)0,  (float)0,
	//    5               6               7               8    
	    (float)(7/16.0),(float)(3/16.0),(float)(5/16.0),(float)(1/16.0)
	};
	
	private NumberComboControlParameter level;
	
	//grey level lookup, indexed by the blue channel
	private int[] lut = new int[256]; 

	public DitherOp(FilterKernel structuringElement) {
		super(structuringElement);
	}

	@Override
	public int[] filterProcess(int[] pixels,int width,int height){
		
		super.prepareProcess(width, height);
		
		this.createLut();
		
		int[] result = new int[pixels.length];
		
		int a = 0xff000000;
		int threshold = 0;
		float quantizationError = 0;
		
		// The source array is written to as error is pushed forward, so the caller's pixels are
		// changed by this pass.
		for(int i=this.start;i<this.end;i++){
			
			threshold = pixels[i] & 0x000000ff;
			threshold = lut[threshold];
			
			// The error is the original value minus its quantized level and may be negative.
			quantizationError = (pixels[i] & 0x000000ff) - threshold;
			
			result[i] = a | threshold << 16 | threshold << 8 | threshold;
			
			for (int j=5;j<9;j++){
				
				//Propagate the error. Extract the values
				int val = pixels[i+neighborMatrix[j]] & 0x000000ff;
				// Clamped to 0..255, so 250 plus 10 stays 255.
				val = Math.max(0, Math.min(255, (int)((val + (quantizationError * weight[j])))));
				
				pixels[i+neighborMatrix[j]] = a | val << 16 | val << 8 | val;
				
			}
			
		}
		
		return result;
	}

	private int findClosestPaletteColor(int c) {
		return c >= 127 ? 255 : 0;
	}

	private void createLut(){
		
		// With level 4 the slot size is 63, so 0 to 62 map to 0 and 63 to 125 map to 63. A level
		// above 255 makes the slot size 0 and the division below fails.
		int slotSize = 255/(int)(this.level.getValue());
		int slot = 0;
		
		for (int i=0; i< lut.length;i++){
			
			slot = i / slotSize;
			
			if (slot==0){
				
				lut[i] = 0;
				
			}
			else{
				
				// Each slot maps to its lower end; the last one, whose end would pass 255 (slot 4
				// with size 63), maps to 255.
				lut[i] =  (slot+1) * slotSize > 255 ? 255 : slot * slotSize;
				
			}
			
		}
		
		
	}

	public NumberComboControlParameter getLevel() {
		return level;
	}

	public void setLevel(NumberComboControlParameter level) {
		this.level = level;
	}
	
}
