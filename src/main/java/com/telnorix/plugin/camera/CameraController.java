package com.telnorix.plugin.camera;

import com.telnorix.plugin.Plugin;

import java.util.Map;

/**
 * Interface for conforming camera capture drivers.
 */
public interface CameraController extends Plugin {
    /**
     * Maps names to the device IDs accepted by createCamera.
     */
    public Map<String, Integer> getCameraList();
    /**
     * The deviceID should come from the values of getCameraList.
     */
    public Camera createCamera(int deviceID);
}
