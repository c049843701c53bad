package com.telnorix.imaging.utils;

import com.telnorix.imaging.math.MathTools;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class FormatConverter {
	
	private static Logger logger = Logger.getLogger(FormatConverter.class);

	/**
	 * Creates a deep copy of a buffered image.
	 * @param image an image to copy.
	 * @return returns a copy of the given image.
	 */
	public static BufferedImage deepCopy(BufferedImage image) {
		ColorModel cm = image.getColorModel();
		// copyData(null) allocates a new raster, so later writes to the copy leave the source
		// image unchanged.
		return new BufferedImage(cm, image.copyData(null), cm.isAlphaPremultiplied(), null);
	}

	/**
	 * Converts an buffered image object into an array of ushort values.
	 * @param image an image to be converted.
	 * @return returns an array of ushort values.
	 */
	public static short[] convertBufferedImageToShortArray(BufferedImage image) {
		// Stays null when reading the raster throws, so callers must handle a null result.
		short[] data = null;
		try {
			int width = image.getWidth();
			int height = image.getHeight();
			WritableRaster raster = image.getRaster();

			data = new short[width*height];
			int i = 0;
			for (int y=0; y<height; y++) {
				for (int x=0; x<width; x++) {
					// Reads band 0 only; a 16-bit sample above 32767 becomes negative after the
					// cast to short.
					data[i] = (short)raster.getSample(x, y, 0);
					i++;
				}
			}
		}
		catch (Exception ex) {
			logger.error("Error during opening an image from file :: " + ex);
		}
		return data;
	}

	/**
	 * Converts an array of ushort values into a buffered image object.
	 * @param rawImage an array of ushort values to be converted.
	 * @param imageWidth an image's width.
	 * @param imageHeight an image's height.
	 * @return returns a buffered image.
	 */
	public static BufferedImage convertShortArrayToImage(short[] rawImage, int imageWidth, int imageHeight) {
		
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);	// a color space TODO change to other cs
		// One 16-bit component per pixel, matching the ushort data buffer.
		int[] nBits = { 16 };							// size of bits per each component 
		ComponentColorModel cm =
				new ComponentColorModel(cs, nBits, false, true,
						Transparency.OPAQUE,
						DataBuffer.TYPE_USHORT);		// create color model

		SampleModel sm = cm.createCompatibleSampleModel(imageWidth, imageHeight);
		// Wraps rawImage without copying, so the image and the caller share pixel storage; the
		// array must hold at least width * height values.
		DataBufferUShort db = new DataBufferUShort(rawImage, imageWidth * imageHeight);
		WritableRaster raster = Raster.createWritableRaster(sm, db, null);
		return new BufferedImage(cm, raster, false, null);
	}

	public static BufferedImage convertIntArrayToImage(int[] rawImage, int imageWidth, int imageHeight) {
		return convertIntArrayToImage(rawImage, imageWidth, imageHeight, new int[] {8}, ColorSpace.CS_GRAY);
	}
	
	public static BufferedImage convertIntArrayToImage(int[] rawImage, int imageWidth, int imageHeight, int[] nBits, int colorSpace) {
		int bufferType = 0;
		DataBuffer dataBuffer = null;
		
		// Only nBits[0] chooses the buffer type; values are masked down to 8 or 16 bits, so 300
		// stored in an 8-bit buffer becomes 44.
		if (nBits[0] <= 8) {
			bufferType = DataBuffer.TYPE_BYTE;
			dataBuffer = new DataBufferByte(maskIntValuesToByteArray(rawImage), imageWidth * imageHeight);
		} else if (nBits[0] <= 16) {
			bufferType = DataBuffer.TYPE_USHORT;
			dataBuffer = new DataBufferUShort(maskIntValuesToShortArray(rawImage), imageWidth * imageHeight);
		} else if (nBits[0] <= 32) {
			bufferType = DataBuffer.TYPE_INT;
			// Above 32 bits no branch applies, dataBuffer stays null and raster creation fails.
			dataBuffer = new DataBufferInt(rawImage, imageWidth * imageHeight);
		}

		ColorSpace cs = ColorSpace.getInstance(colorSpace);	// a color space
		logger.debug("cs.getNumComponents() :: " + cs.getNumComponents());
		logger.debug("nBits :: " + nBits.length);
		
		// nBits must contain one entry per component of the chosen colour space.
		ComponentColorModel cm =
				new ComponentColorModel(cs, nBits, false, false, Transparency.OPAQUE, bufferType);													// create color model
		SampleModel sm = cm.createCompatibleSampleModel(imageWidth, imageHeight);
		WritableRaster raster = Raster.createWritableRaster(sm, dataBuffer, null);
		return new BufferedImage(cm, raster, false, null);
	}

	public static BufferedImage convertIntArrayToImageRGB(int[] rawImage, int imageWidth, int imageHeight) {
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);	// a color space
		// Packed 0xRRGGBB with no alpha mask, so the top byte of each int is ignored.
		ColorModel cm = new DirectColorModel(32, 0xff0000, 0xff00, 0xff);
		
		SampleModel sm = cm.createCompatibleSampleModel(imageWidth, imageHeight);
		// Shares rawImage with the returned image instead of copying it.
		DataBufferInt db = new DataBufferInt(rawImage, imageWidth * imageHeight);
		WritableRaster raster = Raster.createWritableRaster(sm, db, null);
		return new BufferedImage(cm, raster, false, null);
	}

	public static BufferedImage convertFloatArrayToImage(float[] rawImage, int imageWidth, int imageHeight) {
		
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);	// a color space TODO change to other cs
		int[] nBits = { 32 };							// size of bits per each component 
		ComponentColorModel cm =
				new ComponentColorModel(cs, nBits, false, false,
						Transparency.OPAQUE,
						DataBuffer.TYPE_FLOAT);		// create color model

		SampleModel sm = cm.createCompatibleSampleModel(imageWidth, imageHeight);
		// Float samples are stored as given with no scaling to a range.
		DataBufferFloat db = new DataBufferFloat(rawImage, imageWidth * imageHeight);
		WritableRaster raster = Raster.createWritableRaster(sm, db, null);
		return new BufferedImage(cm, raster, false, null);
	}

	public static BufferedImage convertShortArrayToImage(short[] rawImage, int imageWidth, int imageHeight, int level) {
		
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);	// a color space TODO change to other cs
		// level sets the significant bits per sample, e.g. 12 for 12-bit data kept in 16-bit
		// storage.
		int[] nBits = { level };							// size of bits per each component 
		ComponentColorModel cm =
				new ComponentColorModel(cs, nBits, false, true,				// is Premultiply
						Transparency.OPAQUE,								// is OPAQUE (no alpha)
						DataBuffer.TYPE_USHORT);							// create color model

		SampleModel sm = cm.createCompatibleSampleModel(imageWidth, imageHeight);
		DataBufferUShort db = new DataBufferUShort(rawImage, imageWidth * imageHeight);
		WritableRaster raster = Raster.createWritableRaster(sm, db, null);
		return new BufferedImage(cm, raster, false, null);
	}

	public static BufferedImage convertByteArrayToGreyImage(byte[] rawImage, int imageWidth, int imageHeight, int level) {
		// Height is recomputed from the array length but the imageHeight argument is what sizes
		// the sample model.
		int height = rawImage.length / imageWidth;
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);	// a color space
		int[] nBits = { 8 };
		// Builds an 8-bit single-channel grey image from the bytes.
		ColorModel cm = new ComponentColorModel(cs, nBits, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		SampleModel sm = cm.createCompatibleSampleModel(imageWidth, imageHeight);
		DataBufferByte db = new DataBufferByte(rawImage, imageWidth * imageHeight);
		WritableRaster raster = Raster.createWritableRaster(sm, db, null);
		return new BufferedImage(cm, raster, false, null);
	}

	/**
	 * Converts an array of byte values into a buffered image object.
	 * @param rawImage an array of byte values to be converted.
	 * @param imageWidth an image's width.
	 * @param imageHeight an image's height.
	 * @return returns a buffered image.
	 */
	public static BufferedImage convertByteArrayToImage(byte[] rawImage, int imageWidth, int imageHeight) {
		
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);	// a color space TODO change to other cs
		int[] nBits = { 8 };							// size of bits per each component 
		ComponentColorModel cm =
				new ComponentColorModel(cs, nBits, false, true,
						Transparency.OPAQUE,
						DataBuffer.TYPE_BYTE);		// create color model

		SampleModel sm = cm.createCompatibleSampleModel(imageWidth, imageHeight);
		DataBufferByte db = new DataBufferByte(rawImage, imageWidth * imageHeight);
		WritableRaster raster = Raster.createWritableRaster(sm, db, null);
		return new BufferedImage(cm, raster, false, null);
	}

	public static void saveByteArrayToFile(byte[] image, int imageWidth, int imageHeight, String fileName) {
		// Forces the .bmp extension so the file name matches the written format.
		if(!fileName.endsWith(".bmp"))
		{
			fileName += ".bmp";
		}
		File imageFile = new File(fileName);
		try {
			ImageIO.write(convertByteArrayToGreyImage(image, imageWidth, imageHeight, 8), "bmp", imageFile);
		} catch (IOException e) {
			// Write failures are logged and not rethrown, so callers get no signal of failure.
			logger.error(e);
		}
	}

	public static byte[] maskIntValuesToByteArray(int[] array) {
		byte[] byteArray = new byte[array.length];
		for (int i = 0; i < byteArray.length; i++) {
			// Keeps the low 8 bits: 256 becomes 0, 255 becomes -1 as a signed byte.
			byteArray[i] = (byte) (array[i] & 0xFF);
		}
		return byteArray;
	}

	public static short[] maskIntValuesToShortArray(int[] array) {
		short[] shortArray = new short[array.length];
		for (int i = 0; i < shortArray.length; i++) {
			// Keeps the low 16 bits: 65536 becomes 0.
			shortArray[i] = (short) (array[i] & 0xFFFF);
		}
		return shortArray;
	}

	public static int[] maskFloatValuesToIntArray(float[] array) {
		int[] intArray = new int[array.length];
		for (int i = 0; i < intArray.length; i++) {
			// Casting truncates toward zero and clamps out-of-range values to the int limits.
			intArray[i] = (int) (array[i]);
		}
		return intArray;
	}
	
	public static int[] scaleArrayElementsToNewRange(int[] values, double range) {
		int[] scaledValues = new int[values.length];
		// With a maximum of 0 the factor is infinite or NaN; otherwise e.g. max 200 and range 255
		// gives factor 1.275.
		double max = MathTools.findMaxArrayElement(values), norm = range / max;
		for (int i = 0; i < values.length; i++) {
			scaledValues[i] = (int) (values[i] * norm);
		}
		return scaledValues;
	}
	
	public static int[] scaleArrayElementsToNewRangeAndPack(int[] values, int range) {
		int[] scaledValues = new int[values.length];
		int max = MathTools.findMaxArrayElement(values);		
		double norm = (double) range / max;
		for (int i = 0; i < values.length; i++) {
			int value = (int) (values[i] * norm);
			// Packs the scaled value into R, G and B with opaque alpha, giving grey ARGB; values
			// above 255 spill into neighbouring channels.
			scaledValues[i] = (0xFF << 24) | (value << 16) | (value << 8) | value;
		}
		return scaledValues;
	}
}
