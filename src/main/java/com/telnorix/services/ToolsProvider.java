package com.telnorix.services;

import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.plugin.tool.ToolBarControl;
import com.telnorix.ui.components.AbstractToolFactory;
import com.telnorix.ui.components.ToolComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javafx.scene.control.ToggleGroup;

import org.apache.log4j.Logger;

/**
 * This a <i>singleton</i> class used to make available to 
 * all core-classes all information about the available <i>Tools</i>.
 * In particular it stores the corresponding <i>JavaFx Controls</i>,
 * the <i>factories</i> to create <i>ToolComponent</i> used to move over and draw onto 
 * images and the properties relative to the selected Tool.
 *
 */
public class ToolsProvider {
	
	private static Logger logger= Logger.getLogger(ToolsProvider.class );
	
	/**
	 * The list of all the factories creating ToolComponent objects 
	 */
	private List<AbstractToolFactory> toolFactoryList = new ArrayList<>();
	/**
	 * The list of all the controllers creating objects to manipulate a tool
	 */
	private List<ToolBarControl> controllersList = new ArrayList<>();
	
	/**
	 * The properties of the last selected tool
	 */
	private HashMap<String, Object> selectedToolProperties;
	
	/**
	 * The string representing the last selected tool.
	 */
	private String selectedTool = "null";
	/**
	 * All the tool ToggleButton in the app belong to this {@link ToggleGroup}
	 */
	private final ToggleGroup toggleGroup = new ToggleGroup();
	

	
	private static class SingletonHolder {
		public static final ToolsProvider SINGLETONINSTANCE = new ToolsProvider();
	}
	
	public static ToolsProvider getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}
	
	/**
	 * This is the constructor. It is private as the class is of type <i>singleton</i>.
	 */
	private ToolsProvider() {
		
		//default list of all the tools factories
		toolFactoryList.add(new ToolFactory());
		
		//reset the selected tool when no Toggle is selected anymore
		this.toggleGroup.selectedToggleProperty().addListener((ov, toggle, newToggle) -> 
				{if (newToggle == null) 
					selectedTool = "null"; });

	}

	/**
	 * This method is used to put in {@link ToolsProvider} a new factory related to a 
	 * new {@link ToolComponent} to be added for the image processing.
	 * @param factory the new factory to add.
	 */
	public void addFactory(AbstractToolFactory factory) {
		
		toolFactoryList.add(factory);
		
	}
	
	/**
	 * This method is used to add to {@link ToolsProvider} the controller for a new Tool.
	 * @param controller the controller to add to the list of all available controllers.
	 */
	public void addController(ToolBarControl controller) {
		
		controllersList.add(controller);
		
	}
	
	/**
	 * The method activates the factories defined in {@link ToolsProvider} for the requested
	 * tool component.
	 * @param iif the internal frame container for the component.
	 * @param tool the command related to the selected Tool.
	 * @return the new ToolComponent representing the widget.
	 */
	public ToolComponent getToolComponent(LayeredInternalFrame iif, String tool) {
		
		ToolComponent component = null;

		Iterator<AbstractToolFactory> iterator = toolFactoryList.iterator();
		
		while(iterator.hasNext()) {
			
			AbstractToolFactory factory = iterator.next();
			
			if (factory.hasComponent(tool))
				component = factory.createTool(iif.getImageWidth(), iif.getImageHeight(), tool);
			
		}
		
		return component;

	}
	
	/**
	 * 
	 * @return the selected Tool's command
	 */
	public String getSelectedToolCommand() {
		
		return this.selectedTool;
	}
	
	/**
	 * 
	 * @param selectedTool the selected Tool's command
	 */
	public void setSelectedTool(String selectedTool) {
		
		this.selectedTool = selectedTool;
		
	}
	
	
	
	/**
	 * 
	 * @return the selected Tool's properties
	 */
	public HashMap<String, Object> getSelectedToolProperties() {
		return selectedToolProperties;
	}

	/**
	 * 
	 * @param selectedToolProperties the properties for a tool as an {@link HashMap}.
	 */
	public void setSelectedToolProperties(HashMap<String, Object> selectedToolProperties) {
		this.selectedToolProperties = selectedToolProperties;
	}

	/**
	 * This method asks every registered controller to clear its tool selection.
	 */
	public void clearToolSelection() {
		
		Iterator<ToolBarControl> iterator = controllersList.iterator();

		while (iterator.hasNext()) {
			
			ToolBarControl controller = iterator.next();
			controller.clearToolSelection();
			
		}
		
	}
	
	/**
	 * 
	 * @return the {@link ToggleGroup} used by all <i>Tool</i> ToggleButton
	 */
	public ToggleGroup getToggleGroup() {
		
		return this.toggleGroup;
		
	}
	
}
