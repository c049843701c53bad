package com.telnorix.imaging.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ConvolveOpDecoratorTest {

	/** A changed kernel parameter reaches the wrapped JDK op (needs the java.awt.image opening). */
	@Test
	void setKernelSwapsTheKernelOfTheWrappedOp() {
		BufferedImage src = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
		src.setRGB(1, 1, 0x646464);
		src.setRGB(0, 1, 0x0a0a0a);
		ConvolveOpDecorator op = new ConvolveOpDecorator(new FilterKernel(3, 3, new double[] { 0, 0, 0, 0, 1, 0, 0, 0, 0 }));
		assertEquals(0x64, op.filter(src, null).getRGB(1, 1) & 0xff);

		op.setKernel(new FilterKernel(3, 3, new double[] { 0, 0, 0, 0, 0, 1, 0, 0, 0 }));
		// the centre now takes the value of its left neighbour (the kernel is applied flipped)
		assertEquals(0x0a, op.filter(src, null).getRGB(1, 1) & 0xff);
	}
}
