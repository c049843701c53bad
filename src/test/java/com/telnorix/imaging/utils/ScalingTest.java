/*
 * Checks unit conversion and lookup of ScaleUnit constants by name.
 */
package com.telnorix.imaging.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.telnorix.imaging.utils.Scaling.ScaleUnit;

class ScalingTest {

	@Test
	void unitsConvertThroughTheMeterAndAreFoundByConstantName() {
		assertEquals(2000, ScaleUnit.KILOMETER.convert(2, ScaleUnit.METER), 1e-9);
		assertEquals(25.4, ScaleUnit.INCH.convert(1, ScaleUnit.MILIMETER), 1e-9);
		// A lowercase name still finds the uppercase constant.
		assertEquals(ScaleUnit.MILIMETER, ScaleUnit.getEnum("milimeter"));
		// An abbreviation is not a constant name and is refused.
		assertThrows(IllegalArgumentException.class, () -> ScaleUnit.getEnum("mm"));
	}
}
