/*
 * Gives an internal frame a flat single-colour bevel border, a 30-pixel title bar whose background
 * is the same colour whether active or not, a gear frame icon and no system menu.
 * BasicInternalFrameUI.installUI calls installDefaults before it creates the title pane, so the
 * colours and icon set there are in place when installUI goes on to style the created pane.
 */
package com.telnorix.ui.tools;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.apache.log4j.Logger;

/**
 * Class to Customize internal frames
 * 
 *
 */
public class CustomInternalFrameUI extends BasicInternalFrameUI {
	private Logger logger = Logger.getLogger(getClass());

	private Color borderColor;
	private Color titleColor;

	/**
	 * The colours are only stored here and take effect when the UI is installed.
	 */
	public CustomInternalFrameUI(JInternalFrame f, Color border, Color title) {
		super(f);
		borderColor = border;
		titleColor = title;

	}

	public void installUI(JComponent jc) {
		super.installUI(jc);
		// All the bevel shades share one colour, so the raised bevel draws as a flat border.
		Color borderDarkShadow = borderColor;
		Color borderHighlight = borderColor;
		Color borderShadow = borderColor;
		Color borderLight = borderColor;

		Border b = BorderFactory.createBevelBorder(BevelBorder.RAISED, borderShadow, borderHighlight, borderDarkShadow,
				borderShadow);

		// The north pane exists only after super.installUI has created the components.
		getNorthPane().setBorder(b);
		getNorthPane().setPreferredSize(new Dimension(360, 30));

		jc.setBorder(b);
		jc.setBackground(borderDarkShadow);

		// Hide the system menu of the title pane
		JMenu menu = (JMenu) ((BasicInternalFrameTitlePane.SystemMenuBar) getNorthPane().getComponent(0)).getComponent(0);

		// The cast requires the title pane's first child to be its SystemMenuBar, or a
		// ClassCastException follows.
		menu.removeAll();
		menu.setVisible(false);
	}

	@Override
	protected void installDefaults() {
		// These are written into the shared UIManager table before super.installDefaults and
		// before the title pane is created, so the pane reads titleColor.
		UIManager.put("InternalFrame.activeTitleBackground", new ColorUIResource(titleColor));
		UIManager.put("InternalFrame.inactiveTitleBackground", new ColorUIResource(titleColor));

		// set frame icon
		frame.setFrameIcon(new ImageIcon(ClassLoader.getSystemClassLoader().getResource("com/telnorix/resources/gear_16x16.png"), ""));

		super.installDefaults();
	}
}
