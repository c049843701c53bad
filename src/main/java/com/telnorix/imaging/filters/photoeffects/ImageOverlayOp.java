/*
 * Adds a second image onto this one. The file named by the imagefile parameter is read from disk
 * on every call and scaled to the image size. Each overlay channel, weighted by opacity, is added
 * to the matching channel and clamped to 0..255. Results are written back into the input array,
 * which is returned.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.imaging.utils.ImageOperations;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;
import com.telnorix.ui.controls.parameters.FileBrowseControlParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageOverlayOp extends AbstractOp {

    private transient Logger logger = Logger.getLogger(this.getClass());
    private transient BufferedImage image = null;
    private FileBrowseControlParameter imagefile;
    private DoubleControlParameter opacity;

    public ImageOverlayOp() {
    }

    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {

        // No file chosen or typed means no change, and the same array is returned. The path
        // holds both the typed text and a browsed file; a partly typed path names no file.
        if (imagefile.getPath() == null || !new File(imagefile.getPath()).isFile()) {
            return pixels;
        }

        // All output pixels get this opaque alpha, whatever the input or overlay alpha was.
        int alpha = 0xFF000000;

        try {
            image = ImageIO.read(new File(imagefile.getPath()));
            image = ImageOperations.rescale(image, width, height);
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }

        // With no usable overlay, the input array is returned unchanged.
        if (image == null) {
            return pixels;
        }

        // Reading pattern at the image index depends on the rescaled overlay being exactly width
        // by height, so that each overlay pixel lines up with the image pixel at the same index.
        int[] pattern = new int[image.getWidth() * image.getHeight()];
        GraphicsUtilities.getPixels(image, 0, 0, image.getWidth(), image.getHeight(), pattern);


        for (int i = 0; i < pixels.length; i++) {

            int argb = pixels[i];

            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = (argb) & 0xFF;

            int argbP = pattern[i];

            int rP = (argbP >> 16) & 0xFF;
            int gP = (argbP >> 8) & 0xFF;
            int bP = (argbP) & 0xFF;

            // With opacity 0.8, channel 200 and overlay 100, the sum is 280, which is clamped to
            // 255. A negative opacity subtracts the overlay instead, and the lower clamp keeps
            // results at 0 or more.
            r = (int) (r + rP * opacity.getValue());
            g = (int) (g + gP * opacity.getValue());
            b = (int) (b + bP * opacity.getValue());

            r = r > 255 ? 255 : r;
            g = g > 255 ? 255 : g;
            b = b > 255 ? 255 : b;

            r = r < 0 ? 0 : r;
            g = g < 0 ? 0 : g;
            b = b < 0 ? 0 : b;

            pixels[i] = alpha | (r << 16) | (g << 8) | (b);
        }

        /* Return the filtered image */
        return pixels;
    }

    public DoubleControlParameter getOpacity() {
        return opacity;
    }

    public void setOpacity(DoubleControlParameter opacity) {
        this.opacity = opacity;
    }

    public FileBrowseControlParameter getImagefile() {
        return imagefile;
    }

    public void setImagefile(FileBrowseControlParameter imagefile) {
        this.imagefile = imagefile;
    }
}
