package com.telnorix.ui.tools;

import com.telnorix.services.video.AbstractCamera;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Property change listener registered on a camera that forwards every event to a delegate. It
 * keeps no reference to the camera, so it does not keep the camera reachable. The delegate is
 * held strongly: callers pass lambdas that nothing else holds, and a weakly held one would be
 * collected at the next garbage collection and stop the status updates.
 */
public class WeakPropertyChangeListener implements PropertyChangeListener {

    /**
     * Never cleared. Forwarding lasts as long as the camera holds this listener.
     */
    private final PropertyChangeListener delegate;

    /**
     * @param delegate listener that receives the events
     * @param source the camera this listener is added to; it is not stored
     */
    public WeakPropertyChangeListener(PropertyChangeListener delegate, AbstractCamera source) {
        // The source is taken but not kept, so the camera holds the only link between the two.
        this.delegate = delegate;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events are passed on the thread that fired them, with no switch here.
        delegate.propertyChange(evt);
    }
}
