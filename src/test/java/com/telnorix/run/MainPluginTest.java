/*
 * Tests that Main loads plugin jars whose manifest names an implementation class in Plugin-Impl
 * and a display name in Plugin-Name. A camera controller plugin is initialised once, registered
 * with CameraProvider and stored in the PluginList preference. A filter-set plugin adds its group
 * to FiltersProvider. The jars hold only a manifest, and the nested classes here provide the
 * implementations from the test class path. The first test snapshots the stored PluginList bytes
 * and, in finally, restores them and removes the plugin from the in-memory lists.
 */
package com.telnorix.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.plugin.FilterSetProvider;
import com.telnorix.plugin.WPlugin;
import com.telnorix.plugin.camera.Camera;
import com.telnorix.plugin.camera.CameraController;
import com.telnorix.services.AppConfig;
import com.telnorix.services.CameraProvider;
import com.telnorix.services.FiltersProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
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
        /**
         * Static, so the test can read how many times the loaded controller was initialised.
         */
        static int started;

        public boolean isRestartRequired() { return false; }
        public void init() { started++; }
        public void run() { }
        public Map<String, Integer> getCameraList() { return new HashMap<>(); }
        public Camera createCamera(int deviceID) { return null; }
    }

    /** Named by the filter-set test jar's Plugin-Impl entry. */
    public static class JarFilterSet implements FilterSetProvider {
        public InputStream getFilterSheet() {
            // One group "Jar set" with one filter labelled HSV, which is what the test looks for.
            return new ByteArrayInputStream(("<filterset name=\"Jar set\"><filter><label>HSV</label><letter>H</letter>"
                    + "<description>shift</description><color>#d81b60</color>"
                    + "<operationClass>com.telnorix.imaging.filters.HSVOp</operationClass></filter></filterset>").getBytes());
        }
    }

    /** A jar holding only a manifest; the class it names comes from the test class path. */
    private static Path pluginJar(Path dir, Class<?> impl, String name) throws Exception {
        Path jar = dir.resolve(name + ".jar");
        Manifest manifest = new Manifest();
        // Without Manifest-Version the manifest writes no main attributes, so Plugin-Impl and
        // Plugin-Name would be lost.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Plugin-Impl", impl.getName());
        manifest.getMainAttributes().putValue("Plugin-Name", name);
        // Closing at once leaves the jar with only its manifest.
        new JarOutputStream(Files.newOutputStream(jar), manifest).close();
        return jar;
    }

    @Test
    @SuppressWarnings("unchecked")
    void pluginJarIsLoadedRegisteredAndFoundInPreferences(@TempDir Path dir) throws Exception {
        Path jar = pluginJar(dir, JarCameraController.class, "Jar camera");

        Preferences prefs = Preferences.userNodeForPackage(AppConfig.class);
        // The live list is kept so the jar's entry can be removed in finally.
        List<WPlugin> plugins = AppConfig.getInstance().getPluginList();
        // Null when nothing is stored; finally then removes the key instead of writing it back.
        byte[] saved = prefs.getByteArray("PluginList", null);
        try {
            Main.addPlugin(jar.toString());
            Main.addPlugin(jar.toString()); // the same path is not added twice

            // Two addPlugin calls with the same path give one init.
            assertEquals(1, JarCameraController.started);
            assertTrue(CameraProvider.getInstance().getCameraList().stream().anyMatch(c -> c instanceof JarCameraController));
            // Filtering by this jar's path and finding one entry shows that the second call stored
            // no duplicate.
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

    @Test
    void filterSetPluginJarAddsItsGroupToThePalette(@TempDir Path dir) throws Exception {
        // loadPlugin is private, so it is reached by reflection and invoked as a static method.
        Method loadPlugin = Main.class.getDeclaredMethod("loadPlugin", String.class);
        loadPlugin.setAccessible(true);
        loadPlugin.invoke(null, pluginJar(dir, JarFilterSet.class, "Jar filters").toString());

        assertTrue(FiltersProvider.getInstance().getFilterGroups().stream()
                .anyMatch(g -> g.getName().equals("Jar set") && g.getFilters().get(0).getLabel().equals("HSV")));
    }
}
