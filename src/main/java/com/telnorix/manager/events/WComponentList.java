package com.telnorix.manager.events;

import com.telnorix.plugin.common.InternalFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a separate component list per frame and fires a change event naming the frame after each
 * change.
 */
public class WComponentList<T,L extends WChangeListener> {
//	List of list per InternalFrame
	private ConcurrentHashMap<InternalFrame, List<T>> list = new ConcurrentHashMap<>();
	private WAbstractListener<L> listener = new WAbstractListener<L>();

//	Add component per InternalFrame
	public void addComponent(InternalFrame iif, T component) {
		// Check then put is not atomic, so two threads adding for a new frame can each create a
		// list and one is lost.
		if(!list.containsKey(iif)) {
			List<T> subList = new ArrayList<>();
			subList.add(component);
			list.put(iif, subList);
		} else {
			// The per-frame ArrayList is not synchronized even though the map is concurrent.
			list.get(iif).add(component);
		}
		listener.fireChangeEvent(new WChangeEvent(iif));
	}

	public void addAllComponents(InternalFrame iif, List<T> components) {
		if(!list.containsKey(iif)) {
			List<T> subList = new ArrayList<>();
                        subList.addAll(components);
			list.put(iif, subList);
		} else {
			list.get(iif).addAll(components);
		}
		listener.fireChangeEvent(new WChangeEvent(iif));
	}

//	Remove component per InternalFrame
	public void removeComponent(InternalFrame iif, T component) {
		// Throws NullPointerException if the frame was never registered; an event fires only when
		// something was actually removed.
		if(list.get(iif).remove(component)) {
			listener.fireChangeEvent(new WChangeEvent(iif));
		}
	}

//	Get list from InternalFrame
	public List<T> get(InternalFrame iif) {
		// Returns the live list, or null for an unknown frame.
		return list.get(iif);
	}

//	Check list if contains InternalFrame
	public boolean containsFrame(InternalFrame iif) {
		return list.containsKey(iif);
	}

//	Remove InternalFrame from list
	public void removeFrame(InternalFrame iif) {
		if (list.containsKey(iif)) {
			// Cleared before the event so listeners already see an empty list, and removed
			// afterwards.
			list.get(iif).clear();
			listener.fireChangeEvent(new WChangeEvent(iif));
			list.remove(iif);
		}
	}

//	Clear the lists of all frames if the given frame is registered
	public void clear(InternalFrame iif) {
		if (list.containsKey(iif)) {
			// Empties the lists of every frame, not only this one.
			list.clear();
			listener.fireChangeEvent(new WChangeEvent(iif));
		}
	}

//	Add change listener
	public void addListener(L listener) {
		this.listener.addChangeListener(listener);
	}

//	Remove change listener
	public void removeListener(L listener) {
		this.listener.removeChangeListener(listener);
	}

//	Enable/disable fire change 
	public void enableFireChangeEvent(boolean enable) {
		listener.enableFireChangeEvent(enable);
	}
}
