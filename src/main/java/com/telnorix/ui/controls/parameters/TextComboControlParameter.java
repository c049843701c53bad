/*
 * Holds a chosen string and the strings offered for it, both required in the XML, with each
 * offered string written as its own "option" element; the GroupCreator annotation names
 * TextComboGroupCreator as its creator class.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.TextComboGroupCreator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * A choice among strings.
 */
@GroupCreator(creatorClass = TextComboGroupCreator.class)
public class TextComboControlParameter extends ControlParameter {

    @XmlElement(required = true)
    String value;

    /**
     * Starts as an empty list, so getOptions returns a list before any options are read or set.
     * setOptions stores the given list itself, and getOptions hands out this same list.
     */
    @XmlElement(name = "option", required = true)
    List<String> options = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

}
