/*
 * Exposes a tool factory object and the JavaFX nodes that make up its tools.
 */
package com.telnorix.plugin;

import java.util.List;

import javafx.scene.Node;

public interface ToolExtensionProvider {
    Object getToolFactory();
    List<Node> getToolElements();
}
