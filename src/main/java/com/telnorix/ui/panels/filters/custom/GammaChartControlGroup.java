/*
 * Builds the gamma filter's control. It passes the filter's LookupOpDecorator operation, the
 * active frame from the OperationManager singleton and the filter to a gamma chart helper, then
 * sizes the returned line chart and places it in the grid.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.charts.GammaControlFxChart;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.chart.LineChart;
import javafx.scene.layout.GridPane;

public class GammaChartControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        // The cast fails with ClassCastException for any other operation type.
        final GammaControlFxChart gammaControlFxChart = new GammaControlFxChart((LookupOpDecorator) filter.getBufferedImageOp(),
                OperationManager.getInstance().getActiveFrame(), filter);
        final LineChart gammaChart = gammaControlFxChart.createChart();
        gammaChart.getStyleClass().add("ws-chart-control");
        gammaChart.setPrefWidth(300);
        gammaChart.setMinWidth(300);
        gammaChart.setPrefHeight(250);

        // The chart is fixed at column 0, row 0, and rowIndex stays unchanged.
        grid.add(gammaChart, 0, 0);
    }
}
