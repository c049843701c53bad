package com.telnorix.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.plugin.WPlugin;
import com.telnorix.plugin.camera.Camera;
import com.telnorix.plugin.camera.CameraController;
import com.telnorix.services.AppConfig;
import com.telnorix.services.CameraProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainPluginTest {

    /** Named by the test jar's Plugin-Impl entry. */
    public static class JarCameraController implements CameraController {
        static int started;

        public boolean isRestartRequired() { return false; }
        public void init() { started++; }
        public void run() { }
        public Map<String, Integer> getCameraList() { return new HashMap<>(); }
        public Camera createCamera(int deviceID) { return null; }
    }

    @Test
    @SuppressWarnings("unchecked")
    void pluginJarIsLoadedRegisteredAndFoundInPreferences(@TempDir Path dir) throws Exception {
        Path jar = dir.resolve("camera.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Plugin-Impl", JarCameraController.class.getName());
        manifest.getMainAttributes().putValue("Plugin-Name", "Jar camera");
        new JarOutputStream(Files.newOutputStream(jar), manifest).close();

        Preferences prefs = Preferences.userNodeForPackage(AppConfig.class);
        List<WPlugin> plugins = AppConfig.getInstance().getPluginList();
        byte[] saved = prefs.getByteArray("PluginList", null);
        try {
            Main.addPlugin(jar.toString());
            Main.addPlugin(jar.toString()); // the same path is not added twice

            assertEquals(1, JarCameraController.started);
            assertTrue(CameraProvider.getInstance().getCameraList().stream().anyMatch(c -> c instanceof JarCameraController));
            List<WPlugin> stored = ((List<WPlugin>) AppConfig.getInstance().getObject("PluginList")).stream()
                    .filter(p -> jar.toString().equals(p.getPath())).collect(Collectors.toList());
            assertEquals(1, stored.size());
            assertEquals("Jar camera", stored.get(0).name);
            assertTrue(stored.get(0).isActive());
        } finally {
            plugins.removeIf(p -> jar.toString().equals(p.getPath()));
            CameraProvider.getInstance().getCameraList().removeIf(c -> c instanceof JarCameraController);
            if (saved == null) {
                prefs.remove("PluginList");
            } else {
                prefs.putByteArray("PluginList", saved);
            }
        }
    }
}
