package com.telnorix.services.filters;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for a named structuring element (morphology mask). A nonzero value marks an active
 * position.
 */
@XmlRootElement(name = "structuringelement")
@XmlType(propOrder = {"name", "width", "height", "values"})
@XmlAccessorType(value = XmlAccessType.FIELD)
public class StructuringElementBean extends MatrixBean {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        // Returns the name as is, null when the XML has none; KernelBean falls back to the size
        // instead.
        return name;
    }
}
