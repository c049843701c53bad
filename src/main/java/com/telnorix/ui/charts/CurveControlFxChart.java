package com.telnorix.ui.charts;

import com.telnorix.manager.OperationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Shared parts of the transfer curve charts on 0..255 in and out: the axes and the bare chart,
 * the mouse position in chart values, movable control points, and for the per channel charts the
 * choice of the edited channel.
 */
abstract class CurveControlFxChart {

	protected static final String[] CHANNEL_NAMES = { "Red", "Green", "Blue" };
	/**
	 * Curves are sampled at 0, 5, ..., 255, which is 52 levels.
	 */
	protected static final int CURVE_STEP = 5;
	/** Control points closer than this (in chart values) to the mouse can be picked. */
	protected static final double PICK_DISTANCE = 25;

	protected LineChart<Number, Number> lChart;
	protected NumberAxis xAxis;
	protected NumberAxis yAxis;
	/**
	 * -1 while no control point is being dragged.
	 */
	protected int draggedControlPoint = -1;

	protected List<XYChart.Series<Number, Number>> channelSeries;
	/**
	 * Index into CHANNEL_NAMES and channelSeries, 0..2.
	 */
	protected int activeChannel = 0;

	/**
	 * Creates the 0..255 axes and a chart on them without padding, alternative fills or animation.
	 */
	protected LineChart<Number, Number> createBaseChart() {
		xAxis = new NumberAxis(0, 255, 50);
		yAxis = new NumberAxis(0, 255, 50);
		xAxis.setTickLabelFill(Color.WHITE);
		yAxis.setTickLabelFill(Color.WHITE);

		lChart = new LineChart<Number, Number>(xAxis, yAxis);
		lChart.setPadding(Insets.EMPTY);
		lChart.setAlternativeColumnFillVisible(false);
		lChart.setAlternativeRowFillVisible(false);
		lChart.setAnimated(false);
		return lChart;
	}

	/**
	 * Converts the mouse position to chart values, clamped to min..max.
	 */
	protected double[] toChartValues(MouseEvent event, double min, double max) {
		// Each axis converts the scene point in its own local coordinates, so x is read via xAxis
		// and y via yAxis.
		Point2D px = xAxis.sceneToLocal(event.getSceneX(), event.getSceneY());
		Point2D py = yAxis.sceneToLocal(event.getSceneX(), event.getSceneY());
		// Clamped before use: a mouse left of the plot with min 0 gives x 0.
		double x = Math.min(max, Math.max(min, xAxis.getValueForDisplay(px.getX()).doubleValue()));
		double y = Math.min(max, Math.max(min, yAxis.getValueForDisplay(py.getY()).doubleValue()));
		return new double[] { x, y };
	}

	/**
	 * The control point nearest to the chart values xy, -1 if none lies within PICK_DISTANCE.
	 */
	protected static int pickControlPoint(double[] controlX, double[] controlY, double[] xy) {
		// Starting at PICK_DISTANCE, a point exactly 25 away is not picked; on ties the lower
		// index wins.
		double best = PICK_DISTANCE;
		int picked = -1;
		for (int k = 0; k < controlX.length; k++) {
			double d = Math.hypot(controlX[k] - xy[0], controlY[k] - xy[1]);
			if (d < best) {
				best = d;
				picked = k;
			}
		}
		return picked;
	}

	/**
	 * Moves control point k to the chart values xy. End points keep their x; inner points stay at
	 * least one level away from their neighbours.
	 */
	protected static void moveControlPoint(double[] controlX, double[] controlY, int k, double[] xy) {
		// The end points (k 0 and last) keep their x and only move vertically.
		int last = controlX.length - 1;
		if (k > 0 && k < last) {
			// With neighbours at 64 and 192, a drag to x 10 gives 65 and one to 250 gives 191.
			controlX[k] = Math.min(controlX[k + 1] - 1, Math.max(controlX[k - 1] + 1, xy[0]));
		}
		// y is taken as given; the caller clamps it through toChartValues.
		controlY[k] = xy[1];
	}

	/**
	 * Ends the drag of a control point. The frame-modified event fires only on release, not on each
	 * drag step.
	 */
	protected void releaseControlPoint() {
		if (draggedControlPoint >= 0) {
			draggedControlPoint = -1;
			OperationManager.getInstance().fireActiveFrameModifiedEvent(null);
		}
	}

	/**
	 * The chart points of a curve: a symbol of the given colour on each control point and the curve
	 * value every CURVE_STEP levels between them.
	 */
	protected static List<XYChart.Data<Number, Number>> curvePoints(double[] controlX, double[] controlY, Color color,
			IntFunction<Number> curve) {
		List<XYChart.Data<Number, Number>> points = new ArrayList<XYChart.Data<Number, Number>>();
		int k = 0;
		for (int i = 0; i <= 255; i++) {
			// Needs controlX rising. A control point is emitted at the first level at or past its
			// x, so x 64.3 appears at i 65.
			boolean control = k < controlX.length && controlX[k] <= i;
			if (control) {
				XYChart.Data<Number, Number> data = new XYChart.Data<Number, Number>(controlX[k], controlY[k]);
				data.setNode(new Circle(4, color));
				points.add(data);
				k++;
			}
			// When a control point lies exactly on a sample level the sample is skipped, so no two
			// points share that x. k - 1 is valid here because control means k was just raised.
			if (i % CURVE_STEP == 0 && !(control && controlX[k - 1] == i)) {
				points.add(new XYChart.Data<Number, Number>(i, curve.apply(i)));
			}
		}
		return points;
	}

	/**
	 * Lets a click on a legend entry select that channel.
	 */
	protected void addLegendChannelSelection() {
		for (Node legendItem : lChart.lookupAll(".chart-legend-item")) {
			if (legendItem instanceof Label) {
				legendItem.setOnMouseClicked(event -> {
					// A label whose text is not a channel name selects nothing, but the click is
					// still consumed.
					for (int c = 0; c < 3; c++) {
						if (CHANNEL_NAMES[c].equals(((Label) legendItem).getText())) {
							setActiveChannel(c);
						}
					}
					event.consume();
				});
			}
		}
	}

	/**
	 * A secondary button press cycles to the next channel.
	 * @return whether the press was taken for that
	 */
	protected boolean cycleChannel(MouseEvent event) {
		if (event.getButton() == MouseButton.SECONDARY) {
			// Cycles 0, 1, 2, 0.
			setActiveChannel((activeChannel + 1) % 3);
			return true;
		}
		return false;
	}

	protected void setActiveChannel(int channel) {
		activeChannel = channel;
		lChart.setTitle(CHANNEL_NAMES[channel] + " channel");
		// The edited channel is drawn on top of the others.
		channelSeries.get(channel).getNode().toFront();
		for (XYChart.Data<Number, Number> data : channelSeries.get(channel).getData()) {
			if (data.getNode() != null) {
				data.getNode().toFront();
			}
		}
	}
}
