package com.telnorix.ui.components;

/**
 * Base of the tools that only draw over the image (text, grid) and measure nothing.
 */
public abstract class AnnotationComponent extends ToolComponent {

	private static final long serialVersionUID = 1L;

	public AnnotationComponent(int width, int height, String type, int id, int numberOfPoints) {
		super(width, height, type, id, numberOfPoints);
	}

	/**
	 * Nothing is measured here, so every change only needs a repaint.
	 */
	@Override
	protected void sizeUpdated() {
		repaint();
	}

	@Override
	protected void anchorPointsUpdated() {
		repaint();
	}

	@Override
	protected void anchorPointMoved() {
		repaint();
	}
}
