/*
 * Checks rotation of an image built from raw samples and per-channel clipping in RGB convolution.
 */
package com.telnorix.imaging.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ImageOperationsTest {

	/** An image of custom type, such as a combined image, rotates. */
	@Test
	void customTypeImageRotates() {
		int[] samples = new int[4 * 4 * 3];
		// Every third sample is the first channel of a pixel, so all pixels are pure red.
		for (int i = 0; i < samples.length; i += 3) {
			samples[i] = 255;
		}
		BufferedImage image = FormatConverter.convertIntArrayToImage(samples, 4, 4, new int[] { 8, 8, 8 }, ColorSpace.CS_sRGB);

		BufferedImage rotated = ImageOperations.rotateImage(image, 90);

		assertEquals(4, rotated.getWidth());
		// A pixel inside the rotated all-red image is still opaque red.
		assertEquals(0xFFFF0000, rotated.getRGB(1, 1));
	}

	/** Sharpening clips a channel sum above 255 to 255 and one below 0 to 0. */
	@Test
	void convolutionClipsEachChannel() {
		double[] sharpen = { 0, -1, 0, -1, 5, -1, 0, -1, 0 };
		int[] neighborMatrix = Neighborhood.getNeighborMatrix(3, 3, 3);
		int[] pixels = new int[9];
		Arrays.fill(pixels, 0x0A0A0A);
		pixels[4] = 0xC8C8C8;
		// The centre sum is 5·200 − 4·10 = 960 per channel, clipped to 255.
		assertEquals(0xFFFFFFFF, ImageOperations.convolveRGB(pixels, 4, 5, sharpen, neighborMatrix)[4]);

		Arrays.fill(pixels, 0xC8C8C8);
		pixels[4] = 0x0A0A0A;
		// Here 5·10 − 4·200 = −750 clips to 0, leaving opaque black; the other entries stay 0.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0xFF000000, 0, 0, 0, 0 }, ImageOperations.convolveRGB(pixels, 4, 5, sharpen, neighborMatrix));
	}
}
