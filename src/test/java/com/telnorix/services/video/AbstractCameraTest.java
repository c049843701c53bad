/*
 * Exercises AbstractCamera through a subclass whose frames come from a byte array the test fills
 * instead of a device. The first test runs a chain of image and byte-array filters over one raw
 * frame. The second paints a PreviewPanel with its own transform into a Graphics that is already
 * translated. The third starts the camera's StreamingThread and wakes it through the image
 * buffer's monitor. It then polls until convertedImage is set, calls snapshot, and takes the new
 * image frame from the event that reaches a command listener. Last, it checks that the snapshot's
 * pixels outlive changes to the live buffer.
 */
package com.telnorix.services.video;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.utils.Constants;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.ui.MainWindow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RescaleOp;
import java.awt.Transparency;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDesktopPane;

import org.junit.jupiter.api.Test;

class AbstractCameraTest {

    /** A camera whose frames are computed by the test. */
    static class GeneratedCamera extends AbstractCamera {
        /**
         * Gives the fields a device would set: an opaque 8-bit one-band grey layout of w by h, so
         * imageBuffer holds exactly one byte per pixel, w * h in all; the device hooks below are
         * empty.
         */
        GeneratedCamera(int w, int h) {
            super(0);
            width = w;
            height = h;
            colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            colorModel = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            sampleModel = colorModel.createCompatibleSampleModel(w, h);
            imageBuffer = new byte[w * h];
            imageBufferLength = w * h;
        }
        public void openCamera() { }
        public void closeCamera() { }
        public void openStream() { }
        public void closeStream() { }
        public void play() { }
        public void pause() { }
        public void stop() { }
        public void prepareForStreaming(int w, int h) { }
        public Object getAttribute(String name, Object key) { return null; }
        public void setAttribute(String name, Object value) { }
        public Object getFeaturesList() { return null; }
        public int getId() { return cameraId; }
    }

    /**
     * Wraps any BufferedImageOp as a Filter so it can go into the camera's filter list.
     */
    private static Filter filter(BufferedImageOp op) {
        return new Filter() {
            @Override
            public BufferedImageOp getBufferedImageOp() {
                return op;
            }
        };
    }

    /** A byte-array filter alone, or after a filter that makes an image, gives the frame shown. */
    @Test
    void byteArrayFiltersGiveThePreviewFrame() {
        AbstractOp invertBytes = new AbstractOp() {
            @Override
            public byte[] filterByte(byte[] pixels, int width, int height) {
                // Each byte is read as unsigned through & 0xff before inverting, so 10 becomes
                // 245; without the mask, Java's signed bytes would turn a stored 200 into -56.
                byte[] out = new byte[pixels.length];
                for (int i = 0; i < pixels.length; i++)
                    out[i] = (byte) (255 - (pixels[i] & 0xff));
                return out;
            }
        };
        // Marks the op as taking and returning a raw byte array, which selects its filterByte
        // path.
        invertBytes.setConversion(Constants.FilterConversion.BYTEARRAY_IN_BYTEARRAY_OUT);
        GeneratedCamera camera = new GeneratedCamera(4, 1);
        byte[] raw = { 0, 10, 20, 30 };

        camera.updateFilterList(List.of(filter(invertBytes)));
        // Alone, the inverter turns 0, 10, 20, 30 into 255, 245, 235, 225; each call gets a clone
        // so the second run starts from the same raw values.
        assertArrayEquals(new int[] { 255, 245, 235, 225 }, camera.convertByteArrayToImage(raw.clone(), 4, 1).getRaster().getSamples(0, 0, 4, 1, 0, (int[]) null));
        camera.updateFilterList(List.of(filter(new RescaleOp(1f, 100f, null)), filter(invertBytes)));
        // RescaleOp adds 100 first, giving 100, 110, 120, 130, and the inverter then gives 155,
        // 145, 135, 125, which shows the byte op worked on the image op's output.
        assertArrayEquals(new int[] { 155, 145, 135, 125 }, camera.convertByteArrayToImage(raw.clone(), 4, 1).getRaster().getSamples(0, 0, 4, 1, 0, (int[]) null));
    }

    /** A transform set on the preview panel adds to the one the panel is painted with, so its offset stays. */
    @Test
    void previewTransformKeepsThePanelOffset() {
        BufferedImage white = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = white.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 10, 10);
        PreviewPanel panel = new PreviewPanel();
        panel.setSize(10, 10);
        panel.setImage(white);
        // A scale of 2 turns the 10x10 white image into 20x20 on screen.
        panel.setTransform(AffineTransform.getScaleInstance(2, 2));

        BufferedImage window = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D windowGraphics = window.createGraphics();
        windowGraphics.translate(15, 15); // where the panel sits in the window
        panel.paintComponent(windowGraphics);
        // With the window offset of 15 kept, the scaled image covers 15 to 34, so (5,5) stays
        // black and (34,34) is white; if the panel's transform replaced the offset, white would
        // cover 0 to 19 and both checks would flip.
        assertEquals(0, window.getRGB(5, 5) & 0xffffff);
        assertEquals(0xffffff, window.getRGB(34, 34) & 0xffffff);
    }

    @Test
    void snapshotOfStreamedFrameBecomesImageFrameWithItsPixels() throws Exception {
        // the main window's desktop, which snapshot adds the new frame to
        Field desktop = MainWindow.class.getDeclaredField("desktop");
        desktop.setAccessible(true);
        // The field is set only when empty, so a desktop that another test gave the main window is
        // kept.
        if (desktop.get(MainWindow.getInstance()) == null) {
            desktop.set(MainWindow.getInstance(), new JDesktopPane());
        }

        GeneratedCamera camera = new GeneratedCamera(40, 30);
        for (int i = 0; i < camera.imageBuffer.length; i++) {
            // Pixel value x * 5 + y, with x = i % 40 and y = i / 40; e.g. i = 85 gives x = 5, y =
            // 2 and the value 27, and the largest, 39 * 5 + 29 = 224, still fits an unsigned byte.
            camera.imageBuffer[i] = (byte) ((i % 40) * 5 + (i / 40));
        }
        camera.getPreviewPanel();
        Thread streaming = new Thread(camera.new StreamingThread());
        streaming.start();
        synchronized (camera.imageBuffer) {
            // Wakes the streaming thread if it is waiting on this buffer's monitor for a frame.
            camera.imageBuffer.notifyAll();
        }
        long end = System.currentTimeMillis() + 5000;
        // Polls for at most 5 seconds and does not fail here; a missing frame shows up in the
        // snapshot assertions instead.
        while (camera.convertedImage == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        camera.backUpBoolean = false;

        AtomicReference<InternalFrame> snapshotFrame = new AtomicReference<>();
        // Catches the frame that snapshot announces as its event source; the listener is removed
        // in finally so later commands in other tests do not reach it.
        WChangeListener listener = event -> snapshotFrame.set((InternalFrame) event.getSource());
        OperationManager.getInstance().commandListeners.addChangeListener(listener);
        try {
            camera.snapshot();
        } finally {
            OperationManager.getInstance().commandListeners.removeChangeListener(listener);
        }
        assertNotNull(snapshotFrame.get());
        BufferedImage image = OperationManager.getInstance().getFirstImage((com.telnorix.plugin.common.ImageFrame) snapshotFrame.get());

        // the live buffer keeps changing; the snapshot must not
        java.util.Arrays.fill(camera.imageBuffer, (byte) 0);
        // Samples every 7th row and 3rd column against x * 5 + y, e.g. (3,7) must read 22, on up
        // to three bands, so a grey or an RGB snapshot both pass.
        for (int y = 0; y < 30; y += 7) {
            for (int x = 0; x < 40; x += 3) {
                for (int band = 0; band < Math.min(3, image.getRaster().getNumBands()); band++) {
                    assertEquals(x * 5 + y, image.getRaster().getSample(x, y, band), "pixel " + x + "," + y);
                }
            }
        }
    }
}
