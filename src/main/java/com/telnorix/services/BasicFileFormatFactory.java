package com.telnorix.services;

import com.telnorix.imaging.utils.GraphicsUtilities;
import com.telnorix.plugin.fileformat.AbstractFileFormatFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Supplies the formats ImageIO handles; extensions are lower case to match FileFormatProvider's
 * lower-cased lookups.
 */
public class BasicFileFormatFactory implements AbstractFileFormatFactory {

    private Logger logger = Logger.getLogger(this.getClass());
    private List<String> supportList = new ArrayList<>();

    public BasicFileFormatFactory() {
        supportList.add("bmp");
        supportList.add("png");
        supportList.add("gif");
        supportList.add("jpeg");
        supportList.add("jpg");
        supportList.add("wbmp");
    }

    @Override
    public BufferedImage loadImage(File file) throws IOException {
        return GraphicsUtilities.loadCompatibleImage(file.toURI().toURL());
    }

    @Override
    public List<String> getSupportedList() {
        return supportList;
    }

    @Override
    public void saveImage(BufferedImage image, File file, String extension) throws IOException {
        // The extension is passed as the ImageIO format name. ImageIO.write returns false when no
        // writer takes the image, as for an image with alpha in a format without it (JPEG, BMP),
        // or the writer throws, as JPEG does for a palette image with alpha: that image is
        // written again without its alpha, on the colour the image frames show under it.
        boolean written;
        try {
            written = ImageIO.write(image, extension, file);
        } catch (IIOException ex) {
            written = false;
        }
        if (!written) {
            Object alphaColor = Color.WHITE;
            try {
                alphaColor = AppConfig.getInstance().getObject("IIFAlphaColor", Color.WHITE);
            } catch (ClassNotFoundException ex) {
                logger.error(ex);
            }
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(image, 0, 0, alphaColor instanceof Color ? (Color) alphaColor : Color.WHITE, null);
            ImageIO.write(rgb, extension, file);
        }
    }

}
