/*
 * Callbacks for active image frame events, plus noImageFrameOpened, which takes no event argument.
 */
package com.telnorix.manager.events;

public interface ActiveFrameChangeListener {

    public void activeFrameChanged(ActiveFrameChangeEvent activeFrameChangeEvent);

    public void activeFrameModified(ActiveFrameChangeEvent activeFrameChangeEvent);

    public void activeFrameClosed(ActiveFrameChangeEvent activeFrameChangeEvent);

    public void noImageFrameOpened();
}
