package com.telnorix.imaging.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/**
 * Behaviour of the op decorators when their parameters change, and how their serialization fails.
 */
class ConvolveOpDecoratorTest {

	/** A changed kernel parameter reaches the wrapped JDK op (needs the java.awt.image opening). */
	@Test
	void setKernelSwapsTheKernelOfTheWrappedOp() {
		BufferedImage src = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
		// Blue bytes: 0x64 = 100 at the centre and 0x0a = 10 at its left neighbour.
		src.setRGB(1, 1, 0x646464);
		src.setRGB(0, 1, 0x0a0a0a);
		ConvolveOpDecorator op = new ConvolveOpDecorator(new FilterKernel(3, 3, new double[] { 0, 0, 0, 0, 1, 0, 0, 0, 0 }));
		// The identity kernel keeps the centre at 0x64.
		assertEquals(0x64, op.filter(src, null).getRGB(1, 1) & 0xff);

		op.setKernel(new FilterKernel(3, 3, new double[] { 0, 0, 0, 0, 0, 1, 0, 0, 0 }));
		// the centre now takes the value of its left neighbour (the kernel is applied flipped)
		assertEquals(0x0a, op.filter(src, null).getRGB(1, 1) & 0xff);
	}

	/**
	 * Started without the java.awt.image opening, the kernel, table and factor swaps fail; each
	 * failure is logged as an error (shown in a window), and writing a lookup fails.
	 */
	@Test
	void swapsWithoutTheOpeningShowTheirFailure() throws Exception {
		// A child JVM runs with the test classpath but without the opening this test run is given.
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), WithoutOpening.class.getName()).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child.
		String output = new String(child.getInputStream().readAllBytes());
		child.waitFor();
		// Three errors means one each from the kernel, table and factor swaps. The output is shown
		// when the check fails.
		assertEquals(true, output.contains("errors 3, write failed true"), output);
	}

	static class WithoutOpening {
		public static void main(String[] args) {
			// A one-element array, so the anonymous appender can change the count.
			int[] errors = new int[1];
			Logger.getRootLogger().addAppender(new AppenderSkeleton() {
				@Override
				protected void append(LoggingEvent event) {
					// Only ERROR events from loggers whose name ends in "Decorator" are counted.
					if (event.getLevel() == Level.ERROR && event.getLoggerName().endsWith("Decorator")) {
						errors[0]++;
					}
				}

				@Override
				public void close() {
				}

				@Override
				public boolean requiresLayout() {
					return false;
				}
			});
			new ConvolveOpDecorator(new FilterKernel(3, 3, new double[9])).setKernel(new FilterKernel(3, 3, new double[9]));
			LookupOpDecorator lookup = new LookupOpDecorator(new FilterKernel(256, 1, new Object[] { FilterConstants.INVERT }));
			lookup.setLookupTable(FilterConstants.IDENTITY);
			new RescaleOpDecorator().setScaleFactor(2);
			boolean writeFailed = false;
			try {
				new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(lookup);
			} catch (IOException ex) {
				writeFailed = true;
			}
			System.out.println("errors " + errors[0] + ", write failed " + writeFailed);
			System.exit(0); // the operation manager's workers would keep this run alive
		}
	}

	/** A cut-off stream fails with its read error, also where the logger would be needed after deserialization. */
	@Test
	void aCutOffStreamFailsWithItsReadError() throws Exception {
		Serializable[] decorators = { new ConvolveOpDecorator(new FilterKernel(3, 3, new double[9])),
				new LookupOpDecorator(new FilterKernel(256, 1, new Object[] { FilterConstants.INVERT })), new RescaleOpDecorator() };
		for (Serializable decorator : decorators) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(decorator);
			}
			// The stream is four bytes short, so reading runs out before the object is complete.
			byte[] cut = Arrays.copyOf(bytes.toByteArray(), bytes.size() - 4);
			// Any IOException passes, including EOFException.
			assertThrows(IOException.class, () -> new ObjectInputStream(new ByteArrayInputStream(cut)).readObject());
		}
	}
}
