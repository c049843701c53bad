/*
 * Plugin that supplies a toolbar, an anchor-pane URL, its controller, a tool factory and tool
 * nodes.
 */
package com.telnorix.plugin.tool;

import com.telnorix.plugin.Plugin;

import java.net.URL;
import java.util.List;

import javafx.scene.Node;

public interface ToolSet extends Plugin {
    URL getAnchorPaneURL();
    Object getToolBar();
    ToolBarControl getController();
    Object getToolFactory();
    List<Node> getToolElements();
}
