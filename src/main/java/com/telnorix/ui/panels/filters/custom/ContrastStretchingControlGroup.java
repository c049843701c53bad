/*
 * Builds the editing control for a contrast-stretch filter. It hands the filter's image operation,
 * cast to LookupOpDecorator, together with the active frame from the OperationManager singleton
 * and the filter itself, to a chart helper. It then styles and sizes the line chart that helper
 * creates and puts the chart in the grid.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.charts.ContrastStretchControlFxChart;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.chart.LineChart;
import javafx.scene.layout.GridPane;

public class ContrastStretchingControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        // The cast throws ClassCastException unless the filter's image operation is a
        // LookupOpDecorator.
        final ContrastStretchControlFxChart contrastStretchControlFxChart = new ContrastStretchControlFxChart(
                (LookupOpDecorator) filter.getBufferedImageOp(), OperationManager.getInstance().getActiveFrame(), filter);
        final LineChart contrastChart = contrastStretchControlFxChart.createChart();
        contrastChart.getStyleClass().add("ws-chart-control");
        contrastChart.setPrefWidth(300);
        contrastChart.setMinWidth(300);
        contrastChart.setPrefHeight(250);

        // The chart always goes at column 0, row 0, and rowIndex is neither read nor advanced.
        grid.add(contrastChart, 0, 0);
    }
}
