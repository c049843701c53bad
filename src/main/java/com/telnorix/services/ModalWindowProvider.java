package com.telnorix.services;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class creates all the ModalWindows defined in the 
 * modalWindows.xml file and make them available as a <i>global access point</i><br>
 * 
 * The class is <i>single-instance</i>.
 *
 * @see ModalWindow
 * 
 */
public class ModalWindowProvider {
	
	private Logger logger=Logger.getLogger(getClass());
	
	/**
	 * Keyed by the id attribute. A duplicate id replaces the earlier window.
	 */
	private HashMap<Integer, ModalWindow> modalWindowsMap=new HashMap<>();
	
	private static class SingletonHolder {
		public static final ModalWindowProvider SINGLETONINSTANCE = new ModalWindowProvider();
	}
	
	/**
	 * This method return the unique instance of this class
	 * @return the singleton instance of this class.
	 */
	public static ModalWindowProvider getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}

	/**
	 * This is the constructor. It is private as the class is of type <i>singleton</i>.
	 * It loads and parses the modalWindows.xml file.
	 */
	private ModalWindowProvider() {
		
		// A missing resource gives a null stream. Parsing then fails, the error is logged, and the
		// map stays empty.
		ClassLoader classLoader=Thread.currentThread().getContextClassLoader();

		InputStream in = classLoader.getResourceAsStream("modalWindows.xml");

		parseModalWindows(in);

	}


	/**
	 * Parses the input file and stores the related information about the {@link ModalWindow} in a Map object.
	 * @param in the InputStream representing the modalWindows.xml file, as obtained using the ClassLoader.
	 */
	private void parseModalWindows(InputStream in) {

		// One malformed entry (a bad id, an unknown modaltype, or a missing child tag) ends
		// parsing. Entries read before it are kept.
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();

			// We get a Document object by parsing the XML file
			Document doc = db.parse(in);

			NodeList windowsList = doc.getElementsByTagName("modalwindow");

			for (int i = 0; i < windowsList.getLength(); i++) {

				Element element=(Element) windowsList.item(i);

				int modalWindowId=Integer.parseInt(element.getAttribute("id"));
				ModalWindow.ModalType modalType=ModalWindow.ModalType.valueOf(element.getElementsByTagName("modaltype").item(0).getTextContent());
				String highlightedText=element.getElementsByTagName("header").item(0).getTextContent();
				String normalText=element.getElementsByTagName("text").item(0).getTextContent();
				String detailsText=element.getElementsByTagName("details").item(0).getTextContent();

				modalWindowsMap.put(modalWindowId,new ModalWindow(modalWindowId, modalType,  highlightedText, normalText, detailsText));

			}

		} catch (Exception ex)	{

			logger.error("Unable to parse the modalWindows XML file :: " + ex);

		}

	}
	
	
	/**
	 * This method return a {@link ModalWindow} stored in the Map using the <b>id</b> property as key.
	 * @return the ModalWindow object with the required <b>id</b> value.
	 */
	public ModalWindow getModalWindow(int id) {
		
		// Returns null for an unknown id.
		return modalWindowsMap.get(id);
		
	}

}
