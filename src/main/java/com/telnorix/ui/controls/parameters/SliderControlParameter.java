/*
 * Slider parameter adding a step size, increment, which defaults to 1, and snapToTicks, true by
 * default. Both elements are optional, so an XML entry without them keeps these defaults.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.SliderGroupCreator;

import javax.xml.bind.annotation.XmlElement;

@GroupCreator(creatorClass = SliderGroupCreator.class)
public class SliderControlParameter  extends DoubleControlParameter{
    @XmlElement(required = false, type = Double.class)
    double increment=1;
    
    @XmlElement(required = false, type = Boolean.class)
    boolean snapToTicks=true;

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public boolean isSnapToTicks() {
        return snapToTicks;
    }

    public void setSnapToTicks(boolean snapToTicks) {
        this.snapToTicks = snapToTicks;
    }
    
}
