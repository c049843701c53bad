/*
 * Single-method listener that receives a ListChangeEvent when notified.
 */
package com.telnorix.manager.events;

public interface ListChangeListener {
	
	public void listChanged(ListChangeEvent listChangeEvent);
}
