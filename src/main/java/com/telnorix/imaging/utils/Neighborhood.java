package com.telnorix.imaging.utils;

import org.apache.log4j.Logger;

public class Neighborhood {
	
private static Logger logger = Logger.getLogger(Neighborhood.class);
	
	
	/**
	 * Returns offsets into a row-major pixel array around a centre pixel, with one row worth
	 * imageWidth; a side of 1, as in a line element, gives offsets along the other side only.
	 */
	public static int[] getNeighborMatrix(int blockWidth,int blockHeight, int imageWidth){
		
		//imageWidth is used for determining the vertical neighbors;
		int[] neighborMatrix = new int[blockWidth*blockHeight];
		
		if((blockWidth > 0) && (blockHeight > 0)){
		
		int index = 0;
		// blockHeight/2 is integer division, so Math.round changes nothing; a 3x3 block gives
		// limits of 1 and offsets from -1 to 1 in each direction.
		int heightLimit = Math.round(blockHeight/2);
		int widthLimit = Math.round(blockWidth/2);
		
		// An even block side has one more offset before the centre than after it: width 4 gives
		// j from -2 to 1.
		for (int i = -heightLimit; i < blockHeight - heightLimit; i++){
			for (int j = -widthLimit; j < blockWidth - widthLimit; j++){
				neighborMatrix[index]=i*imageWidth+j;;
				index++;
			}
		}
		
		
		}
		
		return neighborMatrix;
		
	}
	
	/**
	 * Offsets run from the pixel itself to the right and down, so that pixel is the top-left
	 * corner of the block.
	 */
	public static int[] getAsymmetricNeighborMatrixTopLeft(int blockWidth,int blockHeight, int imageWidth){
		
		//imageWidth is used for determining the vertical neighbors;
		int[] neighborMatrix = new int[blockWidth*blockHeight];
		
		if((blockWidth > 0) && (blockHeight > 0)){
		
		int index = 0;
		
		for (int i = 0; i < blockHeight; i++){
			for (int j = 0; j < blockWidth; j++){
				neighborMatrix[index]=i*imageWidth+j;;
				index++;
			}
		}
		
		
		}
		
		return neighborMatrix;
		
	}
	
	/**
	 * Same centred block, shifted by dx columns and dy rows, so the block centre sits at offset
	 * dy*imageWidth+dx.
	 */
	public static int[] getTranslatedNeighborMatrix(int blockWidth,int blockHeight, int imageWidth, int dx, int dy){
		
		//imageWidth is used for determining the vertical neighbors;
		int[] neighborMatrix = new int[blockWidth*blockHeight];
		
		if((blockWidth > 0) && (blockHeight > 0)){
		
		int index = 0;
		int heightLimit = Math.round(blockHeight/2);
		int widthLimit = Math.round(blockWidth/2);
		
		for (int i = -heightLimit; i < blockHeight - heightLimit; i++){
			for (int j = -widthLimit; j < blockWidth - widthLimit; j++){
				neighborMatrix[index]=(i+dy)*imageWidth+(j+dx);
				index++;
			}
		}
		
		
		}
		
		return neighborMatrix;
		
	}
	
	/**
	 * True if no neighbour is larger, so ties still count; the caller must keep index plus every
	 * offset inside the array.
	 */
	public static boolean isLocalMaximum(int[] neighborMatrix, int[] image, int index){
		
		boolean isLocalMaximum = true;
		int value = image[index];
		
		for (int i = 0; i < neighborMatrix.length; i++){
			if(image[index+neighborMatrix[i]]>value){
				isLocalMaximum = false;
				break;
			}
		}


		return isLocalMaximum;

	}
	
public static boolean isLocalMaximum(int[] neighborMatrix, float[] image, int index){
		
		boolean isLocalMaximum = true;
		float value = image[index];
		
		for (int i = 0; i < neighborMatrix.length; i++){
			// Offsets that land outside the array are caught and ignored, but an offset past the
			// row edge still reads a pixel on the next row.
			try{
			if(image[index+neighborMatrix[i]]>value){
				isLocalMaximum = false;
				break;
			}
			} catch (Exception e){
				//neighbors outside the image are skipped
			}
			}


		return isLocalMaximum;

	}
	
	

}
