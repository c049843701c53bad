/*
 * Shows a read-only list of host facts: operating system, Java and JavaFX versions, processor
 * count and JVM memory. For every screen device it adds that device's display mode, and for each
 * of the device's graphics configurations it adds image and buffer capabilities. The list is
 * filled once, from the constructor, through updateSystemProperties; nothing here refreshes it
 * later. isSupported and getFlipText turn raw capability values into the words shown.
 */
package com.telnorix.ui.panels;

import com.sun.javafx.runtime.VersionInfo;
import com.telnorix.ui.UIController;

import java.awt.BufferCapabilities;
import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.ImageCapabilities;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.control.ListView;

import org.apache.log4j.Logger;

public class SystemFxPanel extends Parent {
    private Logger logger = Logger.getLogger(this.getClass());
    protected final ListView<String> list = new ListView<String>();

    public SystemFxPanel() {
        list.setPrefSize(UIController.INNERBOX_WIDTH, UIController.INNERBOX_HEIGHT);

        list.getStyleClass().add("ws-list");
        // Filling runs before the list joins the scene graph, so it happens on whatever thread
        // constructs the panel.
        updateSystemProperties();
        getChildren().add(list);
    }

    private void updateSystemProperties() {
        // Clearing first means a second call replaces the lines instead of appending duplicates.
        // Lines are gathered in a separate list and added with one addAll.
        list.getItems().clear();
        ObservableList<String> items = FXCollections.observableArrayList();

        items.add("Operating system: " + System.getProperty("os.name"));
        items.add("Os architecture: " + System.getProperty("os.arch"));
        items.add("Os version: " + System.getProperty("os.version"));
        items.add("Java: " + System.getProperty("java.vendor"));
        items.add("Java version: " + System.getProperty("java.version"));
        items.add("JavaFX version: " + VersionInfo.getRuntimeVersion());
        items.add("Number of processors: " + Runtime.getRuntime().availableProcessors());
        // System.getProperty returns null for an unset key, and string concatenation then yields
        // "xnull". With the property "64" the line reads "JVM architecture: x64".
        items.add("JVM architecture: x" + System.getProperty("sun.arch.data.model"));
        // Long division truncates to whole mebibytes, e.g. 1,600,000,000 bytes / 1,048,576 = 1525
        // MB (1525.88 cut down).
        items.add("JVM max memory: " + Runtime.getRuntime().maxMemory() / MB + " MB");

        GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < graphicsDevices.length; i++) {
            GraphicsDevice graphicsDevice = graphicsDevices[i];
            DisplayMode displayMode = graphicsDevice.getDisplayMode();
            // Device numbers shown are 1-based, so array index 0 appears as Display(1).
            items.add("Display(" + (i + 1) + ") size: " + displayMode.getWidth() + "x" + displayMode.getHeight());
            items.add("Display(" + (i + 1) + ") refresh rate: " + displayMode.getRefreshRate() + " Hz");
            items.add("Display(" + (i + 1) + ") bit depth: " + displayMode.getBitDepth() + " pixel");
            items.add("Display(" + (i + 1) + ") acceleration memory: " +
                    graphicsDevice.getAvailableAcceleratedMemory() / MB + " MB");
            GraphicsConfiguration[] gcd = graphicsDevice.getConfigurations();
            for (int j = 0; j < gcd.length; j++) {
                GraphicsConfiguration gc = gcd[j];
                // Null configurations are skipped, but j still advances, so the shown numbers keep
                // the gaps of the array positions.
                if (gc == null) {
                    continue;
                }
                ImageCapabilities imageCaps = gc.getImageCapabilities();
                // Prefixes pair the 1-based device and configuration numbers, e.g. the second
                // configuration of the first device is labelled "D(1)C.(2)".
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Acceleration: " + isSupported(imageCaps.isAccelerated()));
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Volatile: " + imageCaps.isTrueVolatile());

                BufferCapabilities bufferCaps = gc.getBufferCapabilities();

                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Page flipping: " + isSupported(bufferCaps.isPageFlipping()));
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Flipping method: " + getFlipText(bufferCaps.getFlipContents()));
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Full screen required: " + bufferCaps.isFullScreenRequired());
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Multi buffer: " + isSupported(bufferCaps.isMultiBufferAvailable()));
                // imageCaps is reused: first for the configuration's own image capabilities, then
                // for the front buffer, then for the back buffer, each reported as an
                // acceleration/volatile pair.
                imageCaps = bufferCaps.getFrontBufferCapabilities();
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Front buffer acceleration: " +
                        isSupported(imageCaps.isAccelerated()));
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Front buffer volatile: " + imageCaps.isTrueVolatile());
                imageCaps = bufferCaps.getBackBufferCapabilities();
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Back buffer acceleration: " +
                        isSupported(imageCaps.isAccelerated()));
                items.add("D(" + (i + 1) + ")C.(" + (j + 1) + ") Back buffer volatile: " + imageCaps.isTrueVolatile());
            }
        }


        list.getItems().addAll(items);
    }

    /**
     * Maps a capability flag to the word printed after the colon.
     */
    private String isSupported(boolean supported) {
        return supported ? "supported" : " not supported";
    }

    /**
     * A null value is shown as "not supported". UNDEFINED, BACKGROUND and PRIOR are tested
     * explicitly, so the final branch covers FlipContents.COPIED, the enum's remaining constant.
     */
    private String getFlipText(BufferCapabilities.FlipContents flip) {
        String flipText;
        if (flip == null) {
            flipText = "not supported";
        } else if (flip == BufferCapabilities.FlipContents.UNDEFINED) {
            flipText = "Method Unspecified";
        } else if (flip == BufferCapabilities.FlipContents.BACKGROUND) {
            flipText = "Cleared to Background";
        } else if (flip == BufferCapabilities.FlipContents.PRIOR) {
            flipText = "Previous Front Buffer";
        } else {
            flipText = "Copied";
        }
        return flipText;
    }

    /**
     * 1048576 = 1024 × 1024 bytes; memory figures divide by this to print whole mebibytes.
     */
    private static final int MB = 1048576;
}
