package com.telnorix.plugin.common;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * Component type that can be layered over an image frame.
 */
public abstract class WComponent extends JComponent implements PropertyChangeListener, Serializable {
}
