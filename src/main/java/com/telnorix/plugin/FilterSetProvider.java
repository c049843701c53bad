/*
 * Supplies a filter sheet as an input stream for callers to read.
 */
package com.telnorix.plugin;

import java.io.InputStream;

public interface FilterSetProvider {
    InputStream getFilterSheet();
}
