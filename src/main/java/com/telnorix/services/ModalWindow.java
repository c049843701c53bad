/*
 * Holds the settings for one modal dialog: an id, a type that chooses an icon, and header, text
 * and details strings. The fields are public and also have setters, so either route changes them.
 */
package com.telnorix.services;

import org.apache.log4j.Logger;

/**
 * Simple class to define the properties of a ModalWindow
 *
 */
public class ModalWindow {

	private Logger logger=Logger.getLogger(getClass());

	/**
	 * The icon in use
	 */
	public enum ModalType {
		/**
		 * Each constant carries the classpath path of its icon image, read through getImagePath.
		 */
		INFO("/com/telnorix/resources/icons/modal_done.png"),
		WARNING("/com/telnorix/resources/icons/modal_warning.png"),
		ERROR("/com/telnorix/resources/icons/modal_error.png");

		private String imagePath;

		private ModalType(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImagePath() {
			return imagePath;
		}
	}

	private ModalType modalType;

	public int id;

	public String header="";

	public String text="";

	public String details="";

	/**
	 * Stores the arguments as given, replacing the "" defaults, so null arguments leave the fields
	 * null.
	 */
	public ModalWindow(int id, ModalType modalType,  String highlightedText, String normalText, String detailsText) {

		this.id=id;

		this.modalType=modalType;

		header=highlightedText;

		text=normalText;

		details=detailsText;

	}

	public ModalType getModalType() {
		return modalType;
	}

	public void setModalType(ModalType modalType) {
		this.modalType = modalType;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

}
