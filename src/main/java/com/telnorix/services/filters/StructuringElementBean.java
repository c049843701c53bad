package com.telnorix.services.filters;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for a named structuring element (morphology mask). A nonzero value marks an active
 * position.
 */
@XmlRootElement(name = "structuringelement")
@XmlType(propOrder = {"name", "width", "height", "values"})
@XmlAccessorType(value = XmlAccessType.FIELD)
public class StructuringElementBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    private String name;
    @XmlElement(required = true)
    private int width;
    @XmlElement(required = true)
    private int height;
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

    public double[] getValues() {
        return values;
    }

    public void setValues(double[] values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return name;
    }
}
