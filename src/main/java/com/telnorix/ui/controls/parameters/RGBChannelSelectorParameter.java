/*
 * Channel selector parameter with red, green and blue flags, all true by default. Each flag has
 * its own getter and setter and nothing ties them together, so all three may be false at once.
 * With field access, the private flags are bound like the inherited fields.
 */
package com.telnorix.ui.controls.parameters;

import com.telnorix.ui.annotations.GroupCreator;
import com.telnorix.ui.panels.filters.RGBChannelSelectorGroupCreator;

@GroupCreator(creatorClass = RGBChannelSelectorGroupCreator.class)
public class RGBChannelSelectorParameter  extends ControlParameter {
    private boolean channelRedEnabled=true;
    private boolean channelGreenEnabled=true;
    private boolean channelBlueEnabled=true;

    public boolean isChannelRedEnabled() {
        return channelRedEnabled;
    }

    public void setChannelRedEnabled(boolean channelRedEnabled) {
        this.channelRedEnabled = channelRedEnabled;
    }

    public boolean isChannelGreenEnabled() {
        return channelGreenEnabled;
    }

    public void setChannelGreenEnabled(boolean channelGreenEnabled) {
        this.channelGreenEnabled = channelGreenEnabled;
    }

    public boolean isChannelBlueEnabled() {
        return channelBlueEnabled;
    }

    public void setChannelBlueEnabled(boolean channelBlueEnabled) {
        this.channelBlueEnabled = channelBlueEnabled;
    }
    
    
}
