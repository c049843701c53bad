package com.telnorix.ui.components.fx.doubleslider;

import javafx.beans.property.DoubleProperty;

import org.controlsfx.control.RangeSlider;

/**
 * Slider with two thumbs: value1 is the low thumb and value2 the high thumb, with
 * min <= value1 <= value2 <= max. The track, thumbs and ticks are those of the RangeSlider it
 * extends.
 */
public class DoubleSlider extends RangeSlider {

	public DoubleSlider() {
		super();
	}

	public final DoubleProperty value1Property() {
		return lowValueProperty();
	}

	public final DoubleProperty value2Property() {
		return highValueProperty();
	}

	/**
	 * The low thumb may not pass the high one, so the high thumb is moved up first when needed.
	 */
	public final void setValue1(double value) {
		// For example, with low 2 and high 5, setValue1(8) raises high to 8 first and then low to
		// 8, so the thumbs meet.
		if (value > getHighValue()) {
			setHighValue(value);
		}
		setLowValue(value);
	}

	/**
	 * The high thumb may not pass the low one, so the low thumb is moved down first when needed.
	 */
	public final void setValue2(double value) {
		// For example, with low 2 and high 5, setValue2(1) lowers low to 1 first and then high to
		// 1.
		if (value < getLowValue()) {
			setLowValue(value);
		}
		setHighValue(value);
	}
}
