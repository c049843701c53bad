/*
 * Builds the nonlinear RGB channel control from the filter's LookupOpDecorator operation and the
 * filter. The chart helper creates the line chart, which this group sizes and places on the next
 * grid row.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.ui.charts.RGBChannelControlFxChart;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.chart.LineChart;
import javafx.scene.layout.GridPane;

public class RGBChartNonlinearControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        final RGBChannelControlFxChart rgbControlFxChart =
                new RGBChannelControlFxChart((LookupOpDecorator) filter.getBufferedImageOp(), filter);
        final LineChart rgbChart = rgbControlFxChart.createChart();
        // The style class here differs from the linear variant's.
        rgbChart.getStyleClass().add("ws-chart-rgb-control");
        rgbChart.setPrefWidth(300);
        rgbChart.setMinWidth(300);
        rgbChart.setPrefHeight(250);

        // Takes the current row and advances rowIndex by one.
        grid.add(rgbChart, 0, rowIndex.getAndIncrement());
    }
}
