/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.telnorix.services.data;

public class DataExporter {
}
