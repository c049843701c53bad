/*
 * JAXB-bound description of a filter control shown as a button. The GroupCreator annotation names
 * ActionButtonGroupCreator as the class that builds its UI group from label and commandName.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.ActionButtonGroupCreator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A button whose commandName names a public no-argument method of the filter's operation.
 */
@GroupCreator(creatorClass = ActionButtonGroupCreator.class)
@XmlType(propOrder = {"label", "commandName"})
public class ActionButtonControlParameter extends ControlParameter {

    // Both elements are required, and propOrder puts label before commandName in the XML.
    @XmlElement(required = true)
    String label;

    @XmlElement(required = true)
    String commandName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

}
