/*
 * Flood-fills the frame's last image from a start location using a fill colour and a difference
 * value, then repaints the image panel. The fill is handed the image object the operation manager
 * returns, and undo and redo both throw UnsupportedOperationException.
 */
package com.telnorix.manager.commands;

import com.telnorix.imaging.morphologic.FloodFill;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class FloodFillUC extends AbstractCommand<ImageInternalFrame> {

    private static final long serialVersionUID = 1L;

    private int x;
    private int y;
    private int difference;

    private Color color;

    private Point location;

    public FloodFillUC(ImageInternalFrame iif, Color fillColor, Point location, int difference) {
        super(iif, "Flood fill", "com_floodfill.png");

        // x and y copy the location's coordinates at construction, so getX and getY stay fixed
        // even if the Point is moved later. The location itself is held by reference and is what
        // the fill uses.
        this.x = location.x;
        this.y = location.y;
        this.difference = difference;

        this.color = fillColor;
        this.location = location;
    }

    @Override
    public void execute() {
        BufferedImage bi = OperationManager.getInstance().getLastImage(iif);
        FloodFill floodFill = new FloodFill(bi, color, location, difference);
        floodFill.runAlgorithm();
        iif.repaintImagePanel();
    }

    @Override
    public void undo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void redo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Color getColor() {
        return color;
    }

    public int getDifference() {
        return difference;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

}
