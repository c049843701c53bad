package com.telnorix.ui.components;

import com.telnorix.imaging.utils.Scaling.ScaleUnit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Ruler shown in the header of the image frame's scroll pane. Orientation 0 is the ruler along x
 * (column header), 1 the ruler along y (row header). Labels are in the chosen unit and follow the
 * zoom of the layered panel.
 */
public class ScrollScale extends JComponent implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private static transient Logger logger = Logger.getLogger(ScrollScale.class);

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	/**
	 * Thickness of the ruler, the same as the corner holding the ScalePopupMenu
	 */
	public static final int SIZE = 25;
	/**
	 * Least screen distance between two labelled ticks
	 */
	private static final int MIN_LABEL_SPACING = 50;
	private static final int SUBDIVISIONS = 5;

	private int orientation;
	private int imageWidth;
	private int imageHeight;
	private double zoom = 1;
	/**
	 * Unit the scale was set in and its value per image pixel (the frame's "pixelPerUnit")
	 */
	private ScaleUnit scaleUnit;
	private double unitsPerPixel = 1;
	/**
	 * Unit shown and its value per image pixel
	 */
	private ScaleUnit displayUnit;
	private double displayUnitsPerPixel = 1;

	private Color backgroundColor = Color.BLACK;
	private Color foregroundColor = Color.LIGHT_GRAY;
	private NumberFormat numberFormat = NumberFormat.getInstance();

	public ScrollScale(int orientation, ScaleUnit unit, int imageWidth, int imageHeight) {
		this.orientation = orientation;
		this.scaleUnit = unit;
		this.displayUnit = unit;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
		updatePreferredSize();
	}

	/**
	 * Length of the ruler along x (orientation 0)
	 */
	public void setPreferredWidth(int width) {
		setPreferredSize(new Dimension(width, SIZE));
	}

	/**
	 * Length of the ruler along y (orientation 1)
	 */
	public void setPreferredHeight(int height) {
		setPreferredSize(new Dimension(SIZE, height));
	}

	private void updatePreferredSize() {
		if (orientation == HORIZONTAL) {
			setPreferredWidth((int) (imageWidth * zoom));
		} else {
			setPreferredHeight((int) (imageHeight * zoom));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("zoom".equals(evt.getPropertyName())) {
			// The new value must be a Double, or the cast throws.
			zoom = (Double) evt.getNewValue();
			updatePreferredSize();
			// Revalidating lets the scroll pane lay out again with the new preferred length.
			revalidate();
			repaint();
		}
	}

	/**
	 * Sets the image scale; the value is the length in the given unit of one image pixel.
	 */
	public void setScale(ScaleUnit unit, double unitsPerPixel) {
		this.scaleUnit = unit;
		this.unitsPerPixel = unitsPerPixel;
		this.displayUnit = unit;
		this.displayUnitsPerPixel = unitsPerPixel;
		repaint();
	}

	/**
	 * Shows the ruler in another unit. Pixels are always available; a length unit only when the
	 * scale was set in a length unit, since pixels do not convert to lengths.
	 */
	public void changeScale(ScaleUnit unit) {
		if (unit == ScaleUnit.PIXEL) {
			displayUnit = unit;
			displayUnitsPerPixel = 1;
		} else if (scaleUnit != ScaleUnit.PIXEL) {
			displayUnit = unit;
			displayUnitsPerPixel = scaleUnit.convert(unitsPerPixel, unit);
		} else {
			// The shown unit and its value stay unchanged.
			logger.debug("Scale set in pixels, cannot show " + unit);
		}
		repaint();
	}

	/**
	 * Length in display units between two labelled ticks: the smallest 1, 2 or 5 times a power
	 * of ten that keeps the labels MIN_LABEL_SPACING screen pixels apart.
	 */
	private double getLabelStep() {
		// Display units covered by MIN_LABEL_SPACING screen pixels. For example, 0.1 units per
		// pixel at zoom 2 give 2.5, power 1, and a step of 5.
		double minStep = MIN_LABEL_SPACING * displayUnitsPerPixel / zoom;
		double power = Math.pow(10, Math.floor(Math.log10(minStep)));
		// For a positive finite minStep the factor 10 always passes, because power <= minStep < 10
		// * power.
		double[] factors = {1, 2, 5, 10};
		for (double factor : factors) {
			if (factor * power >= minStep) {
				return factor * power;
			}
		}
		return 10 * power;
	}

	/**
	 * Screen distance between two ticks, at least 1
	 */
	public int getIncrement() {
		double tickStep = getLabelStep() / SUBDIVISIONS;
		// For example, a label step of 5 gives a tick step of 1 unit. At 0.1 units per pixel and
		// zoom 2 that is 1 / 0.1 * 2 = 20 screen pixels.
		int increment = (int) Math.round(tickStep / displayUnitsPerPixel * zoom);
		// Clamping to 1 keeps callers from stepping by 0.
		return Math.max(1, increment);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Rectangle clip = g2D.getClipBounds();
		// Without a clip the whole component is repainted.
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		g2D.setColor(backgroundColor);
		g2D.fillRect(clip.x, clip.y, clip.width, clip.height);
		g2D.setColor(foregroundColor);
		g2D.setFont(getFont());

		double labelStep = getLabelStep();
		double tickStep = labelStep / SUBDIVISIONS;
		// screen pixels per display unit
		double scale = zoom / displayUnitsPerPixel;
		// Fraction digits follow the step: 0.05 gives ceil(1.3) = 2. Steps of 1 and above give 0,
		// with negatives clamped.
		numberFormat.setMaximumFractionDigits(Math.max(0, (int) Math.ceil(-Math.log10(labelStep))));

		int start = orientation == HORIZONTAL ? clip.x : clip.y;
		int end = orientation == HORIZONTAL ? clip.x + clip.width : clip.y + clip.height;
		// first tick at or before the visible start, labels are drawn after their tick so one more
		// step back keeps a partly visible label
		long first = (long) Math.floor(start / scale / tickStep) - SUBDIVISIONS;
		// Last tick at or beyond the visible end.
		long last = (long) Math.ceil(end / scale / tickStep);
		// No ticks before index 0, so the ruler starts at the image origin.
		for (long i = Math.max(0, first); i <= last; i++) {
			// Computed from the index rather than summed, so rounding does not drift along the
			// ruler.
			int pos = (int) Math.round(i * tickStep * scale);
			boolean labelled = i % SUBDIVISIONS == 0;
			int tickLength = labelled ? SIZE / 2 : SIZE / 5;
			if (orientation == HORIZONTAL) {
				g2D.drawLine(pos, SIZE - 1, pos, SIZE - 1 - tickLength);
			} else {
				g2D.drawLine(SIZE - 1, pos, SIZE - 1 - tickLength, pos);
			}
			if (labelled) {
				String text = numberFormat.format(i * tickStep);
				// Only the origin label carries the unit name.
				if (i == 0) {
					text = text + " " + displayUnit.getDisplayValue();
				}
				if (orientation == HORIZONTAL) {
					g2D.drawString(text, pos + 2, SIZE / 2 - 1);
				} else {
					// text runs upwards along the vertical ruler
					Graphics2D gText = (Graphics2D) g2D.create();
					gText.translate(SIZE / 2 - 1, pos + 2);
					gText.rotate(-Math.PI / 2);
					// Starting at minus the text width makes the string end next to its tick, so
					// it lies past pos and reads upwards.
					gText.drawString(text, -gText.getFontMetrics().stringWidth(text), 0);
					gText.dispose();
				}
			}
		}
	}
}
