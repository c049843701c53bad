package com.telnorix.services.filters;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one kernel band inside a filterkernels element. The values are a space separated
 * list of width x height numbers in row-major order.
 */
@XmlType(propOrder = {"name", "width", "height", "norm", "values"})
@XmlAccessorType(value = XmlAccessType.FIELD)
public class KernelBean extends MatrixBean {

    private static final long serialVersionUID = 1L;

    // The norm keeps 1 when the element is absent.
    @XmlElement(required = false, type = Double.class)
    private double norm = 1;

    public double getNorm() {
        return norm;
    }

    public void setNorm(double norm) {
        this.norm = norm;
    }

    /**
     * The kernel combo shows this text.
     */
    @Override
    public String toString() {
        // Without a name the size is shown, for example "3x3" for a width and height of 3.
        return name != null ? name : getWidth() + "x" + getHeight();
    }
}
