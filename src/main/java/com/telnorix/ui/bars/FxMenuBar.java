/*
 * Builds a JavaFX menu bar from an XML resource on the context class loader: each menuset element
 * becomes a top-level Menu named by its name attribute, and each menu element inside it becomes a
 * separator, a plain MenuItem or a CheckMenuItem. Every item carries its actioncommand text as its
 * node id and shares the one handler passed in, so the handler tells items apart by id. Parsing
 * errors are logged and the bar built so far is returned.
 */
package com.telnorix.ui.bars;

import java.io.InputStream;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FxMenuBar {
	
	private static Logger logger = Logger.getLogger(MenuBar.class);
	
	public static javafx.scene.control.MenuBar getMenuBar(String file, EventHandler<ActionEvent> evh) {
		javafx.scene.control.MenuBar menuBar = new javafx.scene.control.MenuBar();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// A missing resource yields a null stream, which makes parse throw; the catch below
			// then returns an empty bar.
			InputStream in = classLoader.getResourceAsStream(file);
			Document doc = db.parse(in);
			NodeList menuSetsList = doc.getElementsByTagName("menuset");
			for (int i = 0; i < menuSetsList.getLength(); i++) {
				Element element = (Element)menuSetsList.item(i);
				NodeList menuTag = element.getElementsByTagName("menu");
				String menuSetName = element.getAttribute("name");
				Menu menu = new Menu(menuSetName);
				menu.getStyleClass().add("ws-menu-bar");
				menuBar.getMenus().add(menu);
				for (int j = 0; j < menuTag.getLength(); j++) {
					Element menuElement = (Element)menuTag.item(j);
					// getElementsByTagName searches all descendants, so the first name element
					// found anywhere in the entry gives the label.
					String menuName = menuElement.getElementsByTagName("name").item(0).getTextContent();
					if (menuName.equals("separator")) {
						menu.getItems().add(new SeparatorMenuItem());
					} else {
						// The text "null" marks an entry without a type element; item(0) is then
						// null and the NullPointerException is swallowed.
						String type = "null";
						try {
							type = menuElement.getElementsByTagName("type").item(0).getTextContent();
						} catch (NullPointerException e) {
							
						}
						if (!type.equals("null")) {
							// Only "toggle" is handled, so an entry with any other type adds
							// nothing to the menu.
							switch (type) {
							case "toggle":
								CheckMenuItem cmi = new CheckMenuItem(menuName);
								cmi.setId(menuElement.getElementsByTagName("actioncommand").item(0).getTextContent());
								cmi.setOnAction(evh);
								menu.getItems().add(cmi);
							}
						} else {
							MenuItem menuItem = new MenuItem(menuName);
							menuItem.setId(menuElement.getElementsByTagName("actioncommand").item(0).getTextContent());
							menuItem.setOnAction(evh);
							menu.getItems().add(menuItem);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Unable to parse the menu XML file :: " + ex);
		}
		return menuBar;
	}
}
