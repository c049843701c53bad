/*
 * Gives every ActiveFrameChangeListener callback an empty body, so a subclass overrides only the
 * events it handles.
 */
package com.telnorix.manager.events;

public abstract class ActiveFrameAdapter implements ActiveFrameChangeListener {

    @Override
    public void activeFrameChanged(ActiveFrameChangeEvent activeFrameChangeEvent) {
    }

    @Override
    public void activeFrameModified(ActiveFrameChangeEvent activeFrameChangeEvent) {
    }

    @Override
    public void activeFrameClosed(ActiveFrameChangeEvent activeFrameChangeEvent) {
    }

    @Override
    public void noImageFrameOpened() {
    }
}
