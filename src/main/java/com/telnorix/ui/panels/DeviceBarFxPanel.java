/*
 * Shows one label naming the device, starting as "Select device"; getInstance returns a shared
 * instance that the holder class creates on first use.
 */
package com.telnorix.ui.panels;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Label;

import org.apache.log4j.Logger;

public class DeviceBarFxPanel extends Parent {

	private Logger logger = Logger.getLogger(getClass());
	
	private static class SingletonHolder {
		public static final DeviceBarFxPanel SINGLETONINSTANCE = new DeviceBarFxPanel();
	}

	public static DeviceBarFxPanel getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}
	
	private final Label deviceNameLabel = new Label("Select device");

	public DeviceBarFxPanel() {
		super();
		getChildren().add(deviceNameLabel);
	}

	public void setText(String text) {
		// Posted with runLater, so any thread can call this; the label changes later on the JavaFX
		// thread, not before this returns.
		Platform.runLater(() -> deviceNameLabel.setText(text));
	}
}
