/*
 * Keeps every pixel whose RGB value lies within a Euclidean distance of a chosen colour and
 * replaces all others with a background colour. The three parameter objects are set from outside,
 * and filterProcess reads them on each call. The result goes into a new array, so the input pixels
 * are left unchanged.
 */
package com.telnorix.imaging.filters.color;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.ui.controls.parameters.ColorChooserControlParameter;
import com.telnorix.ui.controls.parameters.DoubleControlParameter;

import org.apache.log4j.Logger;

public class ColorSelectorOp extends AbstractOp {

	private transient Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Largest colour distance a pixel may have and still be kept; the test is inclusive.
	 */
	private DoubleControlParameter distance;

	/**
	 * Reference colour; only its red, green and blue channels enter the distance.
	 */
	private ColorChooserControlParameter color;

	/**
	 * Whole ARGB value written in place of every pixel that is too far from the reference colour.
	 */
	private ColorChooserControlParameter background;

	@Override
	public int[] filterProcess(int pixels[],int width,int height){
		
		int[] result = new int[pixels.length];
		
		logger.debug(Integer.toHexString(color.getColor()));
		logger.debug("R:" + color.getRed() + " G: " + color.getGreen() + " B:" + color.getBlue());
		
		logger.debug(Integer.toHexString(background.getColor()));
		logger.debug("R:" + background.getRed() + " G: " + background.getGreen() + " B:" + background.getBlue());
		
		int r,g,b;
		double d;
		for(int i=0;i<pixels.length;i++){
			
			//extract each color channel
			r = (16711680 & pixels[i]) >> 16;
			g = (65280 & pixels[i]) >> 8;
			b = (255 & pixels[i]) >> 0;
			
			// For reference (255,0,0) and pixel (250,3,4), d = sqrt(25+9+16) ≈ 7.07, so a distance
			// of 10 keeps the pixel; alpha plays no part.
			d = Math.sqrt(Math.pow(r-color.getRed(),2)+Math.pow(g-color.getGreen(),2)+Math.pow(b-color.getBlue(),2));
			
			if (d > distance.getValue()){
				result[i] = background.getColor();
			}
			else{
				// A kept pixel is copied whole, so it keeps its own alpha.
				result[i] = pixels[i];
			}
		}
		
		return result;
	}

	public DoubleControlParameter getDistance() {
		return distance;
	}

	public void setDistance(DoubleControlParameter distance) {
		this.distance = distance;
	}

	public ColorChooserControlParameter getColor() {
		return color;
	}

	public void setColor(ColorChooserControlParameter color) {
		this.color = color;
	}

	public ColorChooserControlParameter getBackground() {
		return background;
	}

	public void setBackground(ColorChooserControlParameter background) {
		this.background = background;
	}

}
