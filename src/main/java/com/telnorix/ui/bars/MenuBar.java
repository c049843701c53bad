/*
 * Builds the application's single Swing menu bar from the bundled menu.xml, where each menuset
 * becomes a top-level JMenu and each menu entry a separator, an empty submenu or an item whose
 * action command comes from its actioncommand element. Every item reports to the main window as
 * its ActionListener, and named listener elements attach hierarchy listeners that refresh the
 * item's enabled state from OperationManager or the system clipboard. Later, extendMenuBar merges
 * further XML streams into the same bar, reusing an existing menu when menuAlreadyAdded finds one
 * with the menuset's name.
 */
package com.telnorix.ui.bars;

import com.telnorix.manager.OperationManager;
import com.telnorix.ui.MainWindow;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.InputStream;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates the MenuBar for the Main Frame
 */
public class MenuBar {
	
	private Logger logger = Logger.getLogger(this.getClass());
	private JMenuBar menuBar;
	
	/**
	 * MenuBar constructor to create the menu bar
	 */
	private MenuBar() {
		this.menuBar = new JMenuBar();
		// Runs once, when the holder class is first loaded; MainWindow.getInstance() supplies the
		// listener for every item from menu.xml.
		this.createMenuBar("menu.xml", MainWindow.getInstance());
	}
	
	/**
	 * Used by singleton holder class to return MenuBar singleton instance
	 */
	private static class SingletonHolder {
		/**
		 * The JVM initialises the holder lazily and only once, so the first getInstance call
		 * builds the bar and later calls share it.
		 */
		public static final MenuBar SINGLETONINSTANCE = new MenuBar();
	}
	
	/**
	 * Gets the singleton instance of the MenuBar
	 * @return the singleton instance of the MenuBar
	 */
	public static MenuBar getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}
	
	/**
	 * Creates the menu bar from the menu xml file.
	 * @param file the menu xml file
	 * @param actionListener the observer to add the menuitem action listener to
	 */
	private void createMenuBar(String file, ActionListener actionListener) {
		
		// Each listener is shared by all items that name it and reads the item from the event, so
		// one instance serves many items; it re-evaluates the enabled flag whenever the item's
		// hierarchy changes, such as when its menu popup is shown.
		HierarchyListener imageOpenedListener = new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				JMenuItem item = (JMenuItem)e.getComponent();
				item.setEnabled(OperationManager.getInstance().isImageAvailable());
			}
		};
		
		HierarchyListener undoAvailableListener = new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				JMenuItem item = (JMenuItem)e.getComponent();
				item.setEnabled(OperationManager.getInstance().isUndoAvailable());
			}
		};
		
		HierarchyListener redoAvailableListener = new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				JMenuItem item = (JMenuItem)e.getComponent();
				item.setEnabled(OperationManager.getInstance().isRedoAvailable());
			}
		};
		
		HierarchyListener clipboardImageAvailableListener = new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				JMenuItem item = (JMenuItem)e.getComponent();
				// Asks the system clipboard on each change, so the item follows the clipboard
				// content at the moment the menu is shown.
				item.setEnabled(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
			}
		};
		
		HierarchyListener featureSelectedListener = new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				JMenuItem item = (JMenuItem)e.getComponent();
				item.setEnabled(OperationManager.getInstance().isFeatureSelected());
			}
		};
		
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			InputStream in = classLoader.getResourceAsStream(file);
			Document doc = db.parse(in);
			NodeList menuSetsList = doc.getElementsByTagName("menuset");
			for (int i = 0; i < menuSetsList.getLength(); i++) {
				Element element = (Element)menuSetsList.item(i);
				NodeList menuTag = element.getElementsByTagName("menu");
				String menuSetName = element.getAttribute("name");
				JMenu menu = new JMenu(menuSetName);
				menuBar.add(menu);
				
				for (int j = 0; j < menuTag.getLength(); j++) {
					Element menuElement = (Element)menuTag.item(j);
					String menuName = menuElement.getElementsByTagName("name").item(0).getTextContent();
					// An entry without a type element keeps the empty string and falls through to
					// a plain item.
					String menuType = "";
					NodeList typeNodes = menuElement.getElementsByTagName("type");
					if (typeNodes.getLength() >= 1) {
						menuType = menuElement.getElementsByTagName("type").item(0).getTextContent();
					}
					if (menuName.equals("separator")) {
						menu.addSeparator();
						
					} else if (menuType.equals("submenu")) {
						
						// The submenu is added empty; entries go into it only through
						// extendMenuBar, whose menuset name can match it via menuAlreadyAdded.
						JMenu subMenu = new JMenu(menuName);
						menu.add(subMenu);
					} else { 
						
						JMenuItem menuItem = new JMenuItem(menuName);
						NodeList accelerator = menuElement.getElementsByTagName("accelerator");
						if (accelerator.getLength() >= 1) {
							setAccelerator(menuItem, menuElement.getElementsByTagName("accelerator").item(0).getTextContent());
						}
						NodeList listeners = menuElement.getElementsByTagName("listener");
						// Unknown listener names match no case and are ignored.
						for (int k = 0; k < listeners.getLength(); k++) {
							String listener = menuElement.getElementsByTagName("listener").item(k).getTextContent();
							switch(listener) {
								case ("imageopenedlistener") :
									menuItem.addHierarchyListener(imageOpenedListener);
									break;
								case ("undoavailablelistener") :
									menuItem.addHierarchyListener(undoAvailableListener);
									break;
								case ("redoavailablelistener") :
									menuItem.addHierarchyListener(redoAvailableListener);
									break;
								case ("clipboardimageavailablelistener") :
									menuItem.addHierarchyListener(clipboardImageAvailableListener);
									break;
								case ("featureselectedlistener") :
									menuItem.addHierarchyListener(featureSelectedListener);
									break;
							}
						}
						// An entry without actioncommand makes item(0) null and throws here; the
						// catch below stops parsing, leaving the menus already added in place.
						menuItem.setActionCommand(menuElement.getElementsByTagName("actioncommand").item(0).getTextContent());
						menuItem.addActionListener(actionListener);
						menu.add(menuItem);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Unable to parse the menu XML file :: " + ex);
		}
	}
	
	/**
	 * Extends the menu bar with the menus described in the given menu xml stream
	 * @param in the menu xml stream
	 * @param actionListener the observer to notify
	 */
	public void extendMenuBar(InputStream in, ActionListener actionListener) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the stream comes from outside the application, so external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			NodeList menuSetsList = doc.getElementsByTagName("menuset");
			for (int i = 0; i < menuSetsList.getLength(); i++) {
				Element element = (Element)menuSetsList.item(i);
				NodeList menuTag = element.getElementsByTagName("menu");
				String menuSetName = element.getAttribute("name");
				// Reuses a menu of the same name, top-level or submenu, so several XML streams can
				// add to one menu instead of creating duplicates.
				JMenu menu = menuAlreadyAdded(menuSetName);
				if (menu == null) {
					menu = new JMenu(menuSetName);
					menuBar.add(menu);
				}
				for (int j = 0; j < menuTag.getLength(); j++) {
					Element menuElement = (Element)menuTag.item(j);
					// Unlike createMenuBar, type and listener elements are not read here, so every
					// non-separator entry becomes a plain item.
					String menuName = menuElement.getElementsByTagName("name").item(0).getTextContent();
					if (menuName.equals("separator")) {
						menu.addSeparator();
					} else {
						JMenuItem menuItem = new JMenuItem(menuName);
						NodeList accelerator = menuElement.getElementsByTagName("accelerator");
						if (accelerator.getLength() >= 1) {
							setAccelerator(menuItem, menuElement.getElementsByTagName("accelerator").item(0).getTextContent());
						}
						menuItem.setActionCommand(menuElement.getElementsByTagName("actioncommand").item(0).getTextContent());
						menuItem.addActionListener(actionListener);
						menu.add(menuItem);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Unable to parse the XML file :: " + ex);
			logger.debug(ex);
		}
	}
	
	/**
	 * Checks whether a menu of the given name has already been created
	 * @param name the name to check
	 * @return the menu if it has been added, null otherwise
	 */
	public JMenu menuAlreadyAdded(String name) {
		// Searches the bar's menus in order and, per menu, checks its own text before its
		// submenus, returning the first match; names are compared case-sensitively.
		JMenu added = null;
		for (int i = 0; i < this.menuBar.getMenuCount(); i++) {
			JMenu menu = this.menuBar.getMenu(i);
			// JMenuBar.getMenu returns null for a component that is not a JMenu, so such entries
			// are skipped.
			if (menu != null) {
				if (menu.getText().equals(name)) {
					added = menu;
					break;
				}
				added = checkSubMenus(menu, name);
				if (added != null) {
					break;
				}
			}
		}
		return added;
	}
	
	private JMenu checkSubMenus (JMenu menu, String name) {
		JMenu added = null;
		// Separators and plain items fail the instanceof test, so only JMenu children are compared
		// by text.
		for (int i = 0; i < menu.getItemCount(); i++) {
			Component c = menu.getMenuComponent(i);
			if (c instanceof JMenu) {
				JMenu m = (JMenu)c;
				if (m.getText().equals(name)) {
					added = m;
					break;
				}
				checkSubMenus((JMenu)c, name);
			}
		}
		return added;
	}
	
	/**
	 * The text is trimmed and parsed with KeyStroke.getKeyStroke, e.g. "control Z"; a string it
	 * cannot parse gives null, which leaves the item without an accelerator, and any exception is
	 * ignored so one bad accelerator does not stop the menu from loading.
	 */
	private void setAccelerator (JMenuItem menuItem, String accelerator) {
		try {
			menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator.trim()));
		} catch (Exception ex) {
			
		}
	}
	
	public JMenuBar getMenuBar() {
		return this.menuBar;
	}
}
