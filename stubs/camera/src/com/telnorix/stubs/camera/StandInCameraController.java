/*
 * STAND-IN for a camera device. This plug-in drives no hardware: it offers one generated camera
 * so that the program's video code (device list, preview, snapshot, camera filters) can run on a
 * machine without a camera. It is built into plugin/standin-camera.jar and is not part of the
 * program.
 */
package com.telnorix.stubs.camera;

import com.telnorix.plugin.camera.Camera;
import com.telnorix.plugin.camera.CameraController;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Stand-in camera controller, named by the jar manifest's Plugin-Impl entry.
 */
public class StandInCameraController implements CameraController {

    public static final String CAMERA_NAME = "Stand-in camera";

    private Logger logger = Logger.getLogger(getClass());

    public StandInCameraController() {
    }

    @Override
    public boolean isRestartRequired() {
        return false;
    }

    /**
     * Runs on the main thread before the main window exists, so it only logs.
     */
    @Override
    public void init() {
        logger.debug("Stand-in camera controller initialised");
    }

    @Override
    public void run() {
    }

    /**
     * Returns a new mutable map on every call: the device list removes the entries it has read.
     */
    @Override
    public Map<String, Integer> getCameraList() {
        Map<String, Integer> cameras = new HashMap<>();
        cameras.put(CAMERA_NAME, 0);
        return cameras;
    }

    /**
     * Cheap and never throws: the device list calls it for every id while the control bar loads.
     */
    @Override
    public Camera createCamera(int deviceID) {
        return new StandInCamera(deviceID);
    }
}
