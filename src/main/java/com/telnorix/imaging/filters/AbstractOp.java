package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.imaging.utils.Constants;
import com.telnorix.imaging.utils.GraphicsUtilities;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Base of the pixel array operations. The default filter reads the source as a copy of packed
 * ARGB ints, hands them to filterProcess and writes the result into an ARGB image (RGB for an
 * opaque source). When
 * scaleHasChanged is set, the returned ints are raw samples (numberOfSamples per pixel) that are
 * fitted with overflowControl into a grey (or RGB) image by CombineImages instead.
 */
public abstract class AbstractOp implements BufferedImageOp, FilterOperations, Serializable {

	private transient Logger logger = Logger.getLogger(this.getClass());
	private static final long serialVersionUID = 1L;

	/**
	 * Set when filterProcess returns raw samples instead of packed ARGB pixels.
	 */
	protected boolean scaleHasChanged = false;
	/**
	 * Samples per pixel of the raw result, 1 (grey) or 3 (RGB); read only when scaleHasChanged.
	 */
	protected int numberOfSamples = 1;
	protected CombineImages.OverflowControl overflowControl = CombineImages.OverflowControl.CUTABOVE8BITS;
	/**
	 * First stage to run on the next call; reset to 0 after each run.
	 */
	protected int step = 0;
	protected Constants.FilterConversion conversion = Constants.FilterConversion.BUFFEREDIMAGEFORMAT;

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		int width = src.getWidth();
		int height = src.getHeight();

		// A copy: operations may write into the array they get, and src is the stored original.
		int[] pixels = GraphicsUtilities.getPixels(src, 0, 0, width, height, null);
		int[] result;
		try {
			result = filterProcess(pixels, width, height);
		} finally {
			// Reset even when filterProcess throws, so a failed run never leaves the next call
			// starting at a later stage.
			step = 0;
		}

		if (scaleHasChanged) {
			// dest is not used on this path; the returned image is always new.
			return CombineImages.createOverflowControlledImage(result, width, height, numberOfSamples, overflowControl);
		}

		if (dest == null) {
			// Without a dest, the image from createCompatibleDestImage is filled and returned.
			dest = createCompatibleDestImage(src, null);
		}
		GraphicsUtilities.setPixels(dest, 0, 0, width, height, result);
		return dest;
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		// Pixel operations keep the size, so the bounds are those of the source.
		return src.getRaster().getBounds();
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		if (destCM == null) {
			// Opaque sources give opaque results: operations write black as 0, without alpha.
			return new BufferedImage(src.getWidth(), src.getHeight(),
					src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		}
		// With a given colour model, the new image gets that model and the source's size.
		return new BufferedImage(destCM, destCM.createCompatibleWritableRaster(src.getWidth(), src.getHeight()),
				destCM.isAlphaPremultiplied(), null);
	}

	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (dstPt == null) {
			dstPt = new Point2D.Double();
		}
		// No geometric change: every point maps to itself.
		dstPt.setLocation(srcPt);
		return dstPt;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return null;
	}

	/**
	 * Tells the camera which filter entry point to call; never null.
	 */
	public Constants.FilterConversion getConversion() {
		return conversion;
	}

	public void setConversion(Constants.FilterConversion conversion) {
		this.conversion = conversion;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
