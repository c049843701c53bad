package com.telnorix.ui.tools;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;

/**
 * JavaFX utils
 *
 */
public class WFxUtils {
	
	/**
	 * Converts a java AWT color into a fx color
	 * 
	 * @param c The java AWT color
	 * @return fxColor
	 */
	public static javafx.scene.paint.Color convertToFxColor(java.awt.Color c) {

		// Alpha is dropped, so the result is always opaque.
		return Color.rgb(c.getRed(), c.getGreen(), c.getBlue());
	}

	/**
	 * Converts a fx color into a java AWT color 
	 * 
	 * @param color The fx color
	 * @return awtColor
	 */
	public static java.awt.Color convertToAwtColor(javafx.scene.paint.Color color) {

		// Channels are truncated, not rounded: 0.5 gives 127. Alpha is dropped.
		return new java.awt.Color((int) (color.getRed() * 255), (int) (color.getGreen() * 255),
				(int) (color.getBlue() * 255));
	}

	/**
	 * Converts a fx color into a int
	 * 
	 * @param color The fx color
	 * @return value
	 */
	public static int convertFxColorToInt(Color color) {
		// Packs 0xRRGGBB with the alpha bits zero. For example, pure red gives 0xFF0000 =
		// 16711680.
		return (((int) (color.getRed() * 255) << 16) | ((int) (color.getGreen() * 255) << 8) | (int) (color.getBlue() * 255));
	}

	/**
	 * Generic numeric KeyPress filter
	 *
	 */
	public static class NumericFilter implements EventHandler<KeyEvent> {
		@Override
		public void handle(KeyEvent e) {
			// Only single keys are checked, not the resulting text, so "1-2,3" gets through.
			if (!"0123456789,-.".contains(e.getCharacter()) && !KeyCode.DELETE.equals(e.getCode())) {
				e.consume();
			}
		}
	}

	/**
	 * Generic positive numeric KeyPress filter
	 *
	 */
	public static class PositiveNumericFilter implements EventHandler<KeyEvent> {
		@Override
		public void handle(KeyEvent e) {
			if (!"0123456789,.".contains(e.getCharacter()) && (!KeyCode.DELETE.equals(e.getCode()))) {
				e.consume();
			}
		}
	}

	public static class PositiveNaturalNumericFilter implements EventHandler<KeyEvent> {
		@Override
		public void handle(KeyEvent e) {
			// Digits only, so no sign or decimal separator can be typed.
			if (!"0123456789".contains(e.getCharacter()) && (!KeyCode.DELETE.equals(e.getCode()))) {
				e.consume();
			}
		}
	}

	/**
	 * Generic binary numeric KeyPress filter
	 *
	 */
	public static class BinaryFilter implements EventHandler<KeyEvent> {
		@Override
		public void handle(KeyEvent e) {
			if (!"01".contains(e.getCharacter()) && (!KeyCode.DELETE.equals(e.getCode()))) {
				e.consume();
			}
		}
	}

	/**
	 * Generic pattern KeyPress listener
	 *
	 */
	public static class GenericNumericFilter implements EventHandler<KeyEvent> {
		/**
		 * A set of allowed characters, not a regular expression. A null pattern throws on the
		 * first key.
		 */
		private String pattern;

		public GenericNumericFilter(final String pattern) {
			this.pattern = pattern;
		}

		@Override
		public void handle(KeyEvent e) {
			if (!pattern.contains(e.getCharacter()) && (!KeyCode.DELETE.equals(e.getCode()))) {
				e.consume();
			}
		}
	}

}
