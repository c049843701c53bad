/*
 * Creates a ToolComponent for a tool type name by mapping the name onto a ToolComponent.BaseType
 * constant, and tells callers which names it can handle. Each new component receives the width and
 * height passed in and the next value of a static counter. The counter is shared by all
 * ToolFactory instances and starts at 0. hasComponent lets a caller check a name before calling
 * createTool.
 */
package com.telnorix.services;

import com.telnorix.ui.components.AbstractToolFactory;
import com.telnorix.ui.components.AngleMeasureComponent;
import com.telnorix.ui.components.ArcMeasureComponent;
import com.telnorix.ui.components.CircularSelectionComponent;
import com.telnorix.ui.components.DistanceMeasureComponent;
import com.telnorix.ui.components.GridComponent;
import com.telnorix.ui.components.IntensityMeasureComponent;
import com.telnorix.ui.components.RadiusMeasureComponent;
import com.telnorix.ui.components.RectangularSelectionComponent;
import com.telnorix.ui.components.ScaleMeasureComponent;
import com.telnorix.ui.components.TextComponent;
import com.telnorix.ui.components.ToolComponent;

/**
 * The concrete factory for the available ToolComponent.<br>
 * The class implements AbstractToolFactory thus to be uniformly
 * used in the {@link ToolsProvider}
 *
 */
public class ToolFactory implements AbstractToolFactory {
	
	/**
	 * The id assigned to the next created ToolComponent
	 */
	private static int toolComponentUniqueID=0;

	@Override
	public ToolComponent createTool(int width, int height, String type) {
		
		ToolComponent toolComponent = null;
		
		// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		// null, so callers should check hasComponent first. A BaseType constant with no case below
		// returns null.
		switch (ToolComponent.BaseType.valueOf(type)) {
		
		case MEASURE_INTENSITY:
			// Post-increment: the first component created gets id 0, the next one 1, whatever
			// their tool types.
			toolComponent = new IntensityMeasureComponent(width, height, toolComponentUniqueID++);
			break;
		
		case MEASURE_ANGLE:
			toolComponent = new AngleMeasureComponent(width, height, toolComponentUniqueID++);
			break;
			
		case MEASURE_DISTANCE:
			toolComponent = new DistanceMeasureComponent(width, height, toolComponentUniqueID++);
			break;
		
		case MEASURE_RADIUS:
			toolComponent = new RadiusMeasureComponent(width, height, toolComponentUniqueID++);
			break;
		
		case MEASURE_ARC:
			toolComponent = new ArcMeasureComponent(width, height, toolComponentUniqueID++);
			break;
			
		case MEASURE_SCALE:
			toolComponent = new ScaleMeasureComponent(width, height, toolComponentUniqueID++);
			break;
			
		case SELECT_RECTANGULAR:
			toolComponent = new RectangularSelectionComponent(width, height, toolComponentUniqueID++);
			break;
			
		case SELECT_CIRCLE:
			toolComponent = new CircularSelectionComponent(width, height, toolComponentUniqueID++);
			break;
			
		case ANNOTATION:
			toolComponent = new TextComponent(width, height, toolComponentUniqueID++);
			break;
			
		case GRID:
			toolComponent = new GridComponent(width, height, toolComponentUniqueID++);
			break;
			
		}
		
		return toolComponent;

	}

	/**
	 * Returns true for any BaseType constant name, including one that createTool has no case for.
	 * Returns false for an unknown or null name, since the exception is caught.
	 */
	@Override
	public boolean hasComponent(String type) {
		
		try {
			
			ToolComponent.BaseType.valueOf(type);
			
			return true;
			
		} catch (Exception e) {
			
			return false;
			
		}
		
	}

}
