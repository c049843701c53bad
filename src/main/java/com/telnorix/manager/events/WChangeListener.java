/*
 * Receives the WChangeEvent objects that WAbstractListener.fireChangeEvent dispatches.
 */
package com.telnorix.manager.events;

public interface WChangeListener {
	
	public void onChanged(WChangeEvent changeEvent);
}
