/*
 * Builds a cornerness map. For each pixel in the range, the window picked by the structuring
 * element is compared with the same window shifted one pixel up, down, right and left, and the
 * smallest sum of squared low-byte (blue) differences is stored. The constructor sets rescaling to
 * 8 bits, one sample and a scale-changed flag, all of them inherited fields.
 */
package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.imaging.utils.Neighborhood;

import org.apache.log4j.Logger;

public class MoravecCornerOp extends NeighborhoodOp {
	private transient Logger logger = Logger.getLogger(this.getClass());

	private static final long serialVersionUID = 1L;
	private int stepNumber = 0;
	private int imageSize;
	private int imageWidth;
	private int imageHeight;
	private float threshold = 0.5f;
	private float maxIntensity;
	private int translations[][] = { { 0, -1 }, { 0, 1 }, { 1, 0 }, { -1, 0 } };

	public MoravecCornerOp(FilterKernel structuringElement) {
		super(structuringElement);
		
		this.scaleHasChanged = true;
		this.numberOfSamples = 1;
		this.overflowControl = CombineImages.OverflowControl.RESCALETOFIT8BITS;
	}

	@Override
	public int[] filterProcess(int[] originalPixels, int width, int height) {
		super.prepareProcess(width, height);
		int cornernessMap[] = new int[originalPixels.length];
		// Each row allocated here is replaced by the offset table for one translation, built from
		// the element size and the image width.
		int translatedMatrix[][] = new int[this.translations.length][sELength];
		for (int i = 0; i < this.translations.length; i++) {
			translatedMatrix[i] = Neighborhood.getTranslatedNeighborMatrix(this.structuringElement.getWidth(),
					this.structuringElement.getHeight(), width, this.translations[i][0],
					this.translations[i][1]);

		}
		
		// Minimum sum of squared differences over all shifted windows
		for (int i = start; i < end; i++) {
			int localMinimum = Integer.MAX_VALUE;
			for (int j = 0; j < this.translations.length; j++) {
				int translatedNeighborMatrix[] = translatedMatrix[j];
				int currentSum = 0;
				for (int k = 0; k < sELength; k++) {
					
					if (sE[k] != 0) {
						try {
							int argb = originalPixels[i + neighborMatrix[k]];
							int argbT = originalPixels[i + translatedNeighborMatrix[k]];
							// Only the low byte is compared, so blue values of 100 and 90 add (100
							// - 90)^2 = 100 to the sum.
							currentSum = (int) (currentSum + Math.pow((argb & 0xFF) - (argbT & 0xFF), 2));
						} catch (Exception e) {
							currentSum = Integer.MAX_VALUE;
							continue;

						}

					}

				}
				// The minimum over the four shifts is kept, so a pixel scores high only when every
				// shift changes its window, and a flat region scores 0.
				if (currentSum < localMinimum)
					localMinimum = currentSum;

			}
			cornernessMap[i] = localMinimum;

		}

    
		return cornernessMap;
	}

}
