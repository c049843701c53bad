/*
 * A transparent Swing layer sized to an image that holds tool components and keeps a rotation
 * angle and pivot for painting. Zoom arrives as a "zoom" property change, which resizes the panel
 * from the stored unzoomed image size and resizes, re-anchors and repaints each tool the manager
 * lists for this frame.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.ToolComponent;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class DrawPanel extends JPanel implements PropertyChangeListener {

	private Logger logger = Logger.getLogger(getClass());
	private int imageWidth;
	private int imageHeight;

	private double rotationAngle = 0.0;
	private int rotationPivotX = 0;
	private int rotationPivotY = 0;
	
	private ImageInternalFrame iif;

	public DrawPanel(int pWidth, int pHeight, ImageInternalFrame iif) {
		super();
		// With no layout manager, each added tool keeps the bounds it is given; the panel never
		// arranges its children.
		setLayout(null);
		// Not opaque, so no background is filled and whatever lies behind the panel shows through.
		setOpaque(false);
		setPreferredSize(new Dimension(pWidth, pHeight));
		setBounds(0, 0, pWidth, pHeight);
		this.imageWidth = pWidth;
		this.imageHeight = pHeight;
		this.iif = iif;
	}
	
	@Override
	public void paintComponent(Graphics graphics) {
		Graphics2D g2D = (Graphics2D) graphics;
		g2D.rotate(Math.toRadians(rotationAngle), rotationPivotX, rotationPivotY);
	
	}
	
	private void setZoom(double zoom) {
		// Sizes come from the unzoomed image size, so zooms don't compound: an 800x600 image at
		// zoom 1.5 gives 1200x900, with casts truncating any fraction.
		setPreferredSize(new Dimension((int) (imageWidth * zoom), (int) (imageHeight * zoom)));
		setBounds(0, 0, (int) (imageWidth * zoom), (int) (imageHeight * zoom));
		// When the manager returns null for this frame, only the panel is resized.
		List<ToolComponent> toolComponents = OperationManager.getInstance().getToolsSubList(iif);
		if (toolComponents != null) {
			for (ToolComponent tc : toolComponents) {
				tc.updateSize((int) (imageWidth * zoom), (int) (imageHeight * zoom));
				tc.updateAnchorPoints(zoom);
				tc.repaint();
			}
		}
	}
	
	/**
	 * Adds tool on this parent
	 *
	 * @param tool
	 */
	public void addTool(ToolComponent tool) {
		add(tool);
		repaint();
	}

	/**
	 * Removes all shown tools on panel
	 */
	public void removeTools() {
		removeAll();
	}
	
	public void updateRotationParameters(double rotationAngle , int rotationPivotX, int rotationPivotY) {
		// The angle accumulates (two calls with 5 give 10 degrees), while each call replaces the
		// pivot.
		this.rotationAngle += rotationAngle;
		this.rotationPivotX = rotationPivotX;
		this.rotationPivotY = rotationPivotY;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if ("zoom".equals(propertyName)) {
			// The new value must be a Double or the cast throws; every other property name is
			// ignored.
			setZoom((double) evt.getNewValue());
			logger.debug("Zoom :: " + (double) evt.getNewValue());
		}
	}

	/**
	 * Takes effect at the next zoom change; the current bounds and tools are left as they are.
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
