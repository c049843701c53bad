/*
 * Abstract JAXB-bound range parameter: minValue and maxValue are the outer bounds, lowValue and
 * highValue the chosen range. All four are required in the XML, in that order.
 */
package com.telnorix.ui.controls.parameters;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A low and high value chosen inside the bounds minValue and maxValue.
 */
@XmlType(propOrder = {"minValue", "maxValue", "lowValue", "highValue"})
public abstract class DoubleRangeControlParameter extends ControlParameter {

    // type = Double.class makes JAXB read and write the primitive as a double element.
    @XmlElement(required = true, type = Double.class)
    protected double minValue;

    @XmlElement(required = true, type = Double.class)
    protected double maxValue;

    @XmlElement(required = true, type = Double.class)
    protected double lowValue;

    @XmlElement(required = true, type = Double.class)
    protected double highValue;

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getLowValue() {
        return lowValue;
    }

    // Each setter stores its value as given; none keeps lowValue at or below highValue or inside
    // minValue and maxValue, so any such order is left to the caller.
    public void setLowValue(double lowValue) {
        this.lowValue = lowValue;
    }

    public double getHighValue() {
        return highValue;
    }

    public void setHighValue(double highValue) {
        this.highValue = highValue;
    }

}
