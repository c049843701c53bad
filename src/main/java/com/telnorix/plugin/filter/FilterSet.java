/*
 * Plugin that supplies a filter sheet as an input stream.
 */
package com.telnorix.plugin.filter;

import com.telnorix.plugin.Plugin;

import java.io.InputStream;

public interface FilterSet extends Plugin {
    InputStream getFilterSheet();
}
