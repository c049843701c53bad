/*
 * Imports image filters, filter sets and structuring elements from XML files and keeps them in one
 * shared instance. Files come either from a "filters" folder under the working directory, which
 * loadFilters scans, or from a file chooser. Each import unmarshals the file with JAXB. If
 * validation is on, it checks the file against a schema from the classpath and shows a modal
 * window when there are errors, so the user can decide whether to keep the result. Single filters
 * go into the default group and filter sets become new groups; both fire filterListeners.
 * Structuring elements go into a map keyed by name.
 */
package com.telnorix.services;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.manager.events.WAbstractListener;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.services.filters.FilterBean;
import com.telnorix.services.filters.FilterSetBean;
import com.telnorix.services.filters.StructuringElementBean;
import com.telnorix.services.filters.StructuringElementSetBean;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.internalframes.ModalWindowIF;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class FiltersProvider {

	private static Logger logger= Logger.getLogger(FiltersProvider.class);
	
	/**
	 * A copy-on-write list, so getFilters and getDefaultFilterGroup iterate over a snapshot while
	 * imports append groups.
	 */
	private final List<FilterGroup> filterGroups = new CopyOnWriteArrayList<>();

	/**
	 * Fired with a null argument after every accepted filter or filter-set import; structuring
	 * element imports do not fire it.
	 */
	public final  WAbstractListener<WChangeListener> filterListeners = new WAbstractListener<>();

	/**
	 * Registration order sets lookup precedence in getPluginClass.
	 */
	private final List<ClassLoader> loadersList = new ArrayList<>();

	/**
	 * Keyed by element name, so a later element with the same name replaces the earlier one.
	 */
	private final Map<String, StructuringElementBean> structuringElementsMap = new ConcurrentHashMap<>();

	/**
	 * One chooser is shared by all the no-argument import methods; each sets the accepted format
	 * before it opens the dialog.
	 */
	WFileChooserDecorator fileChooser= new WFileChooserDecorator();

	// Schema resources used to validate the imported XML files
	private final static String schemaFile="filter.xsd";
	/**
	 * Both names are resolved through the thread context class loader inside unmarshal.
	 */
	private final static String schemaFileStructuringElement="structuringelement.xsd";



	/**
	 * The JVM runs class initialization lazily and thread-safely, so the instance is created on
	 * the first getInstance call.
	 */
	private static class SingletonHolder {
		public static final FiltersProvider SINGLETONINSTANCE = new FiltersProvider();
	}

	public static FiltersProvider getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}
	
	


	/**
	 * Nothing is loaded here; loadFilters or an import method must be called to fill the groups
	 * and the map.
	 */
	private FiltersProvider() {

	}

	/**
	 * Only regular files whose names end in lowercase ".xml" are tried. File.listFiles gives no
	 * fixed order, so the order of the groups follows the file system. A file with any other root
	 * element is skipped. An exception that escapes the loop, for example from resolving the
	 * canonical path, is logged and ends the scan.
	 */
	public void loadFilters() {

		try {

			String appPath=new java.io.File( "." ).getCanonicalPath();
			
			File filtersFolder=new File(appPath, "filters");
			
			if (filtersFolder.exists() && filtersFolder.isDirectory()) {

				File[] listOfFiles =filtersFolder.listFiles();

				for (File file : listOfFiles) {

					if (file.isFile() && file.getName().endsWith(".xml")) {


						// Each check parses the file again, so a structuring element set is parsed
						// three times before it is imported.
						if (checkRootElement(file,"filter"))
							importFilter(file);
						else if (checkRootElement(file,"filterset"))
							importFilterSet(file);
						else if (checkRootElement(file,"structuringelementset"))
							importStructuringElementSet(file);

					}
				} 
			}

		} catch (Exception ex) {

			logger.error(ex);

		}

	}


	public void importFilter() {

		fileChooser.setAcceptedFileFormat("Walrus filter", "*.xml");
		// A null result means the dialog was cancelled, and nothing is imported.
		File selectedFilterFile=fileChooser.showOpenDialog();

		if (selectedFilterFile!=null) 
			importFilter(selectedFilterFile);

	}

	public void importFilter(File selectedFilterFile) {
		
		// Starts true; unmarshal sets it to false only when the user declines after validation
		// errors, which lets unmarshal report a second result besides the object it returns.
		AtomicBoolean accepted = new AtomicBoolean(true);
		FilterBean filterBindings= (FilterBean)
				unmarshal(accepted, new Class[]{FilterBean.class},selectedFilterFile,schemaFile);

		// A null object means unmarshalling failed and the exception was already logged.
		if (accepted.get() && filterBindings!=null) {

			// getDefaultFilterGroup may first create and append the Miscellaneous group.
			getDefaultFilterGroup().getFilters().add(filterBindings.toFilter());
			filterListeners.fireChangeEvent(null);

		}

	}


	public void importFilterSet() {

		fileChooser.setAcceptedFileFormat("Walrus filter set", "*.xml");
		File selectedFilterFile=fileChooser.showOpenDialog();

		if (selectedFilterFile!=null) 
			importFilterSet(selectedFilterFile);

	}



	public void importFilterSet(File selectedFilterFile) {

		AtomicBoolean accepted = new AtomicBoolean(true);
		FilterSetBean filterSetBindings= (FilterSetBean)
				unmarshal(accepted, new Class[]{FilterSetBean.class},selectedFilterFile,schemaFile);

		if (accepted.get() && filterSetBindings!=null) {

			// Each import adds a new group, even when a group with the same name already exists;
			// groups are not merged.
			FilterGroup filterGroup=new FilterGroup(filterSetBindings.getFiltersetname(), 0);

			filterSetBindings.addAllFilters(filterGroup);

			filterGroups.add(filterGroup);

			filterListeners.fireChangeEvent(null);

		}

	}



	public void importStructuringElementSet() {

		fileChooser.setAcceptedFileFormat("Walrus filter set", "*.xml");
		File selectedFilterFile=fileChooser.showOpenDialog();

		if (selectedFilterFile!=null) 
			importStructuringElementSet(selectedFilterFile);


	}


	/**
	 * Uses its own schema. Unlike the filter imports, it fires no change event.
	 */
	public void importStructuringElementSet(File file) {


		AtomicBoolean accepted = new AtomicBoolean(true);
		StructuringElementSetBean set=(StructuringElementSetBean)
				unmarshal(accepted, new Class[]{StructuringElementSetBean.class},file,schemaFileStructuringElement);

		if (accepted.get() && set!=null) {

			List<StructuringElementBean> structuringelements=set.getStructuringelements();

			for (StructuringElementBean structuringElementBean : structuringelements) {
				structuringElementsMap.put(structuringElementBean.getName(), structuringElementBean);
			}

		}

	}


	/**
	 * Builds a new JAXBContext on every call. It returns null if any step throws; otherwise it
	 * returns the unmarshalled object, even when there were validation errors that the user
	 * declined.
	 */
	private Object unmarshal(AtomicBoolean accepted, final Class[] klass, File file, String schemaSource) {

		Object unmarshalledObject = null;

		try {

			JAXBContext jaxbContext = JAXBContext.newInstance(klass);

			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			FilterValidationEventHandler filterValidationEventHandler=null;

			// Validation is on by default when the preference has never been set.
			if (AppConfig.getInstance().getPreferences().getBoolean("ValidateFiltersToSchema", true)) {

				ClassLoader classLoader=Thread.currentThread().getContextClassLoader();

				SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

				Schema schema=schemaFactory.newSchema(new StreamSource(classLoader.getResourceAsStream(schemaSource)));

				unmarshaller.setSchema(schema);

				filterValidationEventHandler=new FilterValidationEventHandler();

				// The handler returns true for every event, so JAXB keeps going and all errors are
				// collected, not just the first one.
				unmarshaller.setEventHandler(filterValidationEventHandler);

			}

			unmarshalledObject=unmarshaller.unmarshal(file);

			if (filterValidationEventHandler!=null && filterValidationEventHandler.errorFound) {

				// The ModalWindow with id 4 is the shared instance held by ModalWindowProvider, so
				// the details set below stay on it for later uses.
				ModalWindow modalWindow = ModalWindowProvider.getInstance().getModalWindow(4);

				modalWindow.setDetails("The following errors have been found during the validation of your filters: \n"+filterValidationEventHandler.getErrorMessage());

				ModalWindowIF modal = new ModalWindowIF(modalWindow);

				// the user decides whether to keep the content despite the validation errors
				accepted.set(modal.isCarryOn());

			}

		} catch (Exception e) {

			logger.error(e);

		}

		return unmarshalledObject;

	}




	/**
	 * Matches the name case-insensitively and takes the first match, so "MISCELLANEOUS" or
	 * "miscellaneous" would also be used. With no match, it creates "Miscellaneous" and appends it
	 * to the list.
	 */
	public FilterGroup getDefaultFilterGroup() {

		FilterGroup defaultFilterGroup=null;

		Iterator<FilterGroup> it=filterGroups.iterator();

		while (it.hasNext()) {

			FilterGroup filterGroup = it.next();

			if (filterGroup.getName().equalsIgnoreCase("miscellaneous")) {
				defaultFilterGroup=filterGroup;
				break;
			}

		}

		if (defaultFilterGroup==null) {
			defaultFilterGroup=new FilterGroup("Miscellaneous", 0);
			filterGroups.add(defaultFilterGroup);
		}

		return defaultFilterGroup;

	}



	/**
	 * The name must be in the map; for an unknown name the lookup gives null and se.getWidth()
	 * throws. The values are wrapped in a one-element Object array.
	 */
	public FilterKernel getStructuringElement(String structuringElementName) {

		StructuringElementBean se=structuringElementsMap.get(structuringElementName);

		return new FilterKernel(se.getWidth(), se.getHeight(), new Object[] {se.getValues()});

	}

	/**
	 * Returns the live map, so changes made by callers affect the provider.
	 */
	public Map<String, StructuringElementBean> getStructuringElementsMap() {

		return structuringElementsMap;
		
	}


	/**
	 * A sorted copy of the keys in String natural order, which is case-sensitive: "Disk" comes
	 * before "cross".
	 */
	public List<String> getStructuringElementsKeysSorted() {

		List<String> list = new ArrayList<String>(structuringElementsMap.keySet());
		Collections.sort(list);

		return list;

	}


	public void addClassLoader(ClassLoader classLoader) {

		loadersList.add(classLoader);

	}

	/**
	 * Returns the class from the first loader that can load it, or null if none can or no loader
	 * is registered. Only ClassNotFoundException moves the search on to the next loader; other
	 * errors propagate.
	 */
	public Class getPluginClass(String className) {

		Class klass = null;

		Iterator<ClassLoader> iterator = loadersList.iterator();

		while (iterator.hasNext()) {

			try {

				ClassLoader loader=iterator.next();

				klass=loader.loadClass(className);

				break;

			} catch (ClassNotFoundException ex) {
				// not found in this loader, try the next one
			}


		}

		return klass;

	}



	public List<FilterGroup> getFilterGroups() {

		return filterGroups;
		
	}

	/**
	 * A new flat list built in group order and then filter order; filters that appear in more than
	 * one group appear more than once.
	 */
	public List<Filter> getFilters() {
		
		List<Filter> filters = new ArrayList<>();
		
		Iterator<FilterGroup> it = filterGroups.iterator();
		
		while (it.hasNext()) {
			
			FilterGroup filterGroup = it.next();
			filters.addAll(filterGroup.getFilters());
			
		}
		
		return filters;
		
	}


	/**
	 * The comparison is exact. A file that cannot be parsed yields "", which matches none of the
	 * roots loadFilters asks for.
	 */
	public boolean checkRootElement(File file, String root) {

		if (getRootElement(file).equals(root))
			return true;
		else
			return false;

	}

	private String getRootElement(File file) {

		String rootName = "";
		
		try {
		
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// external entities and DTDs are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);

			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// try-with-resources closes the stream even when parsing throws.
			try (FileInputStream in = new FileInputStream(file)) {

				Document doc = db.parse(in);

				// getNodeName returns the qualified name, so a prefixed root such as "f:filter"
				// does not match "filter".
				rootName = doc.getDocumentElement().getNodeName();

			}
		
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		
		return rootName;
		
	}


	/**
	 * An inner class; unmarshal reads the private errorFound field directly after unmarshalling.
	 */
	public class FilterValidationEventHandler implements ValidationEventHandler {

		private StringBuffer errorBuffer = new StringBuffer();
		private boolean errorFound = false;

		@Override
		public boolean handleEvent(ValidationEvent event) {

			// Each event adds a block of message, URL, line and column, and each block starts with
			// a newline.
			errorBuffer.append("\nMESSAGE:  ").append(event.getMessage());
			errorBuffer.append("\nLOCATION");
			errorBuffer.append("\n    URL:  ").append(event.getLocator().getURL());
			errorBuffer.append("\n    LINE NUMBER:  ").append(event.getLocator().getLineNumber());
			errorBuffer.append("\n    COLUMN NUMBER:  ").append(event.getLocator().getColumnNumber());

			errorFound = true;

			// Always true, which tells JAXB to continue after the event.
			return errorFound;

		}

		public String getErrorMessage() {

			return errorBuffer.toString();

		}

		public boolean isErrorFound() {

			return errorFound;
			
		}

	}

}
