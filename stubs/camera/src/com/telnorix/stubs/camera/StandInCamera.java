/*
 * STAND-IN for a camera device. This camera has no hardware behind it: it computes its frames
 * (a moving test pattern with a frame counter), 640x480 8-bit grey, and hands them to the
 * program's AbstractCamera the way a camera driver would. It is not part of the program.
 */
package com.telnorix.stubs.camera;

import com.telnorix.services.video.AbstractCamera;
import com.telnorix.ui.MainWindow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.Transparency;
import java.util.Random;

import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.GridPane;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Stand-in camera producing computed frames into AbstractCamera's imageBuffer.
 */
public class StandInCamera extends AbstractCamera {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    public static final String[] PATTERNS = {"Gradient", "Bars", "Checkerboard", "Rings"};

    private Logger logger = Logger.getLogger(getClass());

    // pattern settings, changed from the features panel through setAttribute
    private volatile int pattern = 0;
    private volatile int speed = 4;
    private volatile int brightness = 0;
    private volatile int noise = 0;
    private volatile boolean overlay = true;

    // the producer runs while it is the current one; pause and stop clear it
    private volatile Thread producer = null;
    private Thread streamer = null;
    private long frameNumber = 0;
    private BufferedImage canvas;
    private final Random random = new Random();
    private Group features = null;

    public StandInCamera(int id) {
        super(id);
    }

    @Override
    public void openCamera() throws Exception {
        width = WIDTH;
        height = HEIGHT;
        colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        colorModel = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        sampleModel = colorModel.createCompatibleSampleModel(width, height);
        canvas = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        imageBufferLength = width * height;
        // allocated once: the streaming thread waits on this array
        imageBuffer = new byte[imageBufferLength];
        produceFrame();
        opened = true;
        fireStateChange("Opened");
    }

    @Override
    public void closeCamera() {
        stop();
        opened = false;
        fireStateChange("Closed");
    }

    @Override
    public void openStream() {
        streamReady = true;
    }

    @Override
    public void closeStream() {
        streamReady = false;
    }

    @Override
    public synchronized void play() {
        if (!opened) {
            return;
        }
        if (!isPreviewFrameAdded) {
            isPreviewFrameAdded = true;
            final JInternalFrame frame = (JInternalFrame) getPreviewFrame();
            SwingUtilities.invokeLater(() -> MainWindow.getInstance().addNewInternalFrame(frame));
        }
        backUpBoolean = true;
        streaming = true;
        if (producer == null) {
            producer = new Thread(this::produce, "Stand-in camera " + cameraId + " producer");
            producer.setDaemon(true);
            producer.start();
        }
        // a streaming thread left from a stop that is still waiting carries on with backUpBoolean set
        if (streamer == null || !streamer.isAlive()) {
            streamer = new Thread(new StreamingThread(), "Stand-in camera " + cameraId + " streaming");
            streamer.setDaemon(true);
            streamer.start();
        }
        fireStateChange("Playing");
    }

    @Override
    public synchronized void pause() {
        producer = null;
        streaming = false;
        fireStateChange("Paused");
    }

    /**
     * Only clears flags: it is called on the event dispatch thread while the streaming thread may
     * wait there, so it must not join.
     */
    @Override
    public synchronized void stop() {
        producer = null;
        streaming = false;
        backUpBoolean = false;
        if (imageBuffer != null) {
            synchronized (imageBuffer) {
                imageBuffer.notifyAll();
            }
        }
        fireStateChange("Stopped");
    }

    /**
     * The size is fixed by the stand-in sensor.
     */
    @Override
    public void prepareForStreaming(int width, int height) {
        logger.debug("Stand-in camera keeps its size " + WIDTH + "x" + HEIGHT);
    }

    @Override
    public Object getAttribute(String attributeName, Object attributeKey) {
        switch (attributeName) {
            case "pattern":
                return PATTERNS[pattern];
            case "speed":
                return speed;
            case "brightness":
                return brightness;
            case "noise":
                return noise;
            case "overlay":
                return overlay;
            default:
                return null;
        }
    }

    @Override
    public void setAttribute(String attributeName, Object attributeValue) {
        switch (attributeName) {
            case "pattern":
                pattern = Math.max(0, java.util.Arrays.asList(PATTERNS).indexOf(attributeValue));
                break;
            case "speed":
                speed = ((Number) attributeValue).intValue();
                break;
            case "brightness":
                brightness = ((Number) attributeValue).intValue();
                break;
            case "noise":
                noise = ((Number) attributeValue).intValue();
                break;
            case "overlay":
                overlay = (Boolean) attributeValue;
                break;
            default:
                logger.debug("Unknown attribute :: " + attributeName);
        }
        // a paused camera shows the change at once
        if (opened && producer == null) {
            produceFrame();
        }
    }

    /**
     * Controls over the generated pattern, built on the FX thread.
     */
    @Override
    public Object getFeaturesList() {
        if (features == null) {
            ComboBox<String> patternBox = new ComboBox<>();
            patternBox.getItems().addAll(PATTERNS);
            patternBox.setValue(PATTERNS[pattern]);
            patternBox.valueProperty().addListener((o, oldValue, newValue) -> setAttribute("pattern", newValue));
            Slider speedSlider = slider(0, 20, speed, "speed");
            Slider brightnessSlider = slider(-128, 128, brightness, "brightness");
            Slider noiseSlider = slider(0, 64, noise, "noise");
            CheckBox overlayBox = new CheckBox("Frame counter");
            overlayBox.setSelected(overlay);
            overlayBox.selectedProperty().addListener((o, oldValue, newValue) -> setAttribute("overlay", newValue));

            GridPane grid = new GridPane();
            grid.setHgap(10);
            grid.setVgap(8);
            grid.setPadding(new Insets(10));
            grid.add(new Label("Stand-in camera, " + WIDTH + "x" + HEIGHT + " grey"), 0, 0, 2, 1);
            grid.addRow(1, new Label("Pattern"), patternBox);
            grid.addRow(2, new Label("Speed"), speedSlider);
            grid.addRow(3, new Label("Brightness"), brightnessSlider);
            grid.addRow(4, new Label("Noise"), noiseSlider);
            grid.add(overlayBox, 1, 5);
            features = new Group(grid);
        }
        return features;
    }

    private Slider slider(int min, int max, int value, String attribute) {
        Slider slider = new Slider(min, max, value);
        slider.setPrefWidth(200);
        slider.setShowTickMarks(true);
        slider.valueProperty().addListener((o, oldValue, newValue) -> setAttribute(attribute, newValue.intValue()));
        return slider;
    }

    @Override
    public int getId() {
        return cameraId;
    }

    private void produce() {
        while (producer == Thread.currentThread()) {
            produceFrame();
            try {
                Thread.sleep(40);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * Computes the next frame on the canvas, copies it into imageBuffer under the write lock and
     * wakes the streaming thread.
     */
    private synchronized void produceFrame() {
        byte[] pixels = ((DataBufferByte) canvas.getRaster().getDataBuffer()).getData();
        int shift = (int) (frameNumber * speed);
        int cx = width / 2;
        int cy = height / 2;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int v;
                switch (pattern) {
                    case 1:
                        v = (((x + shift) / 40) % 2 == 0) ? 220 : 40;
                        break;
                    case 2:
                        v = ((((x + shift) / 40) + (y / 40)) % 2 == 0) ? 230 : 30;
                        break;
                    case 3:
                        double r = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
                        v = (int) (127.5 + 127.5 * Math.sin((r - shift) / 8.0));
                        break;
                    default:
                        v = ((x + y + shift) * 255 / (width + height)) & 0xff;
                }
                v += brightness;
                if (noise > 0) {
                    v += random.nextInt(2 * noise + 1) - noise;
                }
                pixels[row + x] = (byte) Math.min(255, Math.max(0, v));
            }
        }
        if (overlay) {
            Graphics2D g = canvas.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            double angle = frameNumber * 0.05;
            int bx = (int) (cx + 180 * Math.cos(angle));
            int by = (int) (cy + 150 * Math.sin(angle));
            g.setColor(Color.WHITE);
            g.fillOval(bx - 20, by - 20, 40, 40);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(3));
            g.drawOval(bx - 20, by - 20, 40, 40);
            g.fillRect(10, 10, 260, 34);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
            g.drawString(String.format("STAND-IN %06d", frameNumber), 18, 35);
            g.dispose();
        }
        frameNumber++;

        lock.writeLock().lock();
        try {
            System.arraycopy(pixels, 0, imageBuffer, 0, imageBufferLength);
        } finally {
            lock.writeLock().unlock();
        }
        synchronized (imageBuffer) {
            imageBuffer.notifyAll();
        }
    }
}
