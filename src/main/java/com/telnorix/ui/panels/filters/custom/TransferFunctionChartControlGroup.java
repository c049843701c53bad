/*
 * Plots a filter's kernel as a transfer-function line chart. The x axis runs from 0 to the kernel
 * width minus one. A one-dimensional kernel becomes a single gray series, while a
 * multi-dimensional kernel gets one series per channel, colored from a fixed palette.
 */
package com.telnorix.ui.panels.filters.custom;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.ui.charts.DataFxChart;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.panels.filters.ParameterGroupCreator;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.chart.LineChart;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class TransferFunctionChartControlGroup extends ParameterGroupCreator<CustomParameter> {

    /**
     * The palette is indexed by channel number, so it covers kernels with up to four channels:
     * red, green, blue, then gray.
     */
    private static Color[] rgbPalette = { Color.RED, Color.GREEN, Color.BLUE, Color.GRAY };


    @Override
    public void createParameterGroup(Filter filter, CustomParameter parameter, GridPane grid, AtomicInteger rowIndex) {

        final FilterKernel kernel = filter.getFilterKernel();
        final DataFxChart dataFxChart = new DataFxChart();
        double min = 0d;
        // For a kernel 256 entries wide, the axis spans 0 to 255.
        double max = kernel.getWidth() - 1;
        double width = 51d;
        dataFxChart.createLineChart(min, max, width);

        switch (kernel.getDimension()) {
            case 1:
                // Only channel 0 is plotted, in gray.
                short[] data = kernel.getKernelAsShortArray(0);
                dataFxChart.appendData(data, "data", Color.GRAY, 0);
                break;
            default:
                for (int i = 0; i < kernel.getDimension(); i++) {
                    short[] _data = kernel.getKernelAsShortArray(i);
                    // Each channel i gets its own series, named "linedata" plus i and colored
                    // rgbPalette[i].
                    dataFxChart.appendData(_data, "linedata" + i, rgbPalette[i], i);
                }
        }

        final LineChart chart = (LineChart) dataFxChart.getChart();
        chart.getStyleClass().add("ws-chart-control");
        chart.setPrefWidth(300);
        chart.setMinWidth(300);
        chart.setPrefHeight(250);

        // The pane goes at column 0, row 0 and rowIndex is not advanced.
        grid.add(dataFxChart.getPane(), 0, 0);
    }
}
