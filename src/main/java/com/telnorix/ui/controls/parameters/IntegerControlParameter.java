package com.telnorix.ui.controls.parameters;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An integer value shown live. The property is transient, so neither JAXB nor serialization sees
 * it; it is created from the value on first use.
 */
@XmlType(propOrder = {"value"})
public abstract class IntegerControlParameter extends ControlParameter {

    @XmlElement(required = true, type = Integer.class)
    protected int value;

    protected transient IntegerProperty property;

    public int getValue() {
        return value;
    }

    /**
     * Operations call this from the filter worker thread, so the property is updated on the FX
     * thread.
     */
    public void setValue(int value) {
        this.value = value;
        // Without a property nothing is bound yet, so only the field changes.
        if (property != null) {
            if (Platform.isFxApplicationThread()) {
                property.set(value);
            } else {
                // The queued set also runs the listener, which writes value back. Until later
                // queued sets run, value can briefly show an earlier argument.
                Platform.runLater(() -> property.set(value));
            }
        }
    }

    public Property<Number> getProperty() {
        if (property == null) {
            // Created on first use from the current value, so earlier setValue calls are not lost.
            property = new SimpleIntegerProperty(value);
            // Edits made through the property flow back into value, which is the field JAXB
            // writes.
            property.addListener((observable, oldValue, newValue) -> value = newValue.intValue());
        }
        return property;
    }

}
