package com.telnorix.imaging.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

import org.junit.jupiter.api.Test;

class CombineImagesTest {

	/** Rescaling to fit 8 bits maps the largest sum to 255, not to 256 (which masks to 0). */
	@Test
	void rescaleToFitKeepsTheBrightestPixelBrightest() {
		BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFFFFFF);
		image.setRGB(1, 0, 0x646464);
		image.setRGB(2, 0, 0x000000);

		// The sums are 510, 200 and 0; rescaling maps 510 to 255 and 200 to 200*255/510=100.
		BufferedImage sum = CombineImages.combineImages(image, image, 1, 1, CombineImages.Combination.ADD,
				CombineImages.OverflowControl.RESCALETOFIT8BITS);

		Raster raster = sum.getRaster();
		assertEquals(255, raster.getSample(0, 0, 0));
		assertEquals(100, raster.getSample(1, 0, 1));
		assertEquals(0, raster.getSample(2, 0, 2));
	}

	/** Cutting above 8 bits clips a sum over 255 to 255 instead of letting it wrap. */
	@Test
	void cutAboveClipsSumsThatOverflow() {
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x96500A);

		// Doubling gives 300, 160 and 20 per channel; only the 300 is clipped to 255.
		BufferedImage sum = CombineImages.combineImages(image, image, 1, 1, CombineImages.Combination.ADD,
				CombineImages.OverflowControl.CUTABOVE8BITS);

		Raster raster = sum.getRaster();
		assertEquals(255, raster.getSample(0, 0, 0));
		assertEquals(160, raster.getSample(0, 0, 1));
		assertEquals(20, raster.getSample(0, 0, 2));
	}

	/** Extending the bit depth of an all-zero result gives a black image. */
	@Test
	void extendBitDepthOfAllZeroResultIsBlack() {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x96500A);

		// An image less itself is zero everywhere, so the range to extend is empty.
		BufferedImage difference = CombineImages.combineImages(image, image, 1, 1, CombineImages.Combination.DIFFERENCE,
				CombineImages.OverflowControl.EXTENDBITDEPTH);

		assertEquals(0xFF000000, difference.getRGB(0, 0));
	}
}
