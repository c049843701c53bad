/*
 * Abstract JAXB-bound numeric parameter holding a value and its bounds, written in the order
 * value, min, max.
 */
package com.telnorix.ui.controls.parameters;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A numeric value with its range. The bounds default to 0 when the XML omits them.
 */
@XmlType(propOrder = {"value", "min", "max"})
public abstract class DoubleControlParameter extends ControlParameter {

    // type = Double.class maps the primitive field to a double element; only value is required,
    // unlike the bounds.
    @XmlElement(required = true, type = Double.class)
    protected double value;

    @XmlElement(required = false, type = Double.class)
    protected double min;

    @XmlElement(required = false, type = Double.class)
    protected double max;

    public double getValue() {
        return value;
    }

    // Stores the value as given, without clamping it to min and max.
    public void setValue(double value) {
        this.value = value;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

}
