package com.telnorix.imaging.filters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.imaging.filters.color.ColorSelectorOp;
import com.telnorix.imaging.filters.color.DitherOp;
import com.telnorix.imaging.filters.noise.AlphaTrimmedMeanOp;
import com.telnorix.imaging.filters.noise.MaxOp;
import com.telnorix.imaging.filters.noise.MidpointOp;
import com.telnorix.imaging.filters.noise.MinOp;
import com.telnorix.imaging.filters.photoeffects.FrameOp;
import com.telnorix.imaging.filters.photoeffects.ImageOverlayOp;
import com.telnorix.imaging.filters.photoeffects.SmudgeOp;
import com.telnorix.imaging.filters.photoeffects.SwirlOp;
import com.telnorix.imaging.utils.ColorConversion;
import com.telnorix.imaging.utils.CombineImages;
import com.telnorix.imaging.utils.FormatConverter;
import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.services.video.PreviewPanel;
import com.telnorix.services.video.VideoPreviewInternalFrame;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.PointCloudComponent;
import com.telnorix.ui.controls.parameters.ColorChooserControlParameter;
import com.telnorix.ui.controls.parameters.FileBrowseControlParameter;
import com.telnorix.ui.controls.parameters.LabelControlParameter;
import com.telnorix.ui.controls.parameters.NumberComboControlParameter;
import com.telnorix.ui.controls.parameters.RGBChannelSelectorParameter;
import com.telnorix.ui.controls.parameters.RangeSliderControlParameter;
import com.telnorix.ui.controls.parameters.SliderControlParameter;
import com.telnorix.ui.controls.parameters.TextComboControlParameter;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pixel-level checks of single filter ops on small images with known values.
 */
class OperationsTest {

	private static BufferedImage image(int width, int type, int... argb) {
		// The height is argb.length / width, so the array must hold whole rows. Six values at
		// width 2 give 2x3.
		BufferedImage image = new BufferedImage(width, argb.length / width, type);
		image.setRGB(0, 0, width, argb.length / width, argb, 0, width);
		return image;
	}

	private static int[] pixels(BufferedImage image) {
		return GraphicsUtilities.getPixels(image, 0, 0, image.getWidth(), image.getHeight(), null);
	}

	private static int grey(int level) {
		// Opaque grey with the same level in every channel, so 128 gives 0xFF808080.
		return 0xFF000000 | level << 16 | level << 8 | level;
	}

	private static SliderControlParameter slider(double value) {
		SliderControlParameter parameter = new SliderControlParameter();
		parameter.setValue(value);
		return parameter;
	}

	/** Black on the first half of the columns (or rows), white on the rest. */
	private static BufferedImage step(int size, boolean horizontal) {
		int[] argb = new int[size * size];
		for (int i = 0; i < argb.length; i++) {
			// horizontal splits by row (i / size), otherwise by column (i % size). With size 8,
			// indices 0 to 3 are black and 4 to 7 are white.
			argb[i] = (horizontal ? i / size : i % size) < size / 2 ? grey(0) : grey(255);
		}
		return image(size, BufferedImage.TYPE_INT_ARGB, argb);
	}

	/** HSV round trip through the op; the op writes into its array, yet the source stays as it was. */
	@Test
	void hsvRoundTripKeepsColoursAndSource() {
		int[] colours = { grey(0), grey(255), 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF123456, 0xFFFEDCBA, grey(128),
				0xFFFF00FF };
		BufferedImage src = image(3, BufferedImage.TYPE_INT_ARGB, colours);
		HSVOp op = new HSVOp();
		// All three sliders at 0 leave every colour as it is.
		op.setHue(slider(0));
		op.setSaturation(slider(0));
		op.setBrightness(slider(0));

		BufferedImage result = op.filter(src, null);
		assertEquals(BufferedImage.TYPE_INT_ARGB, result.getType());
		assertArrayEquals(colours, pixels(result));
		assertArrayEquals(colours, pixels(src));
		double[] hsv = ColorConversion.RGBtoHSV(0x12, 0x34, 0x56);
		// For 0x123456 (18, 52, 86) blue is the maximum. The hue is 60 * (4 + (18 - 52) / 68) =
		// 210 degrees, stored as 210/360, and the value is 86/255.
		assertEquals(210 / 360d, hsv[0], 1e-9);
		assertEquals(0x56 / 255d, hsv[2], 1e-9);

		// Brightness -100 takes every pixel to black.
		op.setBrightness(slider(-100));
		for (int pixel : pixels(op.filter(src, null))) {
			assertEquals(grey(0), pixel);
		}
	}

	/** A saturation curve that leaves 0..255 is clamped: full saturation, no spill into the other channels. */
	@Test
	void saturationCurveIsClamped() {
		SaturationOp op = new SaturationOp();
		// The pixel 200,100,100 has saturation 0.5, which is 127.5 of 255. The curve maps that to
		// about 400, which is clamped to full saturation, so 200,0,0 comes out.
		op.setSaturation(new PolynomialFunctionLagrangeForm(new double[] { 0, 128, 255 }, new double[] { 0, 400, 400 }));
		assertArrayEquals(new int[] { 0xFFC80000 }, pixels(op.filter(image(1, BufferedImage.TYPE_INT_RGB, 0xFFC86464), null)));
	}

	/** A scaled custom-type image, as CombineImages and decoders make it, gets the new size. */
	@Test
	void scaleTakesACustomTypeImage() {
		// One pixel with 8 bits per band and values 10, 20, 30, so the expected colour is
		// 0xFF0A141E.
		BufferedImage custom = FormatConverter.convertIntArrayToImage(new int[] { 10, 20, 30 }, 1, 1, new int[] { 8, 8, 8 }, ColorSpace.CS_sRGB);
		assertEquals(BufferedImage.TYPE_CUSTOM, custom.getType());
		BufferedImage scaled = new ScaleOp().filter(custom, null);
		// The default settings of the op turn one pixel into 200x200.
		assertEquals(200, scaled.getWidth());
		assertEquals(0xFF0A141E, scaled.getRGB(199, 199));
	}

	/** Inverting table, manual threshold and the Otsu level of a two-level image. */
	@Test
	void lookupTablesInvertAndThreshold() {
		BufferedImage rgb = image(2, BufferedImage.TYPE_INT_RGB, 0xFF102030, grey(127), grey(128), grey(255));
		LookupOpDecorator invert = new LookupOpDecorator(new FilterKernel(256, 1, new Object[] { FilterConstants.INVERT }));
		// Each channel becomes 255 - v. 0x10, 0x20, 0x30 give 0xEF, 0xDF, 0xCF, and 127 and 128
		// swap.
		assertArrayEquals(new int[] { 0xFFEFDFCF, grey(128), grey(127), grey(0) }, pixels(invert.filter(rgb, null)));

		ManualThresholdOp threshold = new ManualThresholdOp();
		threshold.setThreshold(slider(128));
		// At threshold 128, the dark colour and 127 go black, while 128 and 255 go white.
		assertArrayEquals(new int[] { grey(0), grey(0), grey(255), grey(255) }, pixels(threshold.filter(rgb, null)));

		BufferedImage twoLevels = image(2, BufferedImage.TYPE_INT_RGB, grey(50), grey(200), grey(200), grey(50), grey(50),
				grey(50));
		OtsuOp otsu = new OtsuOp();
		LabelControlParameter level = new LabelControlParameter();
		otsu.setThreshold(level);
		int[] binary = pixels(otsu.filter(twoLevels, null));
		// Only the range (50, 200] is checked, not an exact level.
		assertTrue(level.getValue() > 50 && level.getValue() <= 200, "level " + level.getValue());
		assertArrayEquals(new int[] { grey(0), grey(255), grey(255), grey(0), grey(0), grey(0) }, binary);
	}

	/** Global intensity clamps to 0..255: adding a negative operand and dividing by 0.5 or by a negative operand. */
	@Test
	void globalIntensityClampsAddAndDivide() {
		GlobalIntensityOp op = new GlobalIntensityOp();
		RGBChannelSelectorParameter channels = new RGBChannelSelectorParameter();
		channels.setChannelRedEnabled(true);
		channels.setChannelGreenEnabled(true);
		channels.setChannelBlueEnabled(true);
		op.setChannels(channels);
		BufferedImage src = image(2, BufferedImage.TYPE_INT_RGB, grey(10), grey(200));
		// 10 - 50 clamps to 0, and 200 - 50 gives 150.
		op.setOperand(-50);
		assertArrayEquals(new int[] { grey(0), grey(150) }, pixels(op.filter(src, null)));
		op.setSelectedCombination(CombineImages.Combination.DIVIDE);
		// Dividing by 0.5 doubles each value. 10 gives 20, and 200 gives 400, which is clamped to
		// 255.
		op.setOperand(0.5);
		assertArrayEquals(new int[] { grey(20), grey(255) }, pixels(op.filter(src, null)));
		// A negative divisor gives negative values, which are clamped to 0.
		op.setOperand(-2);
		assertArrayEquals(new int[] { grey(0), grey(0) }, pixels(op.filter(src, null)));
	}

	/** Integer bands are divided by the norm as it is: 256 for bytes, a fraction for ints. */
	@Test
	void kernelBandsDivideByTheWholeNorm() {
		// Bytes: 512 / 256 = 2 and -256 / 256 = -1. Ints: 5 / 2.5 = 2 and 10 / 2.5 = 4.
		assertArrayEquals(new byte[] { 2, -1 }, new FilterKernel(256d, 2, 1, new double[] { 512, -256 }).getKernelAsByteArray(0));
		assertArrayEquals(new int[] { 2, 4 }, new FilterKernel(2.5, 2, 1, new double[] { 5, 10 }).getKernelAsIntArray(0));
	}

	/** A lookup built while the active image is grey plus alpha maps the grey band and keeps alpha. */
	@Test
	void lookupOnGreyWithAlpha() {
		ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		BufferedImage greyAlpha = new BufferedImage(cm, cm.createCompatibleWritableRaster(1, 1), false, null);
		// Grey 10 with alpha 200. Inverted grey is 255 - 10 = 245, and alpha stays 200.
		greyAlpha.getRaster().setPixel(0, 0, new int[] { 10, 200 });
		VideoPreviewInternalFrame frame = new VideoPreviewInternalFrame(new PreviewPanel(), 1, 1, "camera");
		OperationManager.getInstance().addImage(frame, greyAlpha);
		OperationManager.getInstance().setActiveFrame(frame);
		LookupOpDecorator invert = new LookupOpDecorator(new FilterKernel(256, 1, new Object[] { FilterConstants.INVERT }));
		// The image is removed before filtering, so the filter relies only on what the lookup took
		// when it was built.
		OperationManager.getInstance().removeImage(frame, greyAlpha);
		assertArrayEquals(new int[] { 245, 200 }, invert.filter(greyAlpha, null).getRaster().getPixel(0, 0, (int[]) null));
	}

	/**
	 * Colour strength adds to the colour bands of its source and keeps alpha, also on the grey
	 * frames of the live preview, which has no image list.
	 */
	@Test
	void colorStrengthOnTheLivePreview() {
		OperationManager.getInstance().setActiveFrame(new VideoPreviewInternalFrame(new PreviewPanel(), 2, 1, "camera"));
		ColorStrengthOp strength = new ColorStrengthOp();
		strength.setRed(slider(10));
		strength.setGreen(slider(-40));
		strength.setBlue(slider(0));
		// With 0x80102030, red 0x10 + 10 gives 0x1A, green 0x20 - 40 clamps to 0, blue stays 0x30
		// and alpha 0x80 is kept.
		assertArrayEquals(new int[] { 0x801A0030 }, pixels(strength.filter(image(1, BufferedImage.TYPE_INT_ARGB, 0x80102030), null)));
		BufferedImage camera = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
		camera.getRaster().setSample(0, 0, 0, 200);
		int rgb = strength.filter(camera, null).getRGB(0, 0);
		int level = rgb & 0xFF;
		// The blue byte gives the grey level. Red must be 10 above it and green 40 below it.
		assertEquals(grey(level) + (10 << 16) - (40 << 8), rgb);
	}

	/** Raw to RGB demosaics an image of odd width and height, G R G / B G B / G R G. */
	@Test
	void rawToRgbTakesOddSizes() {
		RawToRgbOp op = new RawToRgbOp();
		TextComboControlParameter pattern = new TextComboControlParameter();
		// In G R G / B G B / G R G the centre is a green site, so it keeps 50.
		pattern.setValue("BAYER_GR");
		op.setPattern(pattern);
		int[] result = pixels(op.filter(image(3, BufferedImage.TYPE_INT_RGB, grey(10), grey(20), grey(30), grey(40), grey(50),
				grey(60), grey(70), grey(80), grey(90)), null));
		assertEquals(grey(50), result[4]);
	}

	/** Min and max take the extremes of the 3x3 neighbourhood of a grey (camera-like) image's levels. */
	@Test
	void minAndMaxTakeTheNeighbourhoodExtremes() {
		BufferedImage src = new BufferedImage(5, 5, BufferedImage.TYPE_BYTE_GRAY);
		int[] levels = new int[25];
		java.util.Arrays.fill(levels, 100);
		levels[6] = 10; // (1,1)
		levels[18] = 200; // (3,3)
		src.getRaster().setSamples(0, 0, 5, 5, 0, levels);
		FilterKernel full = new FilterKernel(3, 3, new Object[] { new float[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 } });

		int[] min = pixels(new MinOp(full).filter(src, null));
		int[] max = pixels(new MaxOp(full).filter(src, null));
		// Index 12 is (2,2), whose 3x3 holds both (1,1) and (3,3). Index 13 is (3,2), whose window
		// holds only (3,3), so its minimum is 100.
		assertEquals(grey(10), min[12]);
		assertEquals(grey(100), min[13]);
		assertEquals(grey(200), max[12]);
		// Index 11 is (1,2), whose window holds only (1,1), so its maximum is 100.
		assertEquals(grey(100), max[11]);
	}

	/** The median under a cross takes only the five cross values. */
	@Test
	void medianUnderACrossTakesItsFiveValues() {
		FilterKernel cross = new FilterKernel(3, 3, new Object[] { new float[] { 0, 1, 0, 1, 1, 1, 0, 1, 0 } });
		BufferedImage src = image(3, BufferedImage.TYPE_INT_RGB, grey(0), grey(200), grey(0), grey(200), grey(200), grey(10),
				grey(0), grey(10), grey(0));
		// The cross holds 200, 200, 200, 10, 10, so the median is 200. The full 3x3 would also
		// take four zeros and give 10.
		assertEquals(grey(200), pixels(new MedianOp(cross).filter(src, null))[4]);
	}

	/**
	 * Hit or miss with a cross marks a pixel whose cross is set and whose corners are not: the
	 * centre of a plus, not the centre of a full square.
	 */
	@Test
	void hitOrMissFindsTheCrossOnly() {
		int[] argb = new int[9 * 5];
		java.util.Arrays.fill(argb, grey(0));
		// A plus centred at (2,2) in a 9x5 image.
		for (int i : new int[] { 2 + 9, 1 + 18, 2 + 18, 3 + 18, 2 + 27 }) {
			argb[i] = grey(255);
		}
		// A full 3x3 square at x 5 to 7, y 1 to 3. Its centre (6,2) has the cross set, but its
		// corners are set too.
		for (int y = 1; y < 4; y++) {
			for (int x = 5; x < 8; x++) {
				argb[x + 9 * y] = grey(255);
			}
		}
		FilterKernel cross = new FilterKernel(3, 3, new Object[] { new float[] { 0, 1, 0, 1, 1, 1, 0, 1, 0 } });
		int[] result = pixels(new HitOrMissOp(cross).filter(image(9, BufferedImage.TYPE_INT_RGB, argb), null));
		for (int i = 0; i < result.length; i++) {
			// Only index 20, the centre (2,2) of the plus, is white.
			assertEquals(i == 2 + 18 ? grey(255) : grey(0), result[i], "pixel " + i);
		}
	}

	/** Midpoint and trimmed mean with a cross take only the five cells of the cross. */
	@Test
	void midpointAndTrimmedMeanUseOnlyTheCrossCells() {
		int[] flat = new int[12];
		java.util.Arrays.fill(flat, grey(100));
		FilterKernel cross = new FilterKernel(3, 3, new Object[] { new float[] { 0, 1, 0, 1, 1, 1, 0, 1, 0 } });
		// Index 5 is (1,1) of the 4x3 image, so its whole cross lies inside the image.
		assertEquals(grey(100), new MidpointOp(cross).filterProcess(flat, 4, 3)[5]);
		AlphaTrimmedMeanOp trimmed = new AlphaTrimmedMeanOp(cross);
		RangeSliderControlParameter band = new RangeSliderControlParameter();
		band.setLowValue(20);
		band.setHighValue(80);
		trimmed.setBand(band);
		assertEquals(grey(100), trimmed.filterProcess(flat, 4, 3)[5]);
	}

	/** Raw Kirsch responses come back as 8-bit grey whose strongest response is 255. */
	@Test
	void kirschRescalesTheStrongestResponseTo255() {
		// Columns 0 to 3 are black and columns 4 to 7 are white.
		BufferedImage result = new KirschOp(null).filter(step(8, false), null);
		Raster raster = result.getRaster();
		assertEquals(1, raster.getNumBands());
		int max = 0;
		// Only the interior pixels 1 to 6 are searched.
		for (int y = 1; y < 7; y++) {
			for (int x = 1; x < 7; x++) {
				max = Math.max(max, raster.getSample(x, y, 0));
			}
		}
		assertEquals(255, max);
		// (3,3) is the last black column, next to the step. (2,3) sees only black, and (4,3) is
		// the first white column.
		assertEquals(255, raster.getSample(3, 3, 0));
		assertEquals(0, raster.getSample(2, 3, 0));
		assertTrue(raster.getSample(4, 3, 0) > 0);
	}

	/**
	 * The column (byColumn) or row of each white pixel, in scan order.
	 */
	private static List<Integer> edgePixels(int[] argb, int size, boolean byColumn) {
		List<Integer> positions = new ArrayList<>();
		for (int i = 0; i < argb.length; i++) {
			if (argb[i] == grey(255)) {
				positions.add(byColumn ? i % size : i / size);
			}
		}
		return positions;
	}

	/** A step gives a one pixel wide edge; after a run with a later step a new input is processed in full. */
	@Test
	void cannyMarksAStepAndRerunsOnNewInput() {
		CannyOp canny = new CannyOp();
		canny.setKernelRadius(slider(1));
		canny.setKernelWidth(slider(3));
		RangeSliderControlParameter hysteresis = new RangeSliderControlParameter();
		hysteresis.setLowValue(0.5);
		hysteresis.setHighValue(1);
		canny.setHysteresis(hysteresis);
		int size = 12;

		int[] vertical = pixels(canny.filter(step(size, false), null));
		List<Integer> columns = edgePixels(vertical, size, true);
		// One edge pixel per row except the first and last, so 12 - 2 = 10.
		assertEquals(size - 2, columns.size());
		// All in one column, within 1 of 5.5, the border between the black column 5 and the white
		// column 6.
		assertTrue(columns.stream().allMatch(c -> c.equals(columns.get(0))) && Math.abs(columns.get(0) - 5.5) < 1,
				columns.toString());

		canny.setStep(5);
		// After setStep(5), the same input must still give the same edge.
		assertArrayEquals(vertical, pixels(canny.filter(step(size, false), null)));

		// The next input must be processed in full. The horizontal step gives a whole edge row,
		// with nothing left from the earlier result.
		List<Integer> rows = edgePixels(pixels(canny.filter(step(size, true), null)), size, false);
		assertEquals(size - 2, rows.size());
		assertTrue(rows.stream().allMatch(r -> r.equals(rows.get(0))), rows.toString());
	}

	/** Harris finds the three corners of a bright right triangle, each within three pixels. */
	@Test
	void harrisFindsTheCornersOfATriangle() {
		int size = 60;
		int[] argb = new int[size * size];
		for (int i = 0; i < argb.length; i++) {
			int x = i % size, y = i / size;
			// Rows 15 to 44 with x from 15 to y. The vertices are (15,15), (15,44) and (44,44) as
			// x, y.
			argb[i] = y >= 15 && y < 45 && x >= 15 && x <= y ? grey(255) : grey(0);
		}
		BufferedImage src = image(size, BufferedImage.TYPE_INT_RGB, argb);
		// This frame is made active so the op collects its corners for it.
		ImageInternalFrame frame = new NewImageUC(src).getIif();
		OperationManager.getInstance().setActiveFrame(frame);
		new HarrisCornerOp().filter(src, null);
		// The first component collected for the frame holds the corners as x, y pairs.
		double[][] corners = ((PointCloudComponent) OperationManager.getInstance().getEdgesSubList(frame).get(0)).getCollectedData();
		assertEquals(3, corners.length);
		for (int[] vertex : new int[][] { { 15, 15 }, { 15, 44 }, { 44, 44 } }) {
			assertTrue(java.util.Arrays.stream(corners).anyMatch(c -> Math.hypot(c[0] - vertex[0], c[1] - vertex[1]) <= 3),
					java.util.Arrays.deepToString(corners));
		}
	}

	/** An op that writes black as 0 gives opaque black on an opaque image (edge maps show on black). */
	@Test
	void opaqueSourceGivesOpaqueBlack() {
		NonmaximalSuppressionOp op = new NonmaximalSuppressionOp();
		op.setPercentage(slider(50));
		// All pixels 0. In an RGB image they still read back as opaque black.
		BufferedImage result = op.filter(image(3, BufferedImage.TYPE_INT_RGB, new int[9]), null);
		assertEquals(0xFF000000, result.getRGB(1, 1));
	}

	/** Dither clamps: white stays white, and the error pushed from grey into black keeps it black. */
	@Test
	void ditherClampsLevelsAndDiffusedError() {
		int[] argb = new int[25];
		// Indices 0 to 9 are the two white rows, index 12 is a grey 100 centre, and the rest is
		// black.
		java.util.Arrays.fill(argb, 0, 10, grey(255));
		argb[12] = grey(100);
		DitherOp op = new DitherOp(new FilterKernel(3, 3, new Object[] { new float[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 } }));
		NumberComboControlParameter level = new NumberComboControlParameter();
		// 4 is the chosen number itself, not an index into the options.
		level.setValue(4);
		op.setLevel(level);
		int[] result = pixels(op.filter(image(5, BufferedImage.TYPE_INT_RGB, argb), null));
		assertEquals(grey(255), result[7]);
		// Index 13 is the black right neighbour of the grey centre. The error it gets keeps it at
		// 0, not below.
		assertEquals(grey(0), result[13]);
	}

	/** Dither gives 120 the level 63 of its slot, and the error pushed onto a near-white neighbour makes it white. */
	@Test
	void ditherMapsASlotToItsLevel() {
		int[] argb = new int[25];
		java.util.Arrays.fill(argb, grey(250));
		argb[6] = grey(120);
		DitherOp op = new DitherOp(new FilterKernel(3, 3, new Object[] { new float[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 } }));
		NumberComboControlParameter level = new NumberComboControlParameter();
		level.setValue(4);
		op.setLevel(level);
		int[] result = op.filterProcess(argb, 5, 5);
		// Index 6 is (1,1). Index 7, its right neighbour at 250, turns 255 with the error pushed
		// onto it.
		assertEquals(grey(63), result[6]);
		assertEquals(grey(255), result[7]);
	}

	/** Swirl turns each pixel about the centre, so it keeps its distance from the centre. */
	@Test
	void swirlKeepsTheDistanceFromTheCentre() {
		int size = 41;
		int[] distance = new int[size * size];
		for (int i = 0; i < distance.length; i++) {
			// Each value is 1 plus the rounded distance from (20,20), so 0 in the result marks
			// only pixels the op left empty.
			distance[i] = 1 + (int) Math.round(Math.hypot(i % size - size / 2, i / size - size / 2));
		}
		SwirlOp op = new SwirlOp();
		op.setStrength(slider(1));
		int[] result = op.filterProcess(distance, size, size);
		for (int i = 0; i < result.length; i++) {
			if (result[i] != 0) {
				// A tolerance of 2 allows for rounding after the turn.
				assertEquals(distance[i], result[i], 2, "pixel " + i);
			}
		}
	}

	/** Smudge discs lie right of their random corner; what passes the right edge does not wrap into the next rows. */
	@Test
	void smudgeDoesNotWrapPastTheRightEdge() {
		// At width 1 every disc reaches past the right edge. Any pixel other than white shows a
		// write that wrapped into another row.
		int[] column = new int[50];
		java.util.Arrays.fill(column, grey(255));
		SmudgeOp op = new SmudgeOp();
		op.setDensity(slider(200));
		op.setSize(slider(5));
		for (int pixel : op.filterProcess(column.clone(), 1, column.length)) {
			assertEquals(grey(255), pixel);
		}
	}

	private static ColorChooserControlParameter colorChooser(String initialColor) {
		ColorChooserControlParameter parameter = new ColorChooserControlParameter();
		parameter.setInitialColor(initialColor);
		return parameter;
	}

	/** Colour selector paints the far pixels with its background, opaque as written, and black without one. */
	@Test
	void colorSelectorPaintsAnOpaqueBackground() {
		ColorSelectorOp op = new ColorSelectorOp();
		op.setDistance(slider(100));
		op.setColor(colorChooser("#ff0000"));
		op.setBackground(colorChooser("#000080"));
		BufferedImage src = image(2, BufferedImage.TYPE_INT_ARGB, 0xFFFF0000, 0xFFFFFFFF);
		// Red is within distance 100 of the chosen red and stays. White is far and takes the
		// background, with alpha 0xFF.
		assertArrayEquals(new int[] { 0xFFFF0000, 0xFF000080 }, pixels(op.filter(src, null)));
		// With no background colour the far pixel becomes opaque black.
		op.setBackground(colorChooser(null));
		assertArrayEquals(new int[] { 0xFFFF0000, 0xFF000000 }, pixels(op.filter(src, null)));
	}

	/** The overlay applies the file whose path was typed into the field (Browse writes its path there too). */
	@Test
	void overlayAppliesTheTypedPath(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("overlay.png");
		ImageIO.write(image(1, BufferedImage.TYPE_INT_RGB, 0xFF204060), "png", file.toFile());
		FileBrowseControlParameter imagefile = new FileBrowseControlParameter();
		imagefile.setPath(file.toString());
		ImageOverlayOp op = new ImageOverlayOp();
		op.setImagefile(imagefile);
		op.setOpacity(slider(1));
		// At opacity 1 the channels add. 0x10 + 0x20, 0x00 + 0x40 and 0x10 + 0x60 give 0xFF304070.
		assertArrayEquals(new int[] { 0xFF304070 }, pixels(op.filter(image(1, BufferedImage.TYPE_INT_RGB, 0xFF100010), null)));
	}

	/** A frame file that cannot be read (gone, or no image) leaves the image as it is, not the earlier frame. */
	@Test
	void frameFileThatCannotBeReadLeavesTheImage(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("frame.png");
		ImageIO.write(image(1, BufferedImage.TYPE_INT_RGB, 0xFF204060), "png", file.toFile());
		FrameOp op = new FrameOp();
		op.setImagePath(file.toString());
		// A readable 1x1 frame replaces the pixel.
		assertArrayEquals(new int[] { 0xFF204060 }, op.filterProcess(new int[] { 0xFF100010 }, 1, 1));
		Files.delete(file);
		// With the file gone, the input comes back unchanged, not the frame read before.
		assertArrayEquals(new int[] { grey(1), grey(2) }, op.filterProcess(new int[] { grey(1), grey(2) }, 2, 1));
		Files.writeString(file, "no image");
		// A file holding text instead of an image gives the same unchanged result.
		assertArrayEquals(new int[] { grey(1), grey(2) }, op.filterProcess(new int[] { grey(1), grey(2) }, 2, 1));
	}
}
