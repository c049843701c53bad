package com.telnorix.ui.components;

import com.telnorix.plugin.common.WComponent;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 * Base of every component layered over an image: tools, edges and point clouds.
 * It covers the whole image (image size times zoom), keeps the colour and zoom and
 * has its own property change support for the component events ("color", "rotationAngle",
 * "position", "measuredValue", ...), separate from the Swing property events.
 */
public abstract class AbstractWComponent extends WComponent {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Own listeners; transient and created on demand, since the component is serialized when a
	 * list row is dragged onto another image.
	 */
	private transient PropertyChangeSupport propertyChangeSupport;

	// image dimensions
	protected int width;
	protected int height;
	protected double zoom = 1;
	protected Color color = Color.RED;

	public AbstractWComponent(int width, int height) {
		this.width = width;
		this.height = height;
		setOpaque(false);
		setBounds(0, 0, width, height);
		setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Signal to subclasses that the zoom has changed
	 */
	protected abstract void zoomingApplied();

	/**
	 * Rotates the component by the given angle in degrees
	 * @param rotation
	 */
	protected abstract void rotate(double rotation);

	public abstract InjectableFxUIGroup getFxUIGroup();

	/**
	 * Rows of collected data, the columns in the order of {@link #getDataLabels()}
	 * @return
	 */
	public abstract double[][] getCollectedData();

	public abstract String[] getDataLabels();

	/**
	 * Resizes this component to the image size times zoom
	 * @param zoom
	 */
	public void setZoom(double zoom) {
		this.zoom = zoom;
		// The cast truncates. For example, width 101 at zoom 0.5 gives 50 screen pixels.
		setBounds(0, 0, (int) (width * zoom), (int) (height * zoom));
		setPreferredSize(new Dimension((int) (width * zoom), (int) (height * zoom)));
		// Called after the bounds are set, so subclasses already see the new size.
		zoomingApplied();
		repaint();
	}

	/**
	 * Rotates by the given degrees and fires "rotationAngle"
	 * @param rotationAngle
	 */
	public void setRotationAngle(double rotationAngle) {
		rotate(rotationAngle);
		// The old value is always null. PropertyChangeSupport then fires every time, even if the
		// angle is unchanged.
		firePropertyChangeEvent("rotationAngle", null, rotationAngle);
		repaint();
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		firePropertyChangeEvent("color", null, color);
		repaint();
	}

	/**
	 * The field is transient, so it is null after deserialization. Every use must therefore go
	 * through here.
	 */
	private PropertyChangeSupport getSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return propertyChangeSupport;
	}

	public void addPropertyListener(PropertyChangeListener listener) {
		getSupport().addPropertyChangeListener(listener);
	}

	public void removePropertyListener(PropertyChangeListener listener) {
		getSupport().removePropertyChangeListener(listener);
	}

	protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		getSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Only "zoom" is handled here, and its new value must be a Double.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("zoom".equals(evt.getPropertyName())) {
			setZoom((Double) evt.getNewValue());
		}
	}
}
