/*
 * Abstract base for parameter descriptions read and written with JAXB. Field access binds the
 * fields directly, and propOrder fixes the order of the seven shared elements in the XML. The
 * getters and setters here only read and write those fields.
 */
package com.telnorix.ui.controls.parameters;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each field declared in this class must also be named in propOrder, or JAXB rejects the class
 * when building its context.
 */
@XmlRootElement
@XmlType( propOrder={"name","guiVisible","adjustable","filterOnChange","additional","numberFormat","step"})
@XmlAccessorType(value = XmlAccessType.FIELD)

public abstract class ControlParameter implements Serializable {
    @XmlElement(required = true)    
    protected String name;
    // Optional elements keep the initializer value when absent: adjustable, filterOnChange and
    // guiVisible default to true, additional to false, numberFormat to "##" and step to 0.
    @XmlElement(required = false, type = Boolean.class)
    protected boolean adjustable=true;
    @XmlElement(required = false, type = Boolean.class)
    protected boolean filterOnChange=true;     
    @XmlElement(required = false, type = Boolean.class)
    protected boolean additional=false;
    @XmlElement(required = false, type = Boolean.class)
    protected boolean guiVisible=true;    
    @XmlElement(required = false)
    protected String numberFormat="##";

    
    @XmlElement(required = false, type = Integer.class)
    protected int step;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
    }

    public boolean isFilterOnChange() {
        return filterOnChange;
    }

    public void setFilterOnChange(boolean filterOnChange) {
        this.filterOnChange = filterOnChange;
    }

    public boolean isAdditional() {
        return additional;
    }

    public void setAdditional(boolean additional) {
        this.additional = additional;
    }

    public boolean isGuiVisible() {
        return guiVisible;
    }

    public void setGuiVisible(boolean guiVisible) {
        this.guiVisible = guiVisible;
    }

    public String getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(String numberFormat) {
        this.numberFormat = numberFormat;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    
}
