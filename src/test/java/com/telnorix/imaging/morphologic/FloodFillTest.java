/*
 * Fills a white image split by a black column at x = 3 and checks which pixels each fill
 * recolours.
 */
package com.telnorix.imaging.morphologic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FloodFillTest {

	/** Fills the connected region within the difference, in place; a wall and other colours stop it. */
	@Test
	void fillsTheConnectedRegionWithinTheDifference() {
		BufferedImage image = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 6; x++) {
				image.setRGB(x, y, x == 3 ? 0x000000 : 0xFFFFFF);
			}
		}
		// Differs from white by 15 per channel, within the tolerance of 20, so it is filled.
		image.setRGB(1, 4, 0xF0F0F0);
		// Differs from white by 127 per channel, so it keeps its grey.
		image.setRGB(0, 0, 0x808080);

		new FloodFill(image, Color.RED, new Point(1, 1), 20).runAlgorithm();

		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 6; x++) {
				// getRGB adds an opaque alpha, hence the FF prefixes.
				int expected = x == 3 ? 0xFF000000 : x > 3 ? 0xFFFFFFFF : 0xFFFF0000;
				if (x == 0 && y == 0) {
					expected = 0xFF808080;
				}
				assertEquals(expected, image.getRGB(x, y), "(" + x + "," + y + ")");
			}
		}

		new FloodFill(image, Color.BLUE, new Point(5, 5), 0).runAlgorithm();
		assertEquals(0xFF0000FF, image.getRGB(4, 0));
		// The black column stops the blue fill, so the left side stays red.
		assertEquals(0xFFFF0000, image.getRGB(1, 4));
	}
}
