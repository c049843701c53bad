package com.telnorix.ui.components;

import com.telnorix.services.AppConfig;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Draggable handle of a {@link ToolComponent}.<br>
 * The location ({@link #getLocation()}, {@link #setLocation(int, int)}) is the centre of the
 * handle, in screen coordinates of the tool component (image pixel times zoom). The pixel
 * coordinates carry the "FirstPixelValue" shift, as the clicks in the image do.
 */
public class AnchorPoint extends JComponent implements MouseListener {

	private static final long serialVersionUID = 1L;

	private transient Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Size of the handle in screen pixels
	 */
	private static final int SIZE = 8;

	private int index = 0;
	private double zoom = 1;
	// image pixel coordinates
	private int pixelX;
	private int pixelY;
	// dragging support: screen position and local location when the drag started
	private boolean dragging = false;
	private int screenX;
	private int screenY;
	private int localX;
	private int localY;

	private Color color = Color.YELLOW;

	/**
	 * @param pixel image pixel coordinates
	 * @param zoom current zoom
	 */
	public AnchorPoint(Point pixel, double zoom) {
		this.pixelX = pixel.x;
		this.pixelY = pixel.y;
		setOpaque(false);
		setSize(SIZE, SIZE);
		setZoom(zoom);
	}

	/**
	 * Offset of the first pixel (0 or 1) as set in the preferences; pixel coordinates minus this
	 * shift are the indices into the image
	 */
	public static double getFirstPixelShift() {
		// The default is 1 while the preference is unset.
		return AppConfig.getInstance().getPreferences().getDouble("FirstPixelValue", 1);
	}

	/**
	 * Stores the zoom and places the handle on the centre of its pixel at that zoom
	 * @param zoom
	 */
	public void setZoom(double zoom) {
		this.zoom = zoom;
		double shift = getFirstPixelShift();
		// Adding 0.5 centres the handle on its pixel. For example, pixel 3 with shift 1 at zoom 2
		// gives (3 - 1 + 0.5) * 2 = 5.
		setLocation((int) ((pixelX - shift + 0.5) * zoom), (int) ((pixelY - shift + 0.5) * zoom));
	}

	/**
	 * Converts a screen location (centre of the handle) to image pixel coordinates
	 * @param screenLocation
	 */
	public void updatePixelCoordinates(Point screenLocation) {
		double shift = getFirstPixelShift();
		// This is the inverse of setZoom, truncated. For example, screen 5 at zoom 2 gives 5 / 2 +
		// 1 = 3.5, which becomes pixel 3 again.
		pixelX = (int) (screenLocation.x / zoom + shift);
		pixelY = (int) (screenLocation.y / zoom + shift);
	}

	public int getPixelCoordinateX() {
		return pixelX;
	}

	public int getPixelCoordinateY() {
		return pixelY;
	}

	public Point getPixelCoordinates() {
		return new Point(pixelX, pixelY);
	}

	@Override
	public void setLocation(int x, int y) {
		// Swing's location is the top left corner. Shifting by SIZE / 2 = 4 makes the overridden
		// location mean the centre.
		super.setLocation(x - SIZE / 2, y - SIZE / 2);
	}

	@Override
	public Point getLocation() {
		Point p = super.getLocation();
		// The centre is returned, which keeps it symmetric with setLocation.
		p.translate(SIZE / 2, SIZE / 2);
		return p;
	}

	/**
	 * Rotates this handle around the location of the pivot
	 * @param pivot
	 * @param degrees clockwise on screen
	 */
	public void rotateAroundAnchorPoint(AnchorPoint pivot, double degrees) {
		Point center = pivot.getLocation();
		Point p = getLocation();
		double rad = Math.toRadians(degrees);
		double dx = p.x - center.x;
		double dy = p.y - center.y;
		// Screen y points down, so a positive angle turns clockwise. For example, dx = 10, dy = 0
		// at 90 degrees gives (0, 10), straight below the pivot.
		double x = center.x + dx * Math.cos(rad) - dy * Math.sin(rad);
		double y = center.y + dx * Math.sin(rad) + dy * Math.cos(rad);
		setLocation((int) Math.round(x), (int) Math.round(y));
		// The pixel coordinates follow the rounded screen location.
		updatePixelCoordinates(getLocation());
	}

	/**
	 * Records the screen position and the current location at the start of a drag
	 * @param screen position on screen
	 */
	public void startDragging(Point screen) {
		// This is the state at the start of the drag. It is exposed through the getters for
		// whoever moves the handle.
		screenX = screen.x;
		screenY = screen.y;
		Point local = getLocation();
		localX = local.x;
		localY = local.y;
		dragging = true;
	}

	public void stopDragging() {
		dragging = false;
	}

	public boolean isDragging() {
		return dragging;
	}

	public int getScreenX() {
		return screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	public int getLocalX() {
		return localX;
	}

	public int getLocalY() {
		return localY;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setColor(Color color) {
		this.color = color;
		repaint();
	}

	/**
	 * Lets the handle react to the mouse by itself (press starts dragging)
	 */
	public void activateMouseListener() {
		// Removing first keeps repeated calls from registering the listener twice.
		removeMouseListener(this);
		addMouseListener(this);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// handles are not part of a saved image
		if (isPaintingForPrint()) return;
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setColor(color);
		g2D.fillOval(0, 0, SIZE - 1, SIZE - 1);
		g2D.setColor(Color.BLACK);
		g2D.drawOval(0, 0, SIZE - 1, SIZE - 1);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		startDragging(e.getLocationOnScreen());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		stopDragging();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setCursor(Cursor.getDefaultCursor());
	}
}
