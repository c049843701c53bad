package com.telnorix.imaging.utils;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Static helpers to read and write packed ARGB pixels and to bring images into a type the screen
 * (and the operations that copy an image's type) can handle.
 */
public class GraphicsUtilities {

	private static Logger logger = Logger.getLogger(GraphicsUtilities.class);

	private GraphicsUtilities() {
	}

	/**
	 * Copies a rectangle of the image as packed ARGB ints, row-major. Single-band grey images are
	 * read by their samples, so a grey level reads back as the level shown on screen.
	 * 
	 * @param out the array to fill, or null to allocate one
	 * @return the filled array
	 */
	public static int[] getPixels(BufferedImage img, int x, int y, int w, int h, int[] out) {
		// An empty rectangle returns a new empty array; out is left untouched.
		if (w == 0 || h == 0) {
			return new int[0];
		}
		if (out == null) {
			out = new int[w * h];
		}
		Raster raster = img.getRaster();
		ColorModel cm = img.getColorModel();
		// Int ARGB rasters hold the packed ints themselves, so no colour conversion is needed. out
		// must hold at least w*h ints.
		if (img.getType() == BufferedImage.TYPE_INT_ARGB) {
			// getDataElements copies into out
			raster.getDataElements(x, y, w, h, out);
		} else if (raster.getNumBands() == 1 && cm.getNumComponents() == 1
				&& cm.getColorSpace().getType() == java.awt.color.ColorSpace.TYPE_GRAY) {
			// Samples of any bit depth scale to 0..255. For 16 bits, 65535 gives 255 and 32768
			// gives 127.
			int bits = cm.getComponentSize(0);
			long max = (1L << bits) - 1;
			int[] samples = raster.getSamples(x, y, w, h, 0, (int[]) null);
			for (int i = 0; i < samples.length; i++) {
				int grey = (int) (samples[i] * 255L / max);
				out[i] = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
			}
		} else {
			img.getRGB(x, y, w, h, out, 0, w);
		}
		return out;
	}

	/**
	 * Writes packed ARGB ints, row-major, into a rectangle of the image.
	 */
	public static void setPixels(BufferedImage img, int x, int y, int w, int h, int[] pixels) {
		if (pixels == null || w == 0 || h == 0) {
			return;
		}
		int type = img.getType();
		// These types store packed ints directly. For TYPE_INT_RGB the alpha byte is not kept.
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			img.getRaster().setDataElements(x, y, w, h, pixels);
		} else {
			// Any other type goes through setRGB's colour conversion.
			img.setRGB(x, y, w, h, pixels, 0, w);
		}
	}

	/**
	 * One luminosity value (0..255) per pixel of the rectangle.
	 */
	public static int[] getLuminosityPixels(BufferedImage img, int x, int y, int w, int h, int[] out) {
		int[] pixels = getPixels(img, x, y, w, h, null);
		if (out == null) {
			out = new int[pixels.length];
		}
		for (int i = 0; i < pixels.length; i++) {
			out[i] = getLuminosity(pixels[i]);
		}
		return out;
	}

	/**
	 * Luminosity 0..255 of a packed ARGB pixel with the 0.299, 0.587, 0.114 weights.
	 */
	public static int getLuminosity(int argb) {
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		return Math.round(0.299F * r + 0.587F * g + 0.114F * b);
	}

	/**
	 * A new image with the size, colour model and layout of the source.
	 */
	public static BufferedImage createCompatibleImage(BufferedImage src) {
		ColorModel cm = src.getColorModel();
		// Shares the colour model but gets a new raster, so no pixels are copied.
		return new BufferedImage(cm, cm.createCompatibleWritableRaster(src.getWidth(), src.getHeight()),
				cm.isAlphaPremultiplied(), null);
	}

	/**
	 * A copy of the image in the screen's compatible type (TYPE_INT_ARGB without a screen); never
	 * TYPE_CUSTOM.
	 */
	public static BufferedImage toCompatibleImage(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		BufferedImage compatible = null;
		if (!GraphicsEnvironment.isHeadless()) {
			GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration();
			compatible = gc.createCompatibleImage(w, h, image.getTransparency());
		}
		// A headless environment or a TYPE_CUSTOM result falls back to TYPE_INT_ARGB. new
		// BufferedImage(w, h, type) throws for TYPE_CUSTOM, so copying such a type would fail.
		if (compatible == null || compatible.getType() == BufferedImage.TYPE_CUSTOM) {
			compatible = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
		Graphics2D g2 = compatible.createGraphics();
		// Drawing converts the pixels into the new type.
		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return compatible;
	}

	/**
	 * Reads an image file and converts it with toCompatibleImage.
	 */
	public static BufferedImage loadCompatibleImage(URL resource) throws IOException {
		BufferedImage image = ImageIO.read(resource);
		// ImageIO.read returns null when no reader handles the file.
		if (image == null) {
			throw new IOException("No reader for the image " + resource);
		}
		logger.debug("Loaded " + resource + " of type " + image.getType());
		return toCompatibleImage(image);
	}
}
