package com.telnorix.plugin.fileformat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interface for conforming file formats interface factory classes.<br>
 * Each file format is an external image loader / saver module.<br>
 */
public interface AbstractFileFormatFactory {
    /**
     * Both load and save report I/O failures as IOException.
     */
    public abstract BufferedImage loadImage(File file) throws IOException;
    public abstract void         saveImage(BufferedImage image, File file, String format) throws IOException;
    /**
     * Lists the formats this factory handles, such as the format argument to saveImage.
     */
    public List<String> getSupportedList();
}
