package com.telnorix.ui.panels.injection;

import javafx.scene.Group;

/**
 * Interface with which implementation a specific {@link WComponent} displays
 * controls. Provides a {@link Group} as UI grouping.
 * 
 */
public interface InjectableFxUIGroup {

	/**
	 * Upper width in pixels used by some groups for their top row.
	 */
	int MAXWIDTH = 340;

	public Group getGroup();
}
