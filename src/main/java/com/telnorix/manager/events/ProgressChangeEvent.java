package com.telnorix.manager.events;

import com.telnorix.plugin.common.InternalFrame;

import java.util.EventObject;

/**
 * The source is the frame being filtered; the progress runs from 0 to 1.
 */
public class ProgressChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private double progress;

    /**
     * EventObject throws IllegalArgumentException for a null frame; the progress is stored without
     * a range check.
     */
    public ProgressChangeEvent(InternalFrame source, double progress) {
        super(source);
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }
}
