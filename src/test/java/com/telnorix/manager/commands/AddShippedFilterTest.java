/*
 * Tests that run image commands through the OperationManager singleton on frames made by
 * NewImageUC, then check the resulting pixels, filter list or feature list. Filters come from
 * shippedFilter, which imports a shipped XML set from the "filters" directory into the
 * FiltersProvider singleton and looks one up by group and label. Tests work on copy() results
 * rather than on the instance held by the provider. Where a test polls getLastImage until it stops
 * returning the source image, it waits at most ten seconds for the filtered result. Saved command
 * lists are round-tripped through Java serialization by saved before CombinedUC replays them.
 */
package com.telnorix.manager.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.telnorix.FxTestSupport;
import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.utils.Constants;
import com.telnorix.imaging.utils.ImageOperations;
import com.telnorix.manager.FilterProcess;
import com.telnorix.manager.OperationManager;
import com.telnorix.services.FilterGroup;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.PointCloudComponent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A shipped filter, copied as the palette copies it and added with AddFilterUC.
 */
public class AddShippedFilterTest {

	/**
	 * Imports a set only when no group of that name is registered yet, so later calls for the same
	 * group reuse the loaded filters. For example, the first ("intensity.xml", "Intensity
	 * transforms", "Invert") call reads filters/intensity.xml, and the second finds the group
	 * already there. A match needs both the group name and the label, and no match fails the test
	 * with an AssertionError.
	 */
	public static Filter shippedFilter(String file, String group, String label) {
		FiltersProvider provider = FiltersProvider.getInstance();
		if (provider.getFilterGroups().stream().noneMatch(g -> g.getName().equals(group))) {
			provider.importFilterSet(new File("filters", file));
		}
		for (FilterGroup g : provider.getFilterGroups())
			for (Filter f : g.getFilters())
				if (g.getName().equals(group) && f.getLabel().equals(label))
					return f;
		throw new AssertionError(label + " not shipped in " + group);
	}

	@Test
	void shippedInvertAddedToAFrameInvertsItsPixels() throws Exception {
		BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		// Expected inverses are 0xf5ebe1, 0x9b6937 and 0x00ff7f.
		int[] rgb = { 0x0a141e, 0x6496c8, 0xff0080 };
		image.setRGB(0, 0, 3, 1, rgb, 0, 3);
		ImageInternalFrame frame = new NewImageUC(image).getIif();

		Filter copy = shippedFilter("intensity.xml", "Intensity transforms", "Invert").copy();
		OperationManager.getInstance().executeCommand(frame, new AddFilterUC(frame, copy));

		// The loop ends once getLastImage returns a new image object or ten seconds pass; on
		// timeout the assertion below compares the unfiltered pixels and fails.
		long end = System.currentTimeMillis() + 10000;
		while (OperationManager.getInstance().getLastImage(frame) == image && System.currentTimeMillis() < end)
			Thread.sleep(20);
		BufferedImage result = OperationManager.getInstance().getLastImage(frame);
		int[] expected = new int[3];
		for (int i = 0; i < 3; i++)
			expected[i] = ~rgb[i] & 0xffffff;
		assertArrayEquals(expected, mask(result.getRGB(0, 0, 3, 1, null, 0, 3)));
	}

	/** A filter deleted from the middle of the chain goes back to its place on undo. */
	@Test
	void undoneDeleteKeepsTheChainOrder() {
		ImageInternalFrame frame = new NewImageUC(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)).getIif();
		Filter invert = shippedFilter("intensity.xml", "Intensity transforms", "Invert");
		// Three separate copies, so the assertion can tell the middle one from the others by
		// position.
		List<Filter> chain = List.of(invert.copy(), invert.copy(), invert.copy());
		chain.forEach(f -> OperationManager.getInstance().addFilter(frame, f));
		// Only the middle filter, chain.get(1), is deleted; undo must put it back at index 1, not
		// at the end of the list.
		OperationManager.getInstance().executeCommand(frame, new DeleteFilterUC(frame, chain.get(1)));
		OperationManager.getInstance().undo(frame);
		assertEquals(chain, OperationManager.getInstance().getFiltersSubList(frame));
	}

	/** Resize scales an image of custom type, as image files often give, keeping its colours. */
	@Test
	void resizeScalesAnImageOfCustomType() {
		// An 8-bit sRGB component model with no alpha gives TYPE_CUSTOM, which is asserted below
		// before the resize runs.
		ComponentColorModel rgb = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		BufferedImage image = new BufferedImage(rgb, rgb.createCompatibleWritableRaster(4, 2), false, null);
		image.setRGB(0, 0, 4, 2, new int[] { 0xff0080, 0xff0080, 0xff0080, 0xff0080, 0xff0080, 0xff0080, 0xff0080, 0xff0080 }, 0, 4);
		assertEquals(BufferedImage.TYPE_CUSTOM, image.getType());
		ImageInternalFrame frame = new NewImageUC(image).getIif();
		OperationManager.getInstance().executeCommand(frame, new ResizeImageUC(frame, 8, 6));
		// The resized image is read from getFirstImage, where the resize puts it.
		BufferedImage resized = OperationManager.getInstance().getFirstImage(frame);
		assertEquals(8, resized.getWidth());
		assertEquals(6, resized.getHeight());
		// (7, 5) is the bottom-right pixel of the 8x6 result; the whole source is one colour, so
		// that colour must reach the far corner.
		assertEquals(0xff0080, resized.getRGB(7, 5) & 0xffffff);
	}

	/**
	 * Masks the array in place and returns the same array. For example, 0xff0a141e becomes
	 * 0x0a141e.
	 */
	static int[] mask(int[] pixels) {
		for (int i = 0; i < pixels.length; i++)
			pixels[i] &= 0xffffff;
		return pixels;
	}

	/** A re-filter queued over a live view of the filter list survives a change of that list. */
	@Test
	void queuedFilterProcessRunsTheFiltersItWasGiven() {
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Filter invert = shippedFilter("intensity.xml", "Intensity transforms", "Invert").copy();
		List<Filter> chain = new ArrayList<>(List.of(invert));
		// A subList view of a one-filter list is passed in, and then the backing list changes
		// before run.
		FilterProcess process = new FilterProcess(chain.subList(0, 1), image);
		// This structural change to the backing list invalidates the view for any later access.
		chain.add(invert.copy());
		process.run();
		// A black pixel inverted once is 0xffffff; a run over both filters would invert it twice
		// and give 0.
		assertArrayEquals(new int[] { 0xffffff }, mask(process.getFilteredImage().getRGB(0, 0, 1, 1, null, 0, 1)));
	}

	/** After a Stop the frame keeps fewer images than filters; a filter dropped next still applies. */
	@Test
	void filterDroppedAfterAStopApplies() throws Exception {
		// Pixel (0, 0) stays black and pixel (1, 0) is white.
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 0, 0xffffff);
		ImageInternalFrame frame = new NewImageUC(image).getIif();
		OperationManager manager = OperationManager.getInstance();
		// The Stop runs on its own thread, so the interrupt flag it sets never reaches the test
		// thread; join waits for it to finish.
		Thread stopped = new Thread(() -> {
			manager.addFilter(frame, shippedFilter("intensity.xml", "Intensity transforms", "Invert").copy());
			Thread.currentThread().interrupt(); // Stop, before the filter's result is kept
			manager.filter(frame, 0, true, true);
		});
		stopped.start();
		stopped.join();

		manager.executeCommand(frame, new AddFilterUC(frame, shippedFilter("thresholds.xml", "Thresholds", "Threshold").copy()));
		long end = System.currentTimeMillis() + 10000;
		while (manager.getLastImage(frame) == image && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// [white, black] is the input inverted, so it holds only if the Invert kept from the
		// stopped run is applied before Threshold.
		assertArrayEquals(new int[] { 0xffffff, 0 }, mask(manager.getLastImage(frame).getRGB(0, 0, 2, 1, null, 0, 2)));
	}

	/** Saves and reads back a command list as "merge commands" and "run command list" do. */
	@SuppressWarnings("unchecked")
	private static List<UndoableCommand> saved(List<UndoableCommand> commands) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new ArrayList<>(commands));
		}
		return (List<UndoableCommand>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/**
	 * Black 60x40 image with count white 12x12 squares at (14 + 20i, 12 + 4i); with count 2 they
	 * sit at (14, 12) and (34, 16).
	 */
	private static BufferedImage squares(int count) {
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		for (int i = 0; i < count; i++)
			g.fillRect(14 + 20 * i, 12 + 4 * i, 12, 12);
		g.dispose();
		return image;
	}

	/** A saved list of Invert then Threshold, run on another image, gives the pixels of both applied by hand. */
	@Test
	void savedFilterListRunsEveryFilterInOrder() throws Exception {
		OperationManager manager = OperationManager.getInstance();
		List<UndoableCommand> list = new ArrayList<>();
		for (String[] f : new String[][] { { "intensity.xml", "Intensity transforms", "Invert" }, { "thresholds.xml", "Thresholds", "Threshold" } })
			list.add(new AddFilterUC(null, shippedFilter(f[0], f[1], f[2]).copy()));
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		// Scales the 60x40 drawing ten times to fill 600x400.
		image.createGraphics().drawImage(squares(2), 0, 0, 600, 400, null);
		List<Filter> byHand = new ArrayList<>();
		for (UndoableCommand uc : list)
			byHand.add(((AddFilterUC) uc).getFilter().copy());
		FilterProcess process = new FilterProcess(byHand, image);
		process.run();
		ImageInternalFrame frame = new NewImageUC(image).getIif();

		manager.executeCommand(frame, new CombinedUC(frame, saved(list)));
		assertArrayEquals(mask(process.getFilteredImage().getRGB(0, 0, 600, 400, null, 0, 600)),
				mask(manager.getLastImage(frame).getRGB(0, 0, 600, 400, null, 0, 600)));
	}

	/** A rotate, a flip and Harris corners, once run, save; replayed on another image they act on that image. */
	@Test
	void savedRotateFlipAndCornersReplayOnAnotherImage() throws Exception {
		// Starts the JavaFX toolkit before any frame or feature is created.
		FxTestSupport.startFx();
		OperationManager manager = OperationManager.getInstance();
		ImageInternalFrame first = new NewImageUC(squares(1)).getIif();
		manager.setActiveFrame(first);
		manager.executeCommand(first, new RotateImageUC(first, Constants.Direction.CLOCKWISE, 90, true, false));
		manager.executeCommand(first, new FlipImageUC(first, Constants.Orientation.HORIZONTAL, true, false));
		manager.executeCommand(first, new AddFilterUC(first, shippedFilter("edges.xml", "Edges and corners", "Harris corners").copy()));
		long end = System.currentTimeMillis() + 10000;
		// Waits up to ten seconds for the Harris corners to produce a feature list.
		while (manager.getEdgesSubList(first) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// The first three history entries are the rotate, the flip and the corner filter just run.
		List<UndoableCommand> list = saved(manager.getCommandHistory(first).subList(0, 3));

		BufferedImage image = squares(2);
		ImageInternalFrame second = new NewImageUC(image).getIif();
		manager.setActiveFrame(second);
		manager.executeCommand(second, new CombinedUC(second, list));

		// A 90-degree turn makes the 60x40 image 40x60, so both images are read as 40 wide and 60
		// high.
		BufferedImage expected = ImageOperations.flipImage(ImageOperations.rotateImage(image, 90), Constants.Orientation.HORIZONTAL);
		assertArrayEquals(expected.getRGB(0, 0, 40, 60, null, 0, 40), manager.getFirstImage(second).getRGB(0, 0, 40, 60, null, 0, 40));
		// The second frame lists exactly one feature, the point cloud from Harris corners.
		assertEquals(1, manager.getEdgesSubList(second).size());
		// Different collected points show that the corners were computed from the two-square
		// image, not carried over from the first frame.
		assertFalse(Arrays.deepEquals(((PointCloudComponent) manager.getEdgesSubList(first).get(0)).getCollectedData(),
				((PointCloudComponent) manager.getEdgesSubList(second).get(0)).getCollectedData()));
	}
}
