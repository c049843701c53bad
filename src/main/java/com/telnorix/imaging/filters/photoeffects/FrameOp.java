/*
 * Overlays a frame image loaded from imagePath. The frame is scaled to the image size, and every
 * fully opaque frame pixel replaces the image pixel at the same index. All other pixels keep the
 * image's colour. The result is written back into the input array, which is also returned.
 */
package com.telnorix.imaging.filters.photoeffects;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.imaging.utils.ImageOperations;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class FrameOp extends AbstractOp {

    private static transient Logger logger = Logger.getLogger(FrameOp.class);
    private transient BufferedImage image = null;
    private String imagePath = "C:\\Users\\user\\Desktop\\Samples\\Frames\\frame1.jpg";

    public FrameOp() {
    }

    public int[] filterProcess(int[] pixels, int width, int height) {

        int alpha = 0xFF000000;

        try {
            // The frame is read and rescaled on every call. A file that cannot be read, or that
            // ImageIO cannot decode (null), leaves no frame rather than the one of an earlier call.
            image = ImageIO.read(new File(imagePath));
            if (image != null) {
                image = ImageOperations.rescale(image, width, height);
            }
        } catch (IOException ex) {
            image = null;
            logger.error(ex.getMessage());
        }

        // Without a frame, the input array is returned untouched, including its alpha.
        if (image == null) {
            return pixels;
        }

        // Indexing pattern by the image index depends on the rescaled frame being exactly width by
        // height, so that it matches pixels in length and row order.
        int[] pattern = new int[image.getWidth() * image.getHeight()];
        GraphicsUtilities.getPixels(image, 0, 0, image.getWidth(), image.getHeight(), pattern);


        for (int i = 0; i < pixels.length; i++) {

            int argb = pixels[i];

            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = (argb) & 0xFF;

            int argbP = pattern[i];

            // Only alpha 0xFF counts: a frame pixel with alpha 0xFE or lower is ignored rather
            // than blended.
            if (((argbP >> 24) & 0xFF) == 0xFF) {
                r = (argbP >> 16) & 0xFF;
                g = (argbP >> 8) & 0xFF;
                b = (argbP) & 0xFF;
            }

            // Alpha is forced to opaque for every pixel, including those the frame left alone.
            pixels[i] = alpha | (r << 16) | (g << 8) | (b);
        }

        /* Return the filtered image */
        return pixels;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
