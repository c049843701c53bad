/*
 * Declares what a camera capture class must offer: opening and closing the device and its stream,
 * play, pause and stop, snapshots, attribute get and set, a features list and an integer id.
 */
package com.telnorix.plugin.camera;

/**
 * Interface for conforming camera capture classes.
 */
public interface Camera {
    public void openCamera() throws Exception;
    public void closeCamera();
    public void openStream();
    public void closeStream();
    public void play();
    public void pause();
    public void stop();
    public void snapshot();
    public void prepareForStreaming(int width, int height);
    public Object getAttribute(String attributeName, Object attributeKey);
    public void setAttribute(String attributeName, Object attributeValue);
    public Object getFeaturesList();
    public int getId();
}
