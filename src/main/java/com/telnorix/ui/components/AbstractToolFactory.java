package com.telnorix.ui.components;

/**
 * Factory of {@link ToolComponent}s, used uniformly by the ToolsProvider;
 * plugins hand in their own implementations.
 */
public interface AbstractToolFactory {

	/**
	 * Creates the tool of the given type for an image of the given size
	 * @param width image width
	 * @param height image height
	 * @param type name of the tool
	 * @return
	 */
	public ToolComponent createTool(int width, int height, String type);

	/**
	 * @param type name of the tool
	 * @return true if this factory creates tools of the given type
	 */
	public boolean hasComponent(String type);
}
