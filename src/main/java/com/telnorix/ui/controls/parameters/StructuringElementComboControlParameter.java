/*
 * Stores the name of the chosen structuring element as a required XML element; the GroupCreator
 * annotation names StructuringElementComboGroupCreator as this parameter's creator class.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.StructuringElementComboGroupCreator;

import javax.xml.bind.annotation.XmlElement;

/**
 * Selects a structuring element by its name.
 */
@GroupCreator(creatorClass = StructuringElementComboGroupCreator.class)
public class StructuringElementComboControlParameter extends ControlParameter {

    @XmlElement(required = true)
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
