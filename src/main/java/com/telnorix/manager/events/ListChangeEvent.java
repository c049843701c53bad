/*
 * Plain event object carrying only its source, for list notifications.
 */
package com.telnorix.manager.events;

import java.util.EventObject;

public class ListChangeEvent extends EventObject {

	public ListChangeEvent(Object source) {
		super(source);
	}
}
