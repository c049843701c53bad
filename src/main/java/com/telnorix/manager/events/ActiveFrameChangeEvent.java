/*
 * Event carrying the ImageFrame it concerns as its source, for ActiveFrameChangeListener
 * callbacks.
 */
package com.telnorix.manager.events;

import com.telnorix.plugin.common.ImageFrame;

import java.util.EventObject;

public class ActiveFrameChangeEvent extends EventObject {

    public ActiveFrameChangeEvent(ImageFrame source) {
        super(source);
    }
}
