/*
 * Swing component that paints one BufferedImage scaled by a zoom factor. When the image has an
 * alpha channel it first fills the background with a configured color. Its preferred size and
 * bounds are set to the image size times zoom, and it reacts to "zoom" property-change events by
 * calling setZoom.
 */
package com.telnorix.ui.panels;

import com.telnorix.services.AppConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class ImagePanel extends JPanel implements PropertyChangeListener
{
	private Logger logger = Logger.getLogger(this.getClass());
	private double zoom = 1;
	private BufferedImage image = null;
        private Color alphaBackgroundColor;
        /**
         * Nearest neighbour by default keeps hard pixel edges when zoomed in; a value set through
         * setInterpolation applies from the next paint.
         */
        private Object interpolation = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
	public ImagePanel(BufferedImage i)
	{
		image = i;
		setLayout(null);
		setPreferredSize(new Dimension(i.getWidth(), i.getHeight()));
		setBounds(0, 0, i.getWidth(), i.getHeight());
                alphaBackgroundColor = Color.WHITE;
                try{
                    // Read from AppConfig under "IIFAlphaColor". A value that is not a Color
                    // leaves white, and a failing lookup is logged and also leaves white.
                    Object colorObject = AppConfig.getInstance().getObject("IIFAlphaColor", Color.WHITE);
                    if (colorObject!=null&&colorObject instanceof Color) alphaBackgroundColor = (Color)colorObject;
                } catch (Exception ex){
                   logger.error(ex);
                }
	}

	@Override
	public void paintComponent(Graphics g)
	{
            Graphics2D g2D = (Graphics2D) g;            
            // Clearing happens before scaling, so the whole component area, not only the scaled
            // image, gets the background color.
            if (image.getColorModel().hasAlpha()){
               g2D.setBackground(alphaBackgroundColor);
               g2D.clearRect(0, 0, getWidth(), getHeight());
            } 
            g2D.scale(zoom, zoom);
            g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
            g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2D.drawImage(image, 0, 0, null);            
	}

	public double getZoom()
	{
		return zoom;
	}

	public void setZoom(double zoom)
	{
		this.zoom = zoom;
		// Sizes are truncated: a 101-pixel-wide image at zoom 0.5 becomes 50 pixels wide.
		setPreferredSize(new Dimension((int) (image.getWidth() * zoom),
				(int) (image.getHeight() * zoom)));
		setBounds(0, 0, (int) (image.getWidth() * zoom),
				(int) (image.getHeight() * zoom));
		repaint();
		revalidate();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		if ("zoom".equals(propertyName))
		{
			// The new value must be a Double, as LayeredScrollPanel's firePropertyChange with
			// double arguments produces; otherwise the cast throws.
			setZoom((double)evt.getNewValue());
			logger.debug("Zoom :: " + (double)evt.getNewValue());
		}
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public void setImage(BufferedImage i)
	{
		image = i;
		setLayout(null);
		// The current zoom is kept, so a replaced image shows at the same scale.
		setPreferredSize(new Dimension((int)(image.getWidth() * zoom), (int)(image.getHeight() * zoom)));
		setBounds(0, 0, (int)(image.getWidth() * zoom), (int)(image.getHeight() * zoom));
		repaint();
	}

        public Object getInterpolation() {
           return interpolation;
        }

        public void setInterpolation(Object interpolation) {
           this.interpolation = interpolation;
        }
}
