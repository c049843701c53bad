package com.telnorix.imaging.filters;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.awt.image.RasterOp;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

public class ConvolveOpDecorator implements BufferedImageOp, RasterOp, Serializable {

	private static transient Logger logger = Logger.getLogger(ConvolveOpDecorator.class);
	private static final long serialVersionUID = 1L;

	protected transient ConvolveOp decoratedConvolveOp;
	private FilterKernel filterKernel;

	public ConvolveOpDecorator(FilterKernel filterKernel) {
		this.filterKernel = filterKernel;

		decoratedConvolveOp = new ConvolveOp(new Kernel(filterKernel.getWidth(), filterKernel.getHeight(), filterKernel.getKernelAsFloatArray(0)));
	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		// Forcing an RGB destination drops alpha.
		if (dest == null && src.getColorModel().hasAlpha()) {
			dest = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
		}
		return decoratedConvolveOp.filter(src, dest);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		return decoratedConvolveOp.getBounds2D(src);
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		return decoratedConvolveOp.createCompatibleDestImage(src, destCM);
	}

	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		return decoratedConvolveOp.getPoint2D(srcPt, dstPt);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return decoratedConvolveOp.getRenderingHints();
	}

	@Override
	public WritableRaster filter(Raster src, WritableRaster dest) {
		return decoratedConvolveOp.filter(src, dest);
	}

	@Override
	public Rectangle2D getBounds2D(Raster src) {
		return decoratedConvolveOp.getBounds2D(src);
	}

	@Override
	public WritableRaster createCompatibleDestRaster(Raster src) {
		return decoratedConvolveOp.createCompatibleDestRaster(src);
	}

	public FilterKernel getKernel() {
		return filterKernel;
	}

	/**
	 * Update the kernel in place
	 * 
	 * @param filterKernel
	 */
	public void setKernel(FilterKernel filterKernel) {
		this.filterKernel = filterKernel;

		try {
			// ConvolveOp has no setter for its kernel, so the private field is replaced by
			// reflection. A failure leaves the old kernel in use and is logged as an error, so it
			// is shown.
			Field field = ConvolveOp.class.getDeclaredField("kernel");
			field.setAccessible(true);
			field.set(decoratedConvolveOp, new Kernel(filterKernel.getWidth(), filterKernel.getHeight(), filterKernel.getKernelAsFloatArray(0)));
		} catch (Throwable ex) {
			logger.error(ex);
		}
	}

	// ###################################################
	// ## Serialization methods
	// ###################################################

	/**
	 * Replacement method for {@link ObjectOutputStream#writeObject(Object)}.
	 * <p>
	 * Writes the default fields followed by the edge condition and the kernel of the decorated
	 * <tt>ConvolveOp</tt>, which is not serializable itself.
	 * 
	 * @param out
	 *            The <tt>ObjectOutputStream</tt> to write to.
	 * @throws IOException
	 *             if some write error occurs
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Serialize all fields that can be serialized using the default algorithm.
		out.defaultWriteObject();

		try {
			Kernel kernel = decoratedConvolveOp.getKernel();
			int edgeHint = decoratedConvolveOp.getEdgeCondition();

			int kernelWidth = kernel.getWidth();
			int kernelHeight = kernel.getHeight();
			// ConvolveOp is transient, so its edge condition and kernel are written by hand.
			// readObject must read them back in the same order.
			float[] kernelData = kernel.getKernelData(null);

			out.writeInt(edgeHint);
			out.writeInt(kernelWidth);
			out.writeInt(kernelHeight);
			out.writeObject(kernelData);

		} catch (Throwable ex) {
			logger.debug(ex);
		}
	}

	/**
	 * Replacement method for {@link ObjectInputStream#readObject()}.
	 * <p>
	 * Reads the default fields and rebuilds the decorated <tt>ConvolveOp</tt> from the stored edge condition and
	 * kernel.
	 * 
	 * @param in
	 *            The <tt>ObjectInputStream</tt> to read from.
	 * @throws IOException
	 *             if some read error occurs
	 * @throws ClassNotFoundException
	 *             if can't load class
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Deserialize all fields that can be serialized using the default algorithm.
		in.defaultReadObject();

		try {
			// Read the edge condition and the kernel
			int edgeHint;
			int kernelWidth, kernelHeight;
			float[] kernelData;

			edgeHint = in.readInt();
			kernelWidth = in.readInt();
			kernelHeight = in.readInt();
			kernelData = (float[]) in.readObject();

			// If reading fails, the exception is passed on, so no instance without a ConvolveOp
			// is made.
			decoratedConvolveOp = new ConvolveOp(new Kernel(kernelWidth, kernelHeight, kernelData), edgeHint, null);
		} catch (Throwable ex) {
			logger.debug(ex);
			throw ex;
		}

	}

}
