/*
 * Draws a live chart of JVM heap use. A timeline fires every second, reads Runtime's total and
 * free memory in MB, updates three labels and appends one point to each of three area series.
 * After 60 ticks the x axis slides forward one unit per tick and each series drops its oldest
 * point, so a fixed window stays visible. init must be called once to build the node and start the
 * timeline. It calls createChart, which creates the axis and series that nextTime later writes to.
 */
package com.telnorix.ui.panels;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import org.apache.log4j.Logger;

public class MemoryFxPanel {
	private Logger logger = Logger.getLogger(getClass());
	
    /**
     * The node returned by init, which holds the chart with the labels over it.
     */
    private Group root = new Group();
    private Label usedMemLabel = new Label();
    private Label freeMemLabel = new Label();
    private Label totalMemLabel = new Label();
    private Timeline animation;
    private XYChart.Series<Number, Number> usedMemoryDataSeries;
    private XYChart.Series<Number, Number> freeMemoryDataSeries;
    private XYChart.Series<Number, Number> totalMemoryDataSeries;
    private NumberAxis xAxis;
    /**
     * Width of the visible window in ticks, which is one per second.
     */
    private int xAxisLength = 60;
    /**
     * Tick counter used as the x value; it is incremented after each sample, so the first sample
     * sits at x = 0.
     */
    private int time = 0;
    private java.lang.Runtime runtime = java.lang.Runtime.getRuntime();
    /**
     * Bytes per MB (2^20). The integer division truncates, e.g. 1.5 MB of bytes shows as 1.
     */
    private static final int MB =  1048576;

    public MemoryFxPanel() {
    }

    public javafx.scene.Group init() {
        //todo fix memory label style by use style classes defined for memory text
        usedMemLabel.setId("memoryText");
        freeMemLabel.setId("memoryText");
        totalMemLabel.setId("memoryText");

        StackPane stackPane1 = new StackPane();
        stackPane1.setPrefSize(320, 180);
        stackPane1.setAlignment(Pos.TOP_RIGHT);
        VBox labelBox = new VBox();
        labelBox.getChildren().add(usedMemLabel);
        labelBox.getChildren().add(freeMemLabel);
        labelBox.getChildren().add(totalMemLabel);
        // The left inset pushes the labels into the right part of the 320-pixel-wide pane.
        StackPane.setMargin(labelBox,new Insets(5,0,0,240));
        stackPane1.getChildren().addAll(createChart(),labelBox);

        root.getChildren().add(stackPane1);
        // Prepare Timeline
        //todo make this binding to the JVM memory revent to save some cpu time
        animation = new Timeline();
        // Runs nextTime once per second; the indefinite cycle count below makes this repeat for as
        // long as the timeline plays. The handler runs on the FX thread, so it may change the
        // chart directly.
        animation.getKeyFrames().add(
                new KeyFrame(Duration.millis(1000),
                        new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent actionEvent) {
                                nextTime();
                                time++;
                            }
                        },
                        new KeyValue[0]
                )
        );
        animation.setCycleCount(Animation.INDEFINITE);
        animation.play();
        return root;
    }


    protected AreaChart<Number, Number> createChart() {
        // The x range starts at 0 to 60 with ticks every 5; nextTime moves both bounds later on.
        xAxis = new NumberAxis(0, xAxisLength, 5);
        // The y axis is fixed from 0 to the JVM's maximum heap in MB, with ticks every 50.
        NumberAxis yAxis = new NumberAxis(0, runtime.maxMemory()/MB, 50);
        final AreaChart<Number, Number> lc = new AreaChart<Number, Number>(xAxis, yAxis);
        lc.setId("lineStockDemo");
        // setup chart
        lc.setAnimated(false);
        xAxis.setLabel("Time");
        // Without this, the axis could keep 0 in its range after the bounds move forward.
        xAxis.setForceZeroInRange(false);
        yAxis.setLabel("Memory");
        //x and y axis to white colour
        xAxis.setTickLabelFill(Color.WHITE);
        yAxis.setTickLabelFill(Color.WHITE);
        // add starting data
        usedMemoryDataSeries = new XYChart.Series<Number, Number>();
        usedMemoryDataSeries.setName("Used Memory");
        freeMemoryDataSeries = new XYChart.Series<Number, Number>();
        freeMemoryDataSeries.setName("Free Memory");
        totalMemoryDataSeries = new XYChart.Series<Number, Number>();
        totalMemoryDataSeries.setName("Total Memory");
        // setup chart
        totalMemoryDataSeries.getData().add(new XYChart.Data<Number, Number>(0, 0));
        freeMemoryDataSeries.getData().add(new XYChart.Data<Number, Number>(0, 0));
        usedMemoryDataSeries.getData().add(new XYChart.Data<Number, Number>(0, 0));
        // Series go in the order total, free, used, so each later area is drawn over the earlier
        // one.
        lc.getData().add(totalMemoryDataSeries);
        lc.getData().add(freeMemoryDataSeries);
        lc.getData().add(usedMemoryDataSeries);
        //chart css
        lc.setPrefSize(320, 180);
        lc.setVerticalGridLinesVisible(false);
        lc.setAlternativeColumnFillVisible(false);
        lc.setAlternativeRowFillVisible(false);
        lc.setHorizontalGridLinesVisible(false);
        lc.setLegendVisible(false);
        //remove chart area gap
        lc.setPadding(Insets.EMPTY);

        // A series node exists only once the series belongs to a chart, so these ids must be set
        // after the adds above. The ids are hooks for styling.
        usedMemoryDataSeries.getNode().setId("usedMemory");
        freeMemoryDataSeries.getNode().setId("freeMemory");
        totalMemoryDataSeries.getNode().setId("totalMemory");
        return lc;
    }

    private void nextTime() {
        // Used memory is the heap currently reserved minus the part of it that is free.
        long used = (runtime.totalMemory() - runtime.freeMemory()) / MB;
        long free = runtime.freeMemory() / MB;
        long total = runtime.totalMemory() / MB;

        usedMemLabel.setText("Used: "+used+" MB");
        freeMemLabel.setText("Free:  "+free+" MB");
        totalMemLabel.setText("Total: "+total+" MB");

        usedMemoryDataSeries.getData().add(new XYChart.Data<Number, Number>(time, used));
        freeMemoryDataSeries.getData().add(new XYChart.Data<Number, Number>(time, free));
        totalMemoryDataSeries.getData().add(new XYChart.Data<Number, Number>(time, total));

        // get rid of old data
        if (time > xAxisLength) {
            xAxis.setLowerBound(xAxis.getLowerBound() + 1);
            xAxis.setUpperBound(xAxis.getUpperBound() + 1);
            usedMemoryDataSeries.getData().remove(0);
            freeMemoryDataSeries.getData().remove(0);
            totalMemoryDataSeries.getData().remove(0);
        }
    }
}
