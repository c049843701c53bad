package com.telnorix.ui.tools;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

/**
 * One-way binding of a property to an observable value through a weak listener: the observed
 * value does not keep the target alive, the binding lives as long as this binder (its owner).
 */
public class WeakBinder {

	/**
	 * Keeps the observed values and the listeners alive as long as this binder
	 */
	private final List<Object> hardRefs = new ArrayList<>();

	/**
	 * Sets the property to the current value and to every later value of the observable
	 * @param property target
	 * @param observable source
	 */
	public <T> void bind(Property<T> property, ObservableValue<? extends T> observable) {
		// The current value is copied first, since the listener fires only on later changes.
		property.setValue(observable.getValue());
		ChangeListener<T> listener = (obs, oldValue, newValue) -> property.setValue(newValue);
		// The observable keeps only a weak reference to the listener. Without hardRefs the
		// listener could be collected and updates would stop.
		observable.addListener(new WeakChangeListener<>(listener));
		// No entry is ever removed. Each bind keeps its pair until the binder itself is dropped.
		hardRefs.add(observable);
		hardRefs.add(listener);
	}
}
