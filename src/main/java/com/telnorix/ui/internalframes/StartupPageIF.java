package com.telnorix.ui.internalframes;

import com.telnorix.ui.internalframes.startupframe.StartupPageController;

/**
 * Start page shown when the program starts and from the Window menu: the web start page, or the
 * default view while that page cannot be loaded.
 */
@SuppressWarnings("serial")
public class StartupPageIF extends WFxInternalFrame {

	public StartupPageIF() {
		super(760, 520, "Start page", StartupPageController.class.getResource("StartupPage.fxml"),
				false, true, false, true);
	}

}
