/*
 * Names four filter kinds: convolutional, derivative, lookup and custom.
 */
package com.telnorix.services.filters;

public enum FilterType {
    CONVOLUTIONAL, DERIVATIVE, LOOKUP, CUSTOM
}
