package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.SaturationOp;
import com.telnorix.ui.charts.SaturationControlFxChart;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.chart.LineChart;
import javafx.scene.layout.GridPane;

/**
 * Builds the saturation chart; the filter's image op must be a SaturationOp or the cast fails.
 */
public class SaturationChartControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        final SaturationControlFxChart gammaControlFxChart =
                new SaturationControlFxChart((SaturationOp) filter.getBufferedImageOp(), filter);
        final LineChart rgbChart = gammaControlFxChart.createChart();
        rgbChart.getStyleClass().add("ws-chart-nonlinear-control");
        rgbChart.setPrefWidth(300);
        rgbChart.setMinWidth(300);
        rgbChart.setPrefHeight(250);

        // Takes the current row and advances rowIndex, so following groups are placed below the
        // chart.
        grid.add(rgbChart, 0, rowIndex.getAndIncrement());
    }
}
