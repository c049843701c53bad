package com.telnorix.ui.components;

import com.telnorix.ui.panels.injection.GridFxUIGroup;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Grid over the whole image: main lines every blockSize image pixels, lighter lines dividing
 * each block into blockDivision parts. Has no anchor points.
 */
public class GridComponent extends AnnotationComponent {

	private static final long serialVersionUID = 1L;

	protected static String[] dataLabels = {"Block size", "Block division"};

	private int blockSize = 50;
	private int blockDivision = 5;

	public GridComponent(int width, int height, int id) {
		// Zero anchor points, so the grid exists as soon as it is created.
		super(width, height, BaseType.GRID.name(), id, 0);
	}

	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * Sizes of 0 and below are ignored
	 */
	public void setBlockSize(int blockSize) {
		if (blockSize <= 0) return;
		this.blockSize = blockSize;
		repaint();
	}

	public int getBlockDivision() {
		return blockDivision;
	}

	/**
	 * Divisions of 0 and below are ignored
	 */
	public void setBlockDivision(int blockDivision) {
		if (blockDivision <= 0) return;
		this.blockDivision = blockDivision;
		repaint();
	}

	@Override
	public InjectableFxUIGroup getFxUIGroup() {
		if (uiGroup == null) {
			uiGroup = new GridFxUIGroup(this);
		}
		return uiGroup;
	}

	@Override
	public double[][] getCollectedData() {
		return new double[][] {{blockSize, blockDivision}};
	}

	@Override
	public String[] getDataLabels() {
		return dataLabels;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2D = (Graphics2D) g;
		g2D.setColor(color);
		int w = (int) (width * zoom);
		int h = (int) (height * zoom);
		Rectangle clip = g2D.getClipBounds();
		// Without a clip, the whole component is painted.
		if (clip == null) clip = new Rectangle(0, 0, w, h);
		// sub-lines only where they stay at least 3 screen pixels apart
		double subStep = (double) blockSize / blockDivision;
		if (blockDivision > 1 && subStep * zoom >= 3) {
			Composite composite = g2D.getComposite();
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
			drawLines(g2D, subStep, clip, w, h);
			// Restored so the main lines are drawn fully opaque.
			g2D.setComposite(composite);
		}
		drawLines(g2D, blockSize, clip, w, h);
	}

	/**
	 * Vertical and horizontal lines every step image pixels, within the clip
	 */
	private void drawLines(Graphics2D g2D, double step, Rectangle clip, int w, int h) {
		double screenStep = step * zoom;
		// Starts at the first line at or after the clip's left edge and stops at the clip end or
		// the component width. For example, clip.x 120 with step 50 starts at i = 3, x = 150.
		for (long i = (long) Math.ceil(clip.x / screenStep); i * screenStep <= Math.min(w, clip.x + clip.width); i++) {
			int x = (int) Math.round(i * screenStep);
			g2D.drawLine(x, 0, x, h);
		}
		for (long i = (long) Math.ceil(clip.y / screenStep); i * screenStep <= Math.min(h, clip.y + clip.height); i++) {
			int y = (int) Math.round(i * screenStep);
			g2D.drawLine(0, y, w, y);
		}
	}
}
