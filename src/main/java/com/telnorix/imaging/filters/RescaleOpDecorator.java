/*
 * Wraps a java.awt.image.RescaleOp so it can be serialized and its scale factor changed after
 * construction. Each BufferedImageOp and RasterOp method forwards to the wrapped op. RescaleOp is
 * not Serializable, so writeObject stores its scale factors and offsets after the default fields.
 * readObject rebuilds the op from them, reading in the same order.
 */
package com.telnorix.imaging.filters;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RasterOp;
import java.awt.image.RescaleOp;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

public class RescaleOpDecorator implements BufferedImageOp, RasterOp, Serializable {

    private static transient Logger logger = Logger.getLogger(RescaleOpDecorator.class); // Don't serialize this
    private static final long serialVersionUID = 1L;
    /**
     * Transient because RescaleOp is not Serializable; writeObject and readObject carry its state
     * instead.
     */
    protected transient RescaleOp decoratedRescaleOp;
    /**
     * Mirrors the value given to setScaleFactor; filtering uses the wrapped op's own factors, not
     * this field.
     */
    private float scaleFactor = 1f;

    public RescaleOpDecorator() {
        // With one scale factor and offset 0, each colour band is multiplied by scaleFactor, so
        // the default of 1 leaves images unchanged.
        decoratedRescaleOp = new RescaleOp(scaleFactor, 0f, null);
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {
        return decoratedRescaleOp.filter(src, dest);
    }

    @Override
    public Rectangle2D getBounds2D(BufferedImage src) {
        return decoratedRescaleOp.getBounds2D(src);
    }

    @Override
    public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
        return decoratedRescaleOp.createCompatibleDestImage(src, destCM);
    }

    @Override
    public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
        return decoratedRescaleOp.getPoint2D(srcPt, dstPt);
    }

    @Override
    public RenderingHints getRenderingHints() {
        return decoratedRescaleOp.getRenderingHints();
    }

    @Override
    public WritableRaster filter(Raster src, WritableRaster dest) {
        return decoratedRescaleOp.filter(src, dest);
    }

    @Override
    public Rectangle2D getBounds2D(Raster src) {
        return decoratedRescaleOp.getBounds2D(src);
    }

    @Override
    public WritableRaster createCompatibleDestRaster(Raster src) {
        return decoratedRescaleOp.createCompatibleDestRaster(src);
    }

    //
    // Getters and setters
    //
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * RescaleOp has no setter, so the private scaleFactors field is replaced by reflection. If
     * that fails, the stored scaleFactor differs from what filter applies, and the failure is
     * logged as an error, so it is shown.
     */
    public void setScaleFactor(float scaleFactor) {
        // Assigned first, so getScaleFactor reports the new value even when the reflection below
        // fails.
        this.scaleFactor = scaleFactor;

        try {
            Field field = RescaleOp.class.getDeclaredField("scaleFactors");
            field.setAccessible(true);
            // A one-element array applies the same factor to every band and replaces any per-band
            // factors.
            field.set(decoratedRescaleOp, new float[]{scaleFactor});
        } catch (Throwable ex) {
            logger.error(ex);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        try {
            // Passing null makes both getters allocate new arrays. Scale factors must be written
            // before offsets because readObject reads them back in that order.
            out.writeObject(decoratedRescaleOp.getScaleFactors(null));
            out.writeObject(decoratedRescaleOp.getOffsets(null));
        } catch (Throwable ex) {
            logger.debug(ex);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        try {
            // Read in the order writeObject wrote them; scaleFactor itself comes back through
            // defaultReadObject, separately from these arrays.
            float[] scaleFactors = (float[]) in.readObject();
            float[] offsets = (float[]) in.readObject();
            // If reading fails, the exception is passed on, so no instance without a RescaleOp
            // is made.
            this.decoratedRescaleOp = new RescaleOp(scaleFactors, offsets, null);
        } catch (Throwable ex) {
            logger.debug(ex);
            throw ex;
        }
    }
}
