/*
 * Single-method listener that receives a ProgressChangeEvent when notified.
 */
package com.telnorix.manager.events;

public interface ProgressChangeListener {
	
	public void progressChanged(ProgressChangeEvent progressChangeEvent);
}
