package com.telnorix.ui.components;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.CropUC;
import com.telnorix.manager.commands.DeleteToolsUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Base of the selection tools: a region of the image given by its anchor points, drawn as an
 * outline with a translucent fill. Keeps the origin (top-left image pixel, counted from 0), width,
 * height and area of the selection, and handles the image popup's "crop", "duplicate" and
 * "remove" commands.
 */
public abstract class SelectionComponent extends ToolComponent implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static transient Logger logger = Logger.getLogger(SelectionComponent.class);

	protected static String[] dataLabels = {"X", "Y", "W", "H", "A"};

	protected float fillAlpha = 0.3f;
	// selection in image pixels, origin counted from 0
	protected Point origin = new Point();
	protected int selectionWidth = 0;
	protected int selectionHeight = 0;
	protected double selectionArea = 0d;

	public SelectionComponent(int width, int height, String type, int id, int numberOfPoints) {
		super(width, height, type, id, numberOfPoints);
	}

	/**
	 * Sets origin, selectionWidth, selectionHeight and selectionArea from the anchor points
	 */
	protected abstract void computeSelection();

	/**
	 * Outline of the selection in screen coordinates (image pixels times zoom)
	 */
	protected abstract Shape getSelectionShape();

	/**
	 * Index into the image of the pixel an anchor point sits on
	 */
	protected Point getAnchorPointPixelIndex(int index) {
		Point p = getAnchorPointPixelCoordinates(index);
		// Removes AnchorPoint.getFirstPixelShift(), truncated to int, from both coordinates so the
		// index counts from 0 like origin.
		int shift = (int) AnchorPoint.getFirstPixelShift();
		p.translate(-shift, -shift);
		return p;
	}

	/**
	 * Recomputes the selection and fires "selectionArea", "selectionWidth" and "selectionHeight"
	 */
	protected void updateSelection() {
		// Until every anchor point exists there is nothing to compute from, and the fields keep
		// their last values.
		if (pointsAdded < numberOfPoints) return;
		computeSelection();
		firePropertyChangeEvent("selectionArea", null, Double.valueOf(selectionArea));
		firePropertyChangeEvent("selectionWidth", null, Integer.valueOf(selectionWidth));
		firePropertyChangeEvent("selectionHeight", null, Integer.valueOf(selectionHeight));
		repaint();
	}

	/**
	 * The selection is known as soon as the last anchor point is added
	 */
	@Override
	protected void addAnchorPoint(AnchorPoint ap) {
		super.addAnchorPoint(ap);
		updateSelection();
	}

	@Override
	protected void sizeUpdated() {
		repaint();
	}

	@Override
	protected void anchorPointsUpdated() {
		updateSelection();
	}

	@Override
	protected void anchorPointMoved() {
		updateSelection();
	}

	/**
	 * Hit test against the drawn selection (screen coordinates), so a right click anywhere on it
	 * offers the selection's popup commands
	 */
	@Override
	public boolean polygonContainsPoint(int x, int y) {
		// An incomplete selection is never hit, and getSelectionShape is not asked for one.
		return pointsAdded >= numberOfPoints && getSelectionShape().contains(x, y);
	}

	public float getFillAlpha() {
		return fillAlpha;
	}

	public void setFillAlpha(float fillAlpha) {
		this.fillAlpha = fillAlpha;
		repaint();
	}

	public double getSelectionArea() {
		return selectionArea;
	}

	public int getSelectionWidth() {
		return selectionWidth;
	}

	public int getSelectionHeight() {
		return selectionHeight;
	}

	/**
	 * Top-left image pixel of the selection's bounding box, counted from 0
	 */
	public Point getOrigin() {
		// A copy, so callers cannot move the stored origin.
		return new Point(origin);
	}

	@Override
	public double[][] getCollectedData() {
		// A single row in dataLabels order: X, Y, W, H, A.
		return new double[][] {{origin.x, origin.y, selectionWidth, selectionHeight, selectionArea}};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (pointsAdded < numberOfPoints) return;
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape shape = getSelectionShape();
		g2D.setColor(color);
		Composite composite = g2D.getComposite();
		// Clamped because AlphaComposite.getInstance throws for alpha outside 0 to 1, and
		// setFillAlpha stores any value.
		g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, fillAlpha))));
		g2D.fill(shape);
		// The previous composite is restored so the outline is drawn opaque.
		g2D.setComposite(composite);
		g2D.setStroke(new BasicStroke(1.5f));
		g2D.draw(shape);
	}

	/**
	 * Commands of the image popup menu shown over this selection
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		ImageInternalFrame iif = (ImageInternalFrame) SwingUtilities.getAncestorOfClass(ImageInternalFrame.class, this);
		// Outside an ImageInternalFrame there is no image to act on, so the command is ignored.
		if (iif == null) return;
		switch (e.getActionCommand()) {
		case "crop":
			OperationManager.getInstance().executeCommand(iif,
					new CropUC(iif, origin.x, origin.y, selectionWidth, selectionHeight));
			break;
		case "duplicate":
			BufferedImage image = OperationManager.getInstance().getLastImage(iif);
			// Clipped to the image because getSubimage throws for a region reaching past its
			// bounds.
			Rectangle region = new Rectangle(origin.x, origin.y, selectionWidth, selectionHeight)
					.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
			if (region.isEmpty()) return;
			BufferedImage sub = image.getSubimage(region.x, region.y, region.width, region.height);
			// getSubimage shares its pixels with the source. Copying into a fresh compatible
			// raster gives the new image its own data.
			BufferedImage copy = new BufferedImage(sub.getColorModel(),
					sub.getRaster().createCompatibleWritableRaster(), sub.isAlphaPremultiplied(), null);
			sub.copyData(copy.getRaster());
			NewImageUC newImageUC = new NewImageUC(copy, "Duplicate " + iif.getFrameName());
			// Run against the frame of the new image, not the one it was copied from.
			OperationManager.getInstance().executeCommand(newImageUC.getIif(), newImageUC);
			break;
		case "remove":
			OperationManager.getInstance().executeCommand(iif, new DeleteToolsUC(iif, this));
			break;
		default:
			logger.debug("Unknown command :: " + e.getActionCommand());
			break;
		}
	}
}
