package com.telnorix.services;

import com.telnorix.imaging.filters.Filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named group of filters, shown as one section of the filter palette. The list is live and
 * copy-on-write, because the FX thread iterates it while imports add filters.
 */
public class FilterGroup {

	private final String name;

	private final int order;

	/**
	 * Final, so every caller shares one list; an iteration sees a snapshot and is unaffected by
	 * filters added meanwhile.
	 */
	private final List<Filter> filters = new CopyOnWriteArrayList<>();

	public FilterGroup(String name, int order) {
		this.name = name;
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Returns the live list; callers add to it directly.
	 */
	public List<Filter> getFilters() {
		// Not a copy: an add through any caller shows in the palette's list.
		return filters;
	}

}
