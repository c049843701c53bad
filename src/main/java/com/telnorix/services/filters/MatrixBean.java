package com.telnorix.services.filters;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The shared JAXB properties of the kernel and structuring element bindings: a name and width x
 * height values, a space separated list in row-major order. Not a type of its own in the XML: the
 * properties are bound as elements of each subclass, which orders them in its propOrder. Whether
 * the name is required is left to the schemas.
 */
@XmlTransient
@XmlAccessorType(value = XmlAccessType.FIELD)
public abstract class MatrixBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Protected so the subclasses' toString can read it; may be null.
     */
    @XmlElement(required = false)
    protected String name;
    @XmlElement(required = true)
    private int width;
    @XmlElement(required = true)
    private int height;
    // Bound to double[] because HighBoostOp writes a Double into the kernel array.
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

    /**
     * Returns the array itself, so changes to it change the bean.
     */
    public double[] getValues() {
        return values;
    }

    /**
     * The length is expected to be width * height; a 3x3 element holds 9 values, value (x, y) at
     * index y * width + x.
     */
    public void setValues(double[] values) {
        this.values = values;
    }
}
