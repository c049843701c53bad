package com.telnorix.manager.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are called in the order they were added; adding one twice makes it fire twice.
 */
public class WAbstractListener <L extends WChangeListener>{
//	List of listeners
	private List<L> listeners = new ArrayList<>();
//	Notify switch
	private boolean notifyListeners = true;
	
//	Add change listener
	public void addChangeListener(L listener) {
		listeners.add(listener);
	}

//	Remove change listener
	public void removeChangeListener(L listener) {
		listeners.remove(listener);
	}

//	Dispatch change event to all listeners
	public void fireChangeEvent(WChangeEvent event) {
		// While disabled, events are dropped rather than queued, so nothing is delivered on
		// re-enable.
		if (notifyListeners) {
			for (L listener : listeners) {
				listener.onChanged(event);
			}
		}
	}

//	Enable/disable fire change
	public void enableFireChangeEvent(boolean enable) {
		notifyListeners = enable;
	}
}
