/*
 * Holds the camera controllers registered at run time in one shared instance. It finds a camera
 * whose name contains a given fragment by asking each controller for its name-to-id map.
 */
package com.telnorix.services;

import com.telnorix.plugin.camera.Camera;
import com.telnorix.plugin.camera.CameraController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CameraProvider {
    
    private Logger logger = Logger.getLogger(this.getClass());
    /**
     * Kept in registration order; getCameraList returns this list object itself.
     */
    private List<CameraController> cameraList = new ArrayList<>();
    
    private static class SingletonHolder {

        public static final CameraProvider SINGLETONINSTANCE = new CameraProvider();

    }

    public static CameraProvider getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    private CameraProvider() {}

    /**
     * Add a camera controller to this provider
     * @param camera the camera controller to add
     */
    public void addCamera(CameraController camera) {
        cameraList.add(camera);
    }

    public List<CameraController> getCameraList() {
        return cameraList;
    }
    
    /**
     * Every controller is searched, since break ends only the inner loop, so a later controller's
     * match replaces an earlier one. The match is case-sensitive, and null is returned when no
     * name matches.
     */
    public Camera getCameraByNameFragment(String nameFragment) {
        Camera camera = null;
        if(!cameraList.isEmpty()){
        for(CameraController cc: cameraList){
            Map<String, Integer> camList = cc.getCameraList();
            if(camList == null || camList.isEmpty()) continue;
            Set<String> keys = camList.keySet();
            for(String key : keys){
                if(key.contains(nameFragment)){
                    int id = camList.get(key);
                    camera = cc.createCamera(id);
                    break;
                }
            }
        }
        }
        return camera;
    }
    

    
}
