/*
 * Tests the running application through RunningApplication.desktop(). The window must show a menu
 * bar, the toolbar on the desktop, a loaded FX control bar, and the start page within 20 seconds.
 * A Style preference change delivered to the toolbar must return without throwing. Every action
 * command MainWindow handles must sit on a menu, and an Open recent submenu must exist. The last
 * test compiles a class at run time with the system Java compiler, so it needs a JDK, packs the
 * class into a plugin jar, and checks that FiltersProvider can resolve it.
 */
package com.telnorix.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.services.AppConfig;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.bars.MenuBar;
import com.telnorix.ui.bars.toolbar.ToolBar;
import com.telnorix.ui.controls.FxControlBarFrame;
import com.telnorix.ui.internalframes.RunningApplication;
import com.telnorix.ui.internalframes.StartupPageIF;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    /** Every command MainWindow.actionPerformed handles. */
    private static final List<String> COMMANDS = Arrays.asList("quit", "settings", "undo", "redo",
            "image_open", "image_close", "image_closeall", "image_save", "image_saveas", "image_merge",
            "image_duplicate", "graphs_histogram", "tools_combine", "apply_commands", "paste_clipboard_image",
            "startpage", "data_viewer", "feature_mergecollinear", "feature_connect", "feature_fitcircle",
            "feature_fitline", "window_tile", "filters_configure", "filter_import", "filterset_import",
            "graphs_gamut", "filter_showcase");

    @Test
    void startShowsWindowWithMenuToolbarControlBarAndStartPage() throws Exception {
        JDesktopPane desktop = RunningApplication.desktop();

        assertTrue(MainWindow.getInstance().isShowing());
        assertTrue(MainWindow.getInstance().getJMenuBar().getMenuCount() > 0);
        assertTrue(Arrays.asList(desktop.getComponents()).contains(ToolBar.getInstance()));
        assertTrue(Arrays.stream(desktop.getAllFrames())
                .anyMatch(f -> f instanceof FxControlBarFrame && ((FxControlBarFrame) f).isFxLoaded() && f.isShowing()));
        // The start page may appear after the window does, so it is polled every 100 ms and the
        // test fails after 20 seconds.
        long deadline = System.currentTimeMillis() + 20_000;
        while (Arrays.stream(desktop.getAllFrames()).noneMatch(f -> f instanceof StartupPageIF && f.isShowing())) {
            assertTrue(System.currentTimeMillis() < deadline, "start page not shown");
            Thread.sleep(100);
        }
    }

    /** A style change re-styles the toolbar without killing the preference event thread. */
    @Test
    void styleChangeKeepsPreferenceListenersAlive() throws Exception {
        RunningApplication.desktop();
        // Called directly on the test thread, so an exception fails this test instead of
        // disappearing on the preference event thread.
        ToolBar.getInstance().preferenceChange(new java.util.prefs.PreferenceChangeEvent(
                AppConfig.getInstance().getPreferences(), "Style", "default"));
    }

    @Test
    void menuHoldsEveryCommandAndTheOpenRecentSubmenu() throws Exception {
        RunningApplication.desktop();
        JMenuBar menuBar = MenuBar.getInstance().getMenuBar();
        Set<String> commands = new HashSet<>();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            // Only each menu's own items are read; JMenu entries are skipped and their items are
            // not visited, so commands must sit directly on a top-level menu.
            for (java.awt.Component item : menuBar.getMenu(i).getMenuComponents()) {
                if (item instanceof JMenuItem && !(item instanceof JMenu)) {
                    commands.add(((JMenuItem) item).getActionCommand());
                }
            }
        }
        // The message is built only on failure and lists the missing commands.
        assertTrue(commands.containsAll(COMMANDS), () -> "missing: " + COMMANDS.stream().filter(c -> !commands.contains(c)).toList());
        // Checked separately because the loop skips submenus.
        assertNotNull(MenuBar.getInstance().menuAlreadyAdded("Open recent"));
    }

    @Test
    void pluginClassLoaderReachesTheFiltersProvider(@TempDir Path dir) throws Exception {
        Path source = Files.createDirectories(dir.resolve("src/probe")).resolve("ProbeOp.java");
        Files.writeString(source, "package probe; public class ProbeOp {}");
        // Zero means compilation succeeded; the null streams make the compiler use the standard
        // ones.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("out").toString(), source.toString()));

        Path jar = dir.resolve("probe.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Plugin-Impl", "probe.ProbeOp");
        manifest.getMainAttributes().putValue("Plugin-Name", "Probe");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            // The entry path matches the package, so the class loads as probe.ProbeOp.
            out.putNextEntry(new JarEntry("probe/ProbeOp.class"));
            out.write(Files.readAllBytes(dir.resolve("out/probe/ProbeOp.class")));
        }

        try {
            Main.addPlugin(jar.toString());

            // ProbeOp exists only in the temporary jar, not on the test class path, so finding it
            // proves the plugin's class loader reaches FiltersProvider.
            assertNotNull(FiltersProvider.getInstance().getPluginClass("probe.ProbeOp"));
        } finally {
            AppConfig.getInstance().getPluginList().removeIf(p -> jar.toString().equals(p.getPath()));
            // Saves the list without the probe plugin.
            AppConfig.getInstance().updatePlugins();
        }
    }
}
