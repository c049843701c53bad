/*
 * Routes image loading and saving to the file-format factory registered for a file's extension;
 * the basic ImageIO-based factory is registered when the single instance is built. addFactory
 * fills both a list of factories and an extension-to-factory map. openFile and saveFile look the
 * lowercased extension up in that map, and they log unsupported extensions and I/O failures rather
 * than throw.
 */
package com.telnorix.services;

import com.telnorix.plugin.fileformat.AbstractFileFormatFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public class FileFormatProvider {
    
    private static Logger logger = Logger.getLogger(ToolsProvider.class);
    private List<AbstractFileFormatFactory> fileFormatFactoryList = new ArrayList<>(); 
    private HashMap<String,AbstractFileFormatFactory> formatSupportMap = new HashMap<>();

    private static class SingletonHolder {
        public static final FileFormatProvider SINGLETONINSTANCE = new FileFormatProvider();
    }
    
    public static FileFormatProvider getInstance() {
            return SingletonHolder.SINGLETONINSTANCE;
    }
    
    private FileFormatProvider() {
        addFactory(new BasicFileFormatFactory());
    }
    
    /**
     * A later factory listing an extension already in the map takes that extension over, while the
     * earlier factory stays in the list.
     */
    public void addFactory(AbstractFileFormatFactory factory){
        fileFormatFactoryList.add(factory);
        List<String> supported = factory.getSupportedList();
        for(String format : supported){
            formatSupportMap.put(format, factory);
        }
    }
    
    /**
     * Returns null when the extension is not mapped or the factory throws IOException.
     */
    public BufferedImage openFile(File file){
        String extension = getFileExtension(file);
        logger.debug("Extention :: " + extension);
        BufferedImage image = null;
        
        if(formatSupportMap.containsKey(extension)){
            logger.debug("Format supported");
            AbstractFileFormatFactory factory = formatSupportMap.get(extension);
            try {
                image = factory.loadImage(file); 
                logger.debug("Image loaded");
            } catch (IOException ex) {
                logger.error(ex);
            }
        }else{
            logger.debug("This format might not be supported");
        }
        
        return image;
    }
    
    /**
     * The lowercased extension is passed on as the format name; an unmapped extension writes
     * nothing.
     */
    public void saveFile(BufferedImage image, File file){
        String extension = getFileExtension(file);
        logger.debug("Extention :: " + extension);
        
        if(formatSupportMap.containsKey(extension)){
            logger.debug("Format supported");
            AbstractFileFormatFactory factory = formatSupportMap.get(extension);
            try {
                factory.saveImage(image, file, extension);
                logger.debug("Image saved");
            } catch (IOException ex) {
                logger.error(ex);
            } 
        }else{
            logger.debug("This format might not be supported");
        }
    }
    
    /**
     * A key view of the map, so it reflects later addFactory calls.
     */
    public Set<String> getSupportedFormats(){
        return formatSupportMap.keySet();
    }

    public void addSupportedFormats(FileChooser fxFileChooser) {
        Set<String> supported = FileFormatProvider.getInstance().getSupportedFormats();
        List<String> supportedList = new ArrayList<>(supported);
        Collections.sort(supportedList);
        for(String format: supportedList){
            // One filter per format in alphabetical order, e.g. png gives the description "PNG,
            // png" with the pattern *.png.
            fxFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(format.toUpperCase()+ ", " + format.toLowerCase(), "*."+format));
        }
    }
    
    public String getFileExtension(File file){
        return getFileExtension(file.getName());
    }
    
    public String getFileExtension(String fileName){
        // With no dot lastIndexOf gives -1, so the whole name comes back, e.g. "README" gives
        // "readme"; "photo.JPG" gives "jpg" and "a.tar.gz" gives "gz".
        return fileName.substring(fileName.lastIndexOf('.')+1, fileName.length()).toLowerCase();
    }
}
