/*
 * Change event with an InternalFrame as its source, passed to WChangeListener.onChanged by
 * WAbstractListener.
 */
package com.telnorix.manager.events;

import com.telnorix.plugin.common.InternalFrame;

import java.util.EventObject;

public class WChangeEvent extends EventObject {


    public WChangeEvent(InternalFrame source, Object ... parameters) {
		super(source);
	}
}
