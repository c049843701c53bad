package com.telnorix.imaging.filters;

import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.manager.OperationManager;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ByteLookupTable;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.Raster;
import java.awt.image.RasterOp;
import java.awt.image.ShortLookupTable;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

/**
 * Wraps a LookupOp and forwards every BufferedImageOp and RasterOp call to it. The LookupOp is
 * transient, so writeObject and readObject carry its table by hand.
 */
public class LookupOpDecorator implements BufferedImageOp, RasterOp, Serializable {
	private static transient Logger logger = Logger.getLogger(LookupOpDecorator.class);

	private static final long serialVersionUID = 1L;
	protected transient LookupOp decoratedLookupOp;

	private FilterKernel filterKernel;

	public LookupOpDecorator(FilterKernel filterKernel) {
		this.filterKernel = filterKernel;
		int numberOfBands = 1;
		// The band count comes from the last image of the active frame. If that lookup throws, as
		// for the live preview, which has no image list, the count stays 1 and a single-band table
		// is built.
		try {
			numberOfBands = OperationManager.getInstance()
					.getLastImage(OperationManager.getInstance().getActiveFrame()).getSampleModel().getNumBands();
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
		}
		logger.debug("Num of bands :: " + numberOfBands);

		// A 256x3 kernel holds one table per colour band, with rows in band order.
		if (this.filterKernel.getWidth() == 256 && this.filterKernel.getHeight() == 3) {
			short[][] data = this.filterKernel.getKernelAs2DShortArray();
			// With four bands a fourth table, FilterConstants.IDENTITY, is appended for the alpha
			// band. This is needed because LookupOp requires one table per band or a single shared
			// one.
			if (numberOfBands == 4) {
				logger.debug("D");
				short[][] dataWithAlpha = { data[0], data[1], data[2], FilterConstants.IDENTITY };
				this.decoratedLookupOp = new LookupOp(new ShortLookupTable(0, dataWithAlpha), null);
			} else {
				logger.debug("E");
				this.decoratedLookupOp = new LookupOp(new ShortLookupTable(0, data), null);
			}

		} else {
			// Any other kernel shape uses only row 0, repeated for each colour band. Band counts
			// other than 1 to 4 leave decoratedLookupOp unset.
			switch (numberOfBands) {
			case 4:
				logger.debug("A");
				short[] channel = this.filterKernel.getKernelAsShortArray(0);
				short[][] data = { channel, channel, channel, FilterConstants.IDENTITY };
				this.decoratedLookupOp = new LookupOp(new ShortLookupTable(0, data), null);
				break;
			case 3:
				logger.debug("B");
				short[] ch = this.filterKernel.getKernelAsShortArray(0);
				this.decoratedLookupOp = new LookupOp(new ShortLookupTable(0, new short[][] { ch, ch, ch }), null);
				break;
			case 2:
				// Grey plus alpha: the alpha band gets the identity table, as with four bands.
				short[] grey = this.filterKernel.getKernelAsShortArray(0);
				this.decoratedLookupOp = new LookupOp(new ShortLookupTable(0, new short[][] { grey, FilterConstants.IDENTITY }), null);
				break;
			case 1:
				logger.debug("C");
				this.decoratedLookupOp = new LookupOp(new ShortLookupTable(0, this.filterKernel.getKernelAsShortArray(0)),
						null);
				break;
			}

		}

	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		// For component colour models the destination is created here rather than by LookupOp.
		if (dest == null && src.getColorModel() instanceof ComponentColorModel)
			dest = GraphicsUtilities.createCompatibleImage(src);
		return this.decoratedLookupOp.filter(src, dest);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		return this.decoratedLookupOp.getBounds2D(src);
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		return this.decoratedLookupOp.createCompatibleDestImage(src, destCM);
	}

	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		return this.decoratedLookupOp.getPoint2D(srcPt, dstPt);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return this.decoratedLookupOp.getRenderingHints();
	}

	@Override
	public WritableRaster filter(Raster src, WritableRaster dest) {
		return this.decoratedLookupOp.filter(src, dest);
	}

	@Override
	public Rectangle2D getBounds2D(Raster src) {
		return this.decoratedLookupOp.getBounds2D(src);
	}

	@Override
	public WritableRaster createCompatibleDestRaster(Raster src) {
		return this.decoratedLookupOp.createCompatibleDestRaster(src);
	}

	public FilterKernel getKernel() {
		return filterKernel;
	}

	/**
	 * Replaces the table through LookupOp's private "ltable" field, using only row 0 of the new
	 * kernel as one table for all bands. Reflection failures are logged as errors, so they are
	 * shown, and the previous table stays in use.
	 */
	public void setKernel(FilterKernel filterKernel) {
		this.filterKernel = filterKernel;
		try {
			Field field = LookupOp.class.getDeclaredField("ltable");
			field.setAccessible(true);
			field.set(this.decoratedLookupOp, new ShortLookupTable(0, filterKernel.getKernelAsShortArray(0)));
		} catch (Throwable ex) {
			logger.error(ex);
		}
	}

	public void setLookupTable(short[] table) {
		this.setLookupTable(new ShortLookupTable(0, table));

	}

	public void setLookupTable(short[][] table) {
		this.setLookupTable(new ShortLookupTable(0, table));
	}

	public void setLookupTable(byte[] table) {
		this.setLookupTable(new ByteLookupTable(0, table));

	}

	public void setLookupTable(byte[][] table) {
		this.setLookupTable(new ByteLookupTable(0, table));

	}

	/**
	 * Swaps the table in place without rebuilding the LookupOp. A failure leaves the old table
	 * active and is logged as an error, so it is shown.
	 */
	private void setLookupTable(LookupTable table) {
		try {
			Field field = LookupOp.class.getDeclaredField("ltable");
			field.setAccessible(true);
			field.set(this.decoratedLookupOp, table);
		} catch (Throwable ex) {
			logger.error(ex);
		}

	}

	/**
	 * Writes the offset first and then the raw table array. readObject reads them back in this
	 * same order. If the table cannot be read, writing fails rather than leave the offset alone.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		try {
			LookupTable lookupTable = this.decoratedLookupOp.getTable();
			int offset = lookupTable.getOffset();
			out.writeInt(offset);
			if (lookupTable instanceof ShortLookupTable) {
				Field fieldData = ShortLookupTable.class.getDeclaredField("data");
				fieldData.setAccessible(true);

				short[][] data = (short[][]) fieldData.get(lookupTable);
				out.writeObject(data);

			} else if (lookupTable instanceof ByteLookupTable) {
				Field fieldData = ByteLookupTable.class.getDeclaredField("data");
				fieldData.setAccessible(true);
				byte[][] data = (byte[][]) fieldData.get(lookupTable);
				out.writeObject(data);
			}

		} catch (Throwable ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * Rebuilds the transient LookupOp with no rendering hints. If the data is neither short[][]
	 * nor byte[][], decoratedLookupOp stays null; a read failure is passed on.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			int offset = in.readInt();
			Object data = in.readObject();
			if (data instanceof short[][]) {
				this.decoratedLookupOp = new LookupOp(new ShortLookupTable(offset, (short[][]) data), null);
			} else if (data instanceof byte[][]) {
				this.decoratedLookupOp = new LookupOp(new ByteLookupTable(offset, (byte[][]) data), null);
			}

		} catch (Throwable ex) {
			logger.debug(ex);
			throw ex;
		}
	}

}
