package com.telnorix.imaging.filters;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class ScaleOp extends AbstractOp {
    
    private transient Logger logger = Logger.getLogger(this.getClass()); 
    private static final long serialVersionUID = 1L;
    
    private int newWidth = 200;
    private int newHeight = 200;

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dest) {
        // create a scaled image; a custom type (common for decoded files) cannot be created by number
        BufferedImage scaledImage = new BufferedImage(newWidth, newHeight, src.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : src.getType());
        
        // draw a image using Graphics2D
        Graphics2D g2D = scaledImage.createGraphics();
        // Stretches the whole source to newWidth x newHeight without keeping its aspect ratio.
        g2D.drawImage(src, 0, 0, newWidth, newHeight, null);
        
        g2D.dispose();
        
        return scaledImage;
    }
    
    @Override
    public int[] filterProcess(int[] pixels, int width, int height) {
        // Scaling changes the dimensions, which the same-size pixel-array path cannot express, so
        // only filter(BufferedImage, BufferedImage) works.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @return the newWidth
     */
    public int getNewWidth() {
        return newWidth;
    }

    /**
     * @param newWidth the newWidth to set
     */
    public void setNewWidth(int newWidth) {
        this.newWidth = newWidth;
    }

    /**
     * @return the newHeight
     */
    public int getNewHeight() {
        return newHeight;
    }

    /**
     * @param newHeight the newHeight to set
     */
    public void setNewHeight(int newHeight) {
        this.newHeight = newHeight;
    }
}
