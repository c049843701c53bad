/*
 * Builds the saturation control. It requires the filter's image operation to be a SaturationOp,
 * which it casts and passes with the filter to a chart helper. The returned line chart gets the
 * nonlinear style class and a fixed size, and it occupies the next grid row.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.SaturationOp;
import com.telnorix.ui.charts.SaturationControlFxChart;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.chart.LineChart;
import javafx.scene.layout.GridPane;

public class SaturationChartControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        final SaturationControlFxChart saturationControlFxChart =
                new SaturationControlFxChart((SaturationOp) filter.getBufferedImageOp(), filter);
        final LineChart saturationChart = saturationControlFxChart.createChart();
        saturationChart.getStyleClass().add("ws-chart-nonlinear-control");
        saturationChart.setPrefWidth(300);
        saturationChart.setMinWidth(300);
        saturationChart.setPrefHeight(250);

        // Placing the chart advances rowIndex by one.
        grid.add(saturationChart, 0, rowIndex.getAndIncrement());
    }
}
