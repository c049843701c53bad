package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.NumberComboGroupCreator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * A choice among numbers. The value is the chosen number itself, not its index in the options.
 */
@GroupCreator(creatorClass = NumberComboGroupCreator.class)
public class NumberComboControlParameter extends DoubleControlParameter {

    /**
     * One "option" element per number. The chosen value is kept in the inherited value as the
     * number itself, never as an index into this list.
     */
    @XmlElement(name = "option", required = true)
    List<Double> options = new ArrayList<>();

    public List<Double> getOptions() {
        return options;
    }

    /**
     * The list is kept as passed, not copied, so later changes by the caller show here.
     */
    public void setOptions(List<Double> options) {
        this.options = options;
    }

}
