/*
 * Displays, read-only, the histogram equalization transfer function. It takes the lookup data from
 * the filter's HistogramEqualizationOp when the group is created, plots it as one gray series on a
 * 0–255 line chart, and adds the chart's pane to the grid.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.HistogramEqualizationOp;
import com.telnorix.ui.charts.DataFxChart;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.chart.LineChart;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class HistogramEqualizationControlGroup extends ParameterGroupCreator<CustomParameter> {

    @Override
    public void createParameterGroup(final Filter filter, final CustomParameter parameter, final GridPane grid,
            final AtomicInteger rowIndex) {

        final DataFxChart dataFxChart = new DataFxChart();
        double min = 0d;
        double max = 255d;
        double width = 51d;
        dataFxChart.createLineChart(min, max, width);

        // The data is read once here, so the chart shows the function as it was when the group was
        // built.
        short[] data = ((HistogramEqualizationOp) filter.getBufferedImageOp()).getTransferFunction();
        dataFxChart.cleanAndAddData(data, "data", Color.GRAY, 0);

        final LineChart chart = (LineChart) dataFxChart.getChart();
        chart.getStyleClass().add("ws-chart-control");
        chart.setPrefWidth(300);
        chart.setMinWidth(300);
        chart.setPrefHeight(250);

        // The pane holding the chart is added, not the bare chart. The chart's own size settings
        // apply inside that pane.
        grid.add(dataFxChart.getPane(), 0, 0);
    }
}
