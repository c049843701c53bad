/*
 * Builds a tab pane with one non-closable tab per panel, taking titles and panels from two arrays
 * matched by index. Each panel is wrapped in a VBox, and a height listener on the tab pane tells
 * every panel how much height it has left as the pane is resized.
 */
package com.telnorix.ui.panels.utils;

import com.telnorix.ui.panels.HightAdjustableFxPanel;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

/**
 * The Control TabBar creator
 */
public class ControlTabCreator {

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Create a Javafx Tabbed Panel
     */
    public static TabPane createTabs(String[] names, HightAdjustableFxPanel[] panels) {

        // Titles and panels are paired by position, so the arrays must have equal length; two
        // empty arrays give an empty TabPane.
        if (names.length != panels.length) {
            throw new IllegalArgumentException("The length of the two input arrays must be the same");
        }

        TabPane tabPane = new TabPane();
        tabPane.getStyleClass().add("ws-tab-control");

        for (int i = 0; i < panels.length; i++) {
            final HightAdjustableFxPanel node = panels[i];
            // Each panel gets its own listener on the shared pane height, with the tab max height
            // subtracted and truncated to int: with a max tab height of 30 and a pane height of
            // 400.7, the panel is told 370.
            tabPane.heightProperty().addListener((observable, oldValue, newValue) ->
                    node.setNewHeightAvailable(newValue.intValue() - (int) tabPane.getTabMaxHeight()));
            tabPane.getTabs().add(addNewTab(names[i], node));
        }

        return tabPane;

    }

    /**
     * Add a new tab
     */
    private static Tab addNewTab(String text, final Node content) {

        Tab tab = new Tab();
        tab.setText(text);
        // Tabs cannot be closed, so the tab set stays as built.
        tab.setClosable(false);
        VBox vbox = new VBox();
        vbox.getChildren().add(content);
        tab.setContent(vbox);
        return tab;

    }

}
