/*
 * Pairs a menu sheet stream with the listener that handles that menu's actions.
 */
package com.telnorix.plugin;

import java.awt.event.ActionListener;
import java.io.InputStream;

public interface MenuExtensionProvider {
    InputStream getMenuSheet();
    ActionListener getMenuActionListener();
}
