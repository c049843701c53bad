/*
 * Tests how AppConfig and RuntimeStatistics read stored preferences. main is a separate program
 * that start launches in a child JVM, passing -Djava.util.prefs.userRoot to point preferences at a
 * temporary directory. Each child prints Style, ModalWindow1 and the plugin list. With an argument
 * it also adds an inactive plugin at that path, sets Style to dark and flushes, so the next start
 * reads back what the previous one wrote.
 */
package com.telnorix.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.plugin.WPlugin;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppConfigTest {

    /** One program start in its own JVM: reads the settings, then changes some when asked to. */
    public static void main(String[] args) throws Exception {
        AppConfig config = AppConfig.getInstance();
        Preferences preferences = config.getPreferences();
        System.out.println("Style=" + preferences.get("Style", null) + " ModalWindow1=" + preferences.get("ModalWindow1", null)
                + " plugins=" + config.getPluginList());
        if (args.length > 0) {
            WPlugin plugin = new WPlugin("Probe", args[0]);
            plugin.setActive(false);
            config.addPlugin(plugin);
            preferences.put("Style", "dark");
        }
        // Writes the changes to the store before the child JVM exits.
        preferences.flush();
    }

    private static String start(Path preferencesRoot, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.util.prefs.userRoot=" + preferencesRoot, "-cp", System.getProperty("java.class.path"),
                AppConfigTest.class.getName()));
        command.addAll(Arrays.asList(args));
        // Standard error is discarded; standard output is read to the end before waitFor.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        // Keeps the text from the last "Style=" on, dropping anything printed before the settings
        // line.
        return out.substring(out.lastIndexOf("Style="));
    }

    /** Statistics whose stored value cannot be read start empty and still count runs. */
    @Test
    void unreadableStoredStatisticsStartEmpty() throws Exception {
        Preferences preferences = AppConfig.getInstance().getPreferences();
        // Three bytes that cannot be read back as statistics.
        preferences.putByteArray("RuntimeStatistics", new byte[] { 1, 2, 3 });
        try {
            // The constructor is private; a fresh instance is built reflectively so it reads the
            // bytes just stored.
            Constructor<RuntimeStatistics> constructor = RuntimeStatistics.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            RuntimeStatistics statistics = constructor.newInstance();
            statistics.insertStatistics("Invert", 10, 10000);
            // After one inserted run, the count at index 0 is 1.
            assertEquals(1, statistics.getStatistics("Invert")[0]);
        } finally {
            preferences.remove("RuntimeStatistics");
        }
    }

    @Test
    void defaultsLoadOnFirstStartAndThePluginListSurvivesARestart(@TempDir Path preferencesRoot) throws Exception {
        // An empty root gives the defaults; this first start then stores the plugin and
        // Style=dark, which the second start prints.
        assertEquals("Style=default ModalWindow1=true plugins=[]", start(preferencesRoot, "/plugins/probe.jar"));
        // a later start keeps what the user changed
        assertEquals("Style=dark ModalWindow1=true plugins=[Probe (/plugins/probe.jar, inactive)]", start(preferencesRoot));
    }
}
