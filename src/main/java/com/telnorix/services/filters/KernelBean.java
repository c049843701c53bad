package com.telnorix.services.filters;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one kernel band inside a filterkernels element. The values are a space separated
 * list of width x height numbers in row-major order.
 */
@XmlType(propOrder = {"name", "width", "height", "norm", "values"})
@XmlAccessorType(value = XmlAccessType.FIELD)
public class KernelBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(required = false)
    private String name;
    @XmlElement(required = true)
    private int width;
    @XmlElement(required = true)
    private int height;
    // The norm keeps 1 when the element is absent.
    @XmlElement(required = false, type = Double.class)
    private double norm = 1;
    // Bound to double[] because HighBoostOp writes a Double into the array.
    @XmlList
    @XmlElement(required = true)
    private double[] values;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getNorm() {
        return norm;
    }

    public void setNorm(double norm) {
        this.norm = norm;
    }

    public double[] getValues() {
        return values;
    }

    public void setValues(double[] values) {
        this.values = values;
    }

    /**
     * The kernel combo shows this text.
     */
    @Override
    public String toString() {
        return name != null ? name : width + "x" + height;
    }
}
