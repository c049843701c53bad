/*
 * Holds the pixel sizes and position that lay out the control bar. The fixed sizes are constants,
 * and the screen-dependent values are computed once, in the constructor, when getInstance first
 * runs. Those values read the main window's insets, so they reflect the window's state at that
 * first call.
 */
package com.telnorix.ui;

import com.telnorix.ui.bars.toolbar.ToolBar;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

import org.apache.log4j.Logger;

/**
 * Class UIController. This singleton class stores graphical constants.
 * 
 */
public class UIController {
	private Logger logger = Logger.getLogger(this.getClass());

	public int CONTROLBAR_MINHEIGHT;	
	public static final int CONTROLBAR_MINWIDTH = 360;

	public static final int CONTROLBAR_INNERBOX_MAXWIDTH = 336;
	public static final int CONTROLBAR_INNERBOX_MAXHEIGHT = 170;

	public static final int INNERBOX_WIDTH = 336;
	public static final int INNERBOX_HEIGHT = 170;
	
	/** Maximum width of a filter property in pixels. */
	public static final int FILTERPROPERTY_MAXWIDTH = 340;

	public int CONTROLBAR_X;
	public int CONTROLBAR_Y;

	/** Holder of the singleton instance. */
	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call, because the holder class is only loaded then.
		 */
		public static final UIController SINGLETONINSTANCE = new UIController();
	}

	/**
	 * UIController is Singleton.
	 * 
	 * @return instance
	 */
	public static UIController getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}

	/**
	 * Constructor. Initializes constants.
	 * 
	 */
	private UIController() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Rectangle maxWindowBounds = GraphicsEnvironment
			.getLocalGraphicsEnvironment().getMaximumWindowBounds();		
		
		// Usable height below the toolbar, for example 1040 - 30 - 8 - TOOLBAR_HEIGHT - 5 when the
		// maximum window bounds are 1040 high and the frame insets are 30 on top and 8 at the
		// bottom.
		CONTROLBAR_MINHEIGHT = maxWindowBounds.height
				- MainWindow.getInstance().getInsets().top
				- MainWindow.getInstance().getInsets().bottom - ToolBar.TOOLBAR_HEIGHT - 5;

		// Places the bar against the right edge with a 15 px margin, so a 1920 px wide screen
		// gives 1920 - 360 - 15 = 1545.
		CONTROLBAR_X = screenSize.width - CONTROLBAR_MINWIDTH - 15;
		CONTROLBAR_Y = 40;

		logger.debug("CBar height :: " + CONTROLBAR_MINHEIGHT);
		logger.debug("X :: " + CONTROLBAR_X);
		logger.debug("Y :: " + CONTROLBAR_Y);
	}

}
