package com.telnorix.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.telnorix.imaging.utils.GraphicsUtilities;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicFileFormatFactoryTest {

	/** A grey+alpha PNG (read by ImageIO as TYPE_CUSTOM) opens as an image whose type can be re-created. */
	@Test
	void opensImagesInAStandardType(@TempDir Path dir) throws Exception {
		// Grey plus alpha, one byte each.
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		WritableRaster raster = cm.createCompatibleWritableRaster(2, 1);
		// Pixel 0 is white and opaque. Pixel 1 below is black and opaque.
		raster.setPixel(0, 0, new int[] { 255, 255 });
		raster.setPixel(1, 0, new int[] { 0, 255 });
		File file = dir.resolve("greyalpha.png").toFile();
		ImageIO.write(new BufferedImage(cm, raster, false, null), "png", file);
		// This guards the premise: if ImageIO stopped reading the file as TYPE_CUSTOM, the test
		// would no longer cover that case.
		assertEquals(BufferedImage.TYPE_CUSTOM, ImageIO.read(file).getType());

		BufferedImage opened = new BasicFileFormatFactory().loadImage(file);

		assertNotEquals(BufferedImage.TYPE_CUSTOM, opened.getType());
		// new BufferedImage with TYPE_CUSTOM throws IllegalArgumentException, so this line shows
		// the opened type can be re-created.
		assertEquals(2, new BufferedImage(2, 1, opened.getType()).getWidth());
		int[] pixels = GraphicsUtilities.getPixels(opened, 0, 0, 2, 1, null);
		// Opaque white and opaque black, with alpha in the top byte.
		assertEquals(0xFFFFFFFF, pixels[0]);
		assertEquals(0xFF000000, pixels[1]);
	}

	/**
	 * A pasted image and a palette image with a transparent colour have alpha, which JPEG cannot
	 * hold (for the palette image the writer throws): the file is written without it.
	 */
	@Test
	void savesAnImageWithAlphaAsJpeg(@TempDir Path dir) throws Exception {
		// A two-entry palette of black and white. The last argument makes index 1, white, the
		// transparent colour.
		byte[] levels = { 0, (byte) 255 };
		BufferedImage palette = new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 2, levels, levels, levels, 1));
		// Both images go to the same file, so the second overwrites the first.
		for (BufferedImage image : new BufferedImage[] { new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), palette }) {
			File file = dir.resolve("saved.jpg").toFile();

			new BasicFileFormatFactory().saveImage(image, file, "jpg");

			// Reading the width back shows a readable JPEG was written.
			assertEquals(4, ImageIO.read(file).getWidth());
		}
	}
}
