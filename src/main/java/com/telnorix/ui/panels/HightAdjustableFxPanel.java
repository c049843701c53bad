/*
 * Stores a panel's preferred height and a bindable available height; setNewHeightAvailable saves
 * the new height, then calls heightAvailableChanged so the subclass recomputes.
 */
package com.telnorix.ui.panels;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.Parent;

public abstract class HightAdjustableFxPanel extends Parent {
	
	protected int preferredHeight;
	protected IntegerProperty heightAvailableProperty = new SimpleIntegerProperty();
	
	protected abstract void heightAvailableChanged();
	public void setNewHeightAvailable(int newHeight) {
		preferredHeight = newHeight;
		heightAvailableChanged();
	}
}
