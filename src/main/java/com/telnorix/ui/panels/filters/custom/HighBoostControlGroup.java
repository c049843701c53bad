/*
 * Adds no controls for a high-boost filter. The method body is empty, so the grid stays untouched
 * and rowIndex does not advance.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.layout.GridPane;

public class HighBoostControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {
    }
}
