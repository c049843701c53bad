/*
 * Shows an icon label on a black panel that opens a popup of check-box items, one per string that
 * Utils.toStringList yields for Scaling.ScaleUnit. The items form one button group, so choosing
 * one clears the previous choice, and each sends its own label as the action command to the
 * listener passed to the constructor.
 */
package com.telnorix.ui.bars;

import com.telnorix.imaging.utils.Scaling;
import com.telnorix.ui.tools.Utils;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ScalePopupMenu extends JPanel {

	private JPopupMenu popup = new JPopupMenu();
	private JLabel showPopupLabel;
	private ButtonGroup group = new ButtonGroup();


	public ScalePopupMenu (ActionListener al) {
		this.initMenu(al);
		add(showPopupLabel);
		setBackground(Color.BLACK);
	}

	private void initMenu(ActionListener al) {
		ImageIcon icon = new ImageIcon(ScalePopupMenu.class.getResource("/com/telnorix/resources/icons/scaleset.png"));
		showPopupLabel = new JLabel(icon);
		showPopupLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The popup is placed 25 pixels below the top-left corner of this panel's parent,
				// not of the label.
				popup.show(getParent(), 0, 25);
			}
		});

		List<String> scaleUnits = Utils.toStringList(Scaling.ScaleUnit.class);
		Iterator<String> it = scaleUnits.iterator();
		while (it.hasNext()) {
			String string = it.next();
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(string);
			menuItem.addActionListener(al);
			menuItem.setActionCommand(string);
			group.add(menuItem);
			popup.add(menuItem);
		}

	}

}
