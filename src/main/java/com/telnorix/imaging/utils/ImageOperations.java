/*
 * Offers static geometric and sampling operations on BufferedImage objects. These are rotation
 * onto an enlarged canvas, mirror flips, bilinear rescaling by a factor, to an exact size or to
 * fit a box, luminosity sampling along a line, a search for the first pixel with non-zero colour
 * bits, and an RGB convolution over part of a flat pixel array. The methods share no state apart
 * from the logger. Pixel reads and luminosity come from GraphicsUtilities.
 */
package com.telnorix.imaging.utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class ImageOperations {
	
	private static Logger logger = Logger.getLogger(ImageOperations.class);

	public static BufferedImage rotateImage(BufferedImage image, double angle) {
		double angleInRadian = Math.toRadians(angle);
		double sin = Math.abs(Math.sin(angleInRadian));
		double cos = Math.abs(Math.cos(angleInRadian));

		int width = image.getWidth();
		int height = image.getHeight();

		// The canvas is the rotated bounding box. A 100x50 image at 30 degrees gives floor(86.6 +
		// 25) = 111 by floor(43.3 + 50) = 93.
		int newWidth  = (int) Math.floor(width * cos + height * sin);
		int newHeight = (int) Math.floor(height * cos + width * sin);

		BufferedImage rotatedImage = new BufferedImage(newWidth, newHeight,
				image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType());
		Graphics2D g2D = rotatedImage.createGraphics();

		g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		// Moves the original's centre to the canvas centre and then rotates about that centre.
		// Canvas areas the image does not cover keep zero pixels, which are transparent for ARGB
		// and black for opaque types.
		g2D.translate((newWidth - width) / 2, (newHeight - height) / 2);
		g2D.rotate(angleInRadian, width / 2, height / 2);
		g2D.drawRenderedImage(image, null);
		g2D.dispose();

		return rotatedImage;
	}

	/**
	 * Scales one axis by -1 and translates back by the image size, so (x, y) maps to (x, h - y)
	 * and row 0 lands at row h - 1. A null destination makes filter allocate the result. A null
	 * orientation throws NullPointerException at the switch.
	 */
	public static BufferedImage flipImage(BufferedImage image, Constants.Orientation orientation) {
		AffineTransformOp op;
		switch (orientation) {
		case VERTICAL:
			logger.debug("VERTICAL");
			AffineTransform txV = AffineTransform.getScaleInstance(1, -1);
			txV.translate(0, -image.getHeight(null));
			op = new AffineTransformOp(txV, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			image = op.filter(image, null);
			break;
		case HORIZONTAL:
			logger.debug("HORIZONTAL");
			AffineTransform txH = AffineTransform.getScaleInstance(-1, 1);
			txH.translate(-image.getWidth(null), 0);
			op = new AffineTransformOp(txH, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			image = op.filter(image, null);
			break;
		default:
			break;
		}
		return image;
	}
	
	public static BufferedImage rescale(BufferedImage original, double scale) {
	    int w = original.getWidth();
	    int h = original.getHeight();
	    
	    // Sizes truncate, so width 101 at scale 0.5 becomes 50. The output is always ARGB,
	    // whatever the source type.
	    int newWidth = (int)(w * scale);
	    int newHeight = (int)(h * scale);
	    
	    BufferedImage after = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
	    AffineTransform at = new AffineTransform();
	    at.scale(scale, scale);
	    AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
	    after = scaleOp.filter(original, after);
	    
	    return after;
	}
	
	public static BufferedImage rescale(BufferedImage original, int newWidth, int newHeight) {
	    int w = original.getWidth();
	    int h = original.getHeight();
	    
	    BufferedImage after = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
	    AffineTransform at = new AffineTransform();
	    // Each axis has its own factor, so the aspect ratio can change.
	    double scaleX = (double) newWidth / w; 
	    double scaleY = (double) newHeight / h;
	    at.scale(scaleX, scaleY);
	    
	    AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
	    after = scaleOp.filter(original, after);
	    
	    return after;
	}	

	public static BufferedImage rescaleToFit(BufferedImage original, int newWidth, int newHeight) {
	    int w = original.getWidth();
	    int h = original.getHeight();
	    
	    BufferedImage after = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
	    AffineTransform at = new AffineTransform();
	    double scaleX = (double) newWidth / w; 
	    double scaleY = (double) newHeight / h;
	    // The smaller factor keeps the whole image inside the box while the canvas keeps the
	    // requested size. A 200x100 image fitted to 100x100 scales by 0.5 to 100x50 at the top,
	    // and the lower 50 rows stay transparent.
	    double scale = Math.min(scaleX, scaleY);
	    at.scale(scale, scale);
	    
	    AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
	    after = scaleOp.filter(original, after);
	    
	    return after;
	}	
	
	public static int[] getPixelsAlongLine(BufferedImage image, java.awt.Point a, java.awt.Point b) throws ArrayIndexOutOfBoundsException {
		int x1 = a.x;
		int y1 = a.y;
		int x2 = b.x;
		int y2 = b.y;
		int width = image.getWidth();
		int height = image.getHeight();
		int k = 0;
		int[] pixels = null;

		if ( (x1 < 0) || (x1 > width) || (y1 < 0) || (y1 > height) ||
			 (x2 < 0) || (x2 > width) || (y2 < 0) || (y2 > height))
		{
			throw new ArrayIndexOutOfBoundsException("Coordinate(s) out of image bounds.");
		}
		
		// Steps along the axis with the larger span and interpolates the other axis with integer
		// division. From (0,0) to (4,2), x runs 0..3 and y is 0, 0, 1, 1. The end point is
		// excluded, so the result has |span| entries, and identical points give an empty array.
		if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
			int start, end;
			if (x1 < x2) {
				start = x1;
				end = x2;
			} else {
				start = x2;
				end = x1;
			}
			pixels = new int[end - start];
			for (int i = start; i < end; i++) {
				int x = i;
				// Here |x2 - x1| exceeds |y2 - y1|, so the divisor is never zero. In the other
				// branch a zero y span means start equals end and the loop never divides.
				int y = (i - x1) * (y2 - y1) / (x2 - x1) + y1;
				pixels[k] = GraphicsUtilities.getLuminosity(image.getRGB(x, y));
				k++;
			}
			
		} else {
			int start, end;
			if (y1 < y2) {
				start = y1;
				end = y2;
			} else {
				start = y2;
				end = y1;
			}
			pixels = new int[end - start];
			for (int i = start; i < end; i++) {
				int x = (i - y1) * (x2 - x1) / (y2 - y1) + x1;
				int y = i;
				pixels[k] = GraphicsUtilities.getLuminosity(image.getRGB(x, y));
				k++;
			}
		}
		return pixels;
	}

	public static java.awt.Point getFirstNonZeroCoordinate(BufferedImage image) {
		// The pixels are scanned in row-major order. The alpha byte is masked off, so only the
		// colour bits count. When no pixel qualifies the result is (0, 0), the same as a hit on
		// the first pixel.
		int[] pixels = GraphicsUtilities.getPixels(image, 0, 0, image.getWidth(), image.getHeight(), null);
		int x = 0, y = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0x00FFFFFF) != 0) {
				x = i % image.getWidth();
				y = i / image.getWidth();
				break;
			}
		}
		return new java.awt.Point(x, y);
	}
	
	/**
	 * Each kernel tap j reads pixels[i + neighborMatrix[j]], so the offsets are index
	 * displacements. The caller must choose start and end so that every displaced index stays
	 * inside the array. Output entries outside [start, end) stay 0, and every computed pixel gets
	 * alpha 0xFF. With nine taps of 1/9 over red values of 90, rt is 90.
	 */
	public static int[] convolveRGB( int[] pixels, int start, int end, double[] kernel, int[] neighborMatrix ) {
		int[] out = new int[pixels.length];
		int a = 0xFF000000, kernelLength = kernel.length;
		double rt = 0, gt = 0, bt = 0;
		for (int i = start; i < end; i++ ) {
			rt = gt = bt = 0;
			for (int j = 0; j < kernelLength; j++ ) {		// do convolution
				int argb = pixels[ i + neighborMatrix[j] ];
				int r = (argb >> 16) & 0xFF;
				int g = (argb >>  8) & 0xFF;
				int b =  argb        & 0xFF;
				rt += r * kernel[j];
				gt += g * kernel[j];
				bt += b * kernel[j];
			}
			// Channel sums are clamped to 0..255 so negative or over-255 totals stay in their
			// channel.
			out[i] = a | (Math.min(255, Math.max(0, (int)(rt))) << 16) | (Math.min(255, Math.max(0, (int)(gt))) << 8)
					| Math.min(255, Math.max(0, (int)(bt)));
		}
		return out;
	}

}
