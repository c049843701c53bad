/*
 * Binds the root element of a structuring element XML file through JAXB field access, so the name
 * attribute and every structuringelement child map straight onto the two fields.
 */
package com.telnorix.services.filters;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a structuring element XML file: an optional name attribute and a flat list of
 * structuringelement elements.
 */
@XmlRootElement(name = "structuringelementset")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class StructuringElementSetBean {

    @XmlAttribute(name = "name")
    private String name;

    /**
     * Unwrapped, so each entry is its own structuringelement child; starts empty so a new set is
     * never null.
     */
    @XmlElement(name = "structuringelement")
    private List<StructuringElementBean> structuringelements = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<StructuringElementBean> getStructuringelements() {
        return structuringelements;
    }

    public void setStructuringelements(List<StructuringElementBean> structuringelements) {
        this.structuringelements = structuringelements;
    }
}
