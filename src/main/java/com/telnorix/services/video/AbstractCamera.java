/*
 * Base for cameras that turn raw frame bytes into BufferedImages, run them through the filters
 * attached to the camera's preview frame, and show the result in a lazily created preview panel.
 * Subclasses must set imageBuffer, width, height, sampleModel and colorModel before streaming
 * starts. StreamingThread waits on imageBuffer's monitor, converts the buffer under the read lock,
 * and hands each image to the panel. The constructor subscribes the camera to filter changes, and
 * onChanged refreshes filterList only for changes made on its own preview frame. snapshot opens
 * the last converted image, with the panel's transform applied, as a new image window.
 */
package com.telnorix.services.video;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.utils.Constants;
import com.telnorix.imaging.utils.FormatConverter;
import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.plugin.camera.Camera;
import com.telnorix.plugin.camera.PreviewInternalFrame;

import java.awt.color.ColorSpace;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

public abstract class AbstractCamera implements Camera, WChangeListener {

    private Logger logger = Logger.getLogger(getClass());
    
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Built on first call to getPreviewFrame; it is also the source that onChanged matches filter
     * events against.
     */
    protected VideoPreviewInternalFrame previewFrame = null;
    protected PreviewPanel previewPanel = null;
    protected boolean isPreviewFrameAdded = false;
    /**
     * Latest frame written by StreamingThread and read by snapshot.
     */
    protected BufferedImage convertedImage = null;
    
    // sync stuff 
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    // image stuff
    protected byte[] imageBuffer;
    protected int imageBufferLength;
    protected int width;
    protected int height;

    // FPS stuff
    private int framesPerSecond = 0;
    /**
     * Frames converted since lastFpsUpdate; it is folded into framesPerSecond once more than a
     * second has passed.
     */
    protected int frameCounter;
    protected long lastFpsUpdate;

    // keeps the streaming loop running
    protected boolean backUpBoolean = true;

    // BufferedImage stuff
    protected ColorSpace colorSpace = null;
    protected ColorModel colorModel = null;
    /**
     * Describes the layout of imageBuffer; createBufferedImage uses this and colorModel for every
     * frame, so both must be set before the first conversion.
     */
    protected SampleModel sampleModel = null;

    /**
     * Null or empty means frames are wrapped unchanged.
     */
    protected List<Filter> filterList = null;

    // Flags
    protected int cameraId;
    protected boolean opened;
    protected boolean streaming;
    protected boolean imageFormatChanged;
    protected boolean streamReady;

    /**
     * Registering here means onChanged hears about filter changes from every frame, so it has to
     * filter by source.
     */
    public AbstractCamera(int id) {
        cameraId = id;
        OperationManager.getInstance().filters.addListener(this);
    }

    public PreviewPanel getPreviewPanel() {
        if (previewPanel == null) {
            previewPanel = new PreviewPanel();
        }
        return previewPanel;
    }

    /**
     * The frame is fixed at 640x480 and wraps the same panel that getPreviewPanel returns; closing
     * it stops the camera, and once it is closed isPreviewFrameAdded reads false again.
     */
    public PreviewInternalFrame getPreviewFrame() {
        if (previewFrame == null) {
            previewFrame = new VideoPreviewInternalFrame(getPreviewPanel(), 640, 480, "hm");
            previewFrame.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosing(InternalFrameEvent e) {
                    AbstractCamera.this.stop();
                }

                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    isPreviewFrameAdded = false;
                }
            }
            );
        }
        return previewFrame;
    }

    /**
     * The frame rate is the count from the last window longer than one second, e.g. 25 conversions
     * seen when 1.02 s have passed sets framesPerSecond to 25.
     */
    protected BufferedImage convertByteArrayToImage(byte[] rawImage, int imageWidth, int imageHeight) {
        frameCounter++;
        if (System.currentTimeMillis() > lastFpsUpdate + 1000) {
            framesPerSecond = frameCounter;
            frameCounter = 0;
            lastFpsUpdate = System.currentTimeMillis();
        }

        BufferedImage bi = null;

        // Filters run in list order, each one on the output of the one before. The first filter
        // that needs a BufferedImage builds it from rawImage, and a byte-array filter after it
        // reads that image's first band back as one byte per pixel. When no filter leaves an
        // image, the (filtered) bytes are wrapped directly.
        if ((filterList != null) && (filterList.size() >= 1)) {
            for (Filter filter : filterList) {
                BufferedImageOp op = filter.getBufferedImageOp();
                if (op instanceof AbstractOp) {
                    Constants.FilterConversion conversion = ((AbstractOp) op).getConversion();
                    // For example, [byte-in/image-out, byte-in/byte-out]: the first filter leaves
                    // bi set, so before the second one band 0 is read back into bytes and bi
                    // cleared; filterByte then runs, and bi, still null after the loop, is rebuilt
                    // from those bytes below.
                    if (bi != null && conversion != Constants.FilterConversion.BUFFEREDIMAGEFORMAT) {
                        rawImage = FormatConverter.maskIntValuesToByteArray(bi.getRaster().getSamples(0, 0, imageWidth, imageHeight, 0, (int[]) null));
                        bi = null;
                    }
                    switch (conversion) {
                        case BUFFEREDIMAGEFORMAT:
                            if (bi == null) {
                                // Reuses the image an earlier image filter produced instead of
                                // rebuilding from the bytes.
                                bi = createBufferedImage(rawImage, imageWidth, imageHeight);
                            }
                            bi = op.filter(bi, null);
                            break;
                        case BYTEARRAY_IN_BUFFEREDIMAGE_OUT:
                            bi = ((AbstractOp) op).filterByteAndConvert(rawImage, imageWidth, imageHeight);
                            break;
                        case BYTEARRAY_IN_BYTEARRAY_OUT:
                            rawImage = ((AbstractOp) op).filterByte(rawImage, imageWidth, imageHeight);
                            break;
                    }
                } else {
                    // Filters that are not AbstractOp are always run as image ops.
                    if (bi == null) {
                        bi = createBufferedImage(rawImage, imageWidth, imageHeight);
                    }
                    bi = op.filter(bi, null);
                }
            }
        }
        // Also covers the case with no filters at all.
        if (bi == null) {
            bi = createBufferedImage(rawImage, imageWidth, imageHeight);
        }

        return bi;
    }

    private BufferedImage createBufferedImage(byte[] rawImage, int imageWidth, int imageHeight) {
        // The byte array is wrapped rather than copied, so the image shares imageBuffer with the
        // camera when no filter replaced it.
        DataBufferByte db = new DataBufferByte(rawImage, imageWidth * imageHeight);
        WritableRaster raster = Raster.createWritableRaster(sampleModel, db, null);
        return new BufferedImage(colorModel, raster, false, null);
    }

    /**
     * Does nothing until the preview panel exists.
     */
    public void snapshot() {
        if (previewPanel != null) {
            if (previewPanel.getTransform() != null) {
                // Nearest-neighbour keeps pixel values unblended, and the transformed image
                // replaces convertedImage itself.
                AffineTransformOp op = new AffineTransformOp(previewPanel.getTransform(), AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                convertedImage = op.filter(convertedImage, null);
            }

            NewImageUC uc = new NewImageUC(GraphicsUtilities.toCompatibleImage(convertedImage));
            Date date = new Date();
            // The title carries the ISO date and 24-hour time of the snapshot.
            uc.setFrameTitle("Snapshot " + String.format("%tF %tT", date, date));
            OperationManager.getInstance().executeCommand(uc.getIif(), uc);
        }
    }

    public void updateFilterList(List<Filter> filterList) {
        this.filterList = filterList;
    }

    @Override
    public void onChanged(WChangeEvent event) {
        if (event.getSource().equals(previewFrame)) {
            updateFilterList(OperationManager.getInstance().getFiltersSubList(previewFrame));
        }
    }

    /**
     * With a null old value, listeners are notified on every call, even when the state repeats.
     */
    protected void fireStateChange(String newState) {
        propertyChangeSupport.firePropertyChange("state", null, newState);
    }

    /**
     * Stays 0 until the first one-second window has closed.
     */
    public int getFrameRate() {
        return framesPerSecond;
    }

    public void addPropertyListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isStreaming() {
        return streaming;
    }
    
    /**
     * Runs until backUpBoolean is cleared; nothing else ends the loop.
     */
    public class StreamingThread implements Runnable {

        @Override
        public void run() {
            while (backUpBoolean) {
                try {
                    // Wakes on a notify from the frame producer, or after two seconds so a frame
                    // is still reconverted when none arrives; a thrown interruption is swallowed
                    // and the loop carries on.
                    synchronized (imageBuffer) {
                        imageBuffer.wait(2000);
                    }
                } catch (Throwable ex) {
                }

                // The read lock keeps a write-lock holder from changing imageBuffer, width or
                // height during a conversion.
                lock.readLock().lock();
                try {
                    convertedImage = convertByteArrayToImage(imageBuffer, width, height);
                } catch (Throwable ex) {
                    logger.error(ex.getMessage()); // process converting error
                } finally {
                    lock.readLock().unlock();
                }
                
                // The panel is updated outside the lock, and requestRepaint blocks this thread
                // until the event thread has handled it.
                if (previewPanel != null) {
                    previewPanel.setImage(convertedImage);
                    previewPanel.requestRepaint();
                }
            }
        }
    }

}
