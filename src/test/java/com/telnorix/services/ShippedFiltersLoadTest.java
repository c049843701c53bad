/*
 * Loads the shipped filters/ folder through loadFilters with schema validation on, as happens at
 * start. The test then checks for the expected group names, the Scale entry and three named
 * structuring elements. For each entry in the shipped groups, it checks that the entry builds its
 * op, that it serializes, and that each named parameter has a one-argument public setter on the op
 * that accepts that parameter object.
 */
package com.telnorix.services;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.ui.controls.parameters.ControlParameter;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The shipped filters/ folder, read as at start with schema validation on.
 */
class ShippedFiltersLoadTest {

	@Test
	void shippedFolderGivesGroupsStructuringElementsAndWorkingEntries() {
		AppConfig.getInstance().getPreferences().putBoolean("ValidateFiltersToSchema", true);
		FiltersProvider provider = FiltersProvider.getInstance();
		provider.loadFilters();

		// The merge function keeps the later group when a name repeats, for example after this
		// folder has been loaded a second time; toMap without it would throw IllegalStateException
		// on a duplicate key.
		Map<String, FilterGroup> groups = provider.getFilterGroups().stream()
				.collect(Collectors.toMap(FilterGroup::getName, g -> g, (a, b) -> b));
		List<String> shipped = List.of("Smoothing", "Edges and corners", "Thresholds", "Morphology", "Noise reduction",
				"Intensity transforms", "Colour", "Photo effects", "Miscellaneous");
		assertTrue(groups.keySet().containsAll(shipped), groups.keySet().toString());
		assertTrue(groups.get("Miscellaneous").getFilters().stream().anyMatch(f -> f.getLabel().equals("Scale")));
		assertTrue(provider.getStructuringElementsKeysSorted().containsAll(List.of("Square 3x3", "Cross 3x3", "Square 7x7")));
		assertEquals(7, provider.getStructuringElement("Square 7x7").getWidth());

		// Every entry builds its op, and every named parameter reaches a setter taking it.
		for (String group : shipped) {
			for (Filter filter : groups.get(group).getFilters()) {
				if (group.equals("Miscellaneous") && !filter.getLabel().equals("Scale"))
					continue; // other imports land there too
				Object op = filter.getBufferedImageOp();
				assertNotNull(op, filter.getLabel());
				// a command list saved to a .wcm file serializes its filters with their ops
				assertDoesNotThrow(() -> new ObjectOutputStream(OutputStream.nullOutputStream()).writeObject(filter), filter.getLabel());
				if (filter.getControlParameters() == null) {
					continue;
				}
				for (ControlParameter parameter : filter.getControlParameters()) {
					String name = parameter.getName();
					// A parameter with an empty name has no setter to look for, and substring(0,
					// 1) would throw on it.
					if (name.isEmpty()) {
						continue;
					}
					// For example, a parameter named "sigma" gives the setter name "setSigma".
					String setter = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
					// The setter must accept the ControlParameter object itself rather than its
					// value, so setSigma(SliderControlParameter) passes while setSigma(double)
					// does not; getMethods covers public methods only, inherited ones included.
					boolean found = Arrays.stream(op.getClass().getMethods()).anyMatch((Method m) -> m.getName().equals(setter)
							&& m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(parameter));
					assertTrue(found, filter.getLabel() + " :: " + setter);
				}
			}
		}
	}
}
