/*
 * Single callback with no arguments, signalling the command list changed.
 */
package com.telnorix.manager.events;

public interface CommandListChangeListener {
	
	public void commandListChanged();
}
