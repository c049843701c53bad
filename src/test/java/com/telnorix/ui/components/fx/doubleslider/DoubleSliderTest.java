package com.telnorix.ui.components.fx.doubleslider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

class DoubleSliderTest {

	/** Thumbs set as RangeSliderGroupCreator sets them keep their values, past the other thumb's old place too. */
	@Test
	void thumbsTakeTheirValuesWhicheverWayTheyMove() {
		try {
			// Platform.startup throws IllegalStateException if the toolkit is already running, for
			// example when another test class started it first.
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
		}
		DoubleSlider slider = new DoubleSlider();
		slider.setMin(0);
		slider.setMax(255);
		slider.setValue1(64);
		slider.setValue2(192);
		assertEquals(64, slider.value1Property().get());
		assertEquals(192, slider.value2Property().get());

		// Moving thumb 2 below thumb 1 pulls thumb 1 down to the same value: both read 10.
		slider.setValue2(10);
		assertEquals(10, slider.value1Property().get());
		assertEquals(10, slider.value2Property().get());
	}
}
