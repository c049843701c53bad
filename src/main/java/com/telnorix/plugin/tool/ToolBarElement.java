/*
 * Base JavaFX node for toolbar entries. It holds the tool id, an icon view and the 35-pixel button
 * size that subclasses apply.
 */
package com.telnorix.plugin.tool;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.image.ImageView;

public abstract class ToolBarElement extends Parent {

    protected ImageView imageView = new ImageView();

    protected static final int BUTTON_SIZE = 35;

    protected String TOOL_ID;

    public ToolBarElement(String id) {
        TOOL_ID = id;
    }

    public abstract String getToolId();

    /**
     * Returns this element itself as the node to place in a toolbar.
     */
    public Node getToolNode() {
        return this;
    }
}
