/*
 * Checks that a byte array becomes a grey image whose levels equal the bytes.
 */
package com.telnorix.imaging.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FormatConverterTest {

	/** Bytes become an 8-bit grey image: 0 is black, 255 white. */
	@Test
	void byteArrayBecomesAnEightBitGreyImage() {
		BufferedImage image = FormatConverter.convertByteArrayToImage(new byte[] { 0, (byte) 128, (byte) 255 }, 3, 1);

		assertEquals(0xFF000000, image.getRGB(0, 0));
		// Reads the raw sample, so the check doesn't depend on how getRGB maps mid grey.
		assertEquals(128, image.getRaster().getSample(1, 0, 0));
		assertEquals(0xFFFFFFFF, image.getRGB(2, 0));
	}
}
