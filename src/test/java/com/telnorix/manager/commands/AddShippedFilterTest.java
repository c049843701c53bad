package com.telnorix.manager.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.FilterProcess;
import com.telnorix.manager.OperationManager;
import com.telnorix.services.FilterGroup;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A shipped filter, copied as the palette copies it and added with AddFilterUC.
 */
class AddShippedFilterTest {

	static Filter shippedFilter(String file, String group, String label) {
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
		int[] rgb = { 0x0a141e, 0x6496c8, 0xff0080 };
		image.setRGB(0, 0, 3, 1, rgb, 0, 3);
		ImageInternalFrame frame = new NewImageUC(image).getIif();

		Filter copy = shippedFilter("intensity.xml", "Intensity transforms", "Invert").copy();
		OperationManager.getInstance().executeCommand(frame, new AddFilterUC(frame, copy));

		long end = System.currentTimeMillis() + 10000;
		while (OperationManager.getInstance().getLastImage(frame) == image && System.currentTimeMillis() < end)
			Thread.sleep(20);
		BufferedImage result = OperationManager.getInstance().getLastImage(frame);
		int[] expected = new int[3];
		for (int i = 0; i < 3; i++)
			expected[i] = ~rgb[i] & 0xffffff;
		assertArrayEquals(expected, mask(result.getRGB(0, 0, 3, 1, null, 0, 3)));
	}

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
		FilterProcess process = new FilterProcess(chain.subList(0, 1), image);
		chain.add(invert.copy());
		process.run();
		assertArrayEquals(new int[] { 0xffffff }, mask(process.getFilteredImage().getRGB(0, 0, 1, 1, null, 0, 1)));
	}
}
