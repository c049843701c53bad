package com.telnorix.ui.charts;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.manager.OperationManager;

import java.util.ArrayList;
import java.util.List;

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

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.apache.log4j.Logger;

/**
 * Smooth transfer curve per RGB channel: a natural cubic spline through five control points. The
 * end points move only vertically, the inner ones also horizontally between their neighbours. The
 * channel being edited is chosen by clicking its legend entry or cycled with the secondary mouse
 * button.
 */
public class RGBChannelControlFxChart {
	private Logger logger = Logger.getLogger(getClass());

	private static final String[] CHANNEL_NAMES = { "Red", "Green", "Blue" };
	private static final Color[] CHANNEL_COLORS = { Color.RED, Color.LIME, Color.BLUE };
	private static final int CURVE_STEP = 5;
	/** Control points closer than this (in chart values) to the mouse can be picked. */
	private static final double PICK_DISTANCE = 25;

	private LineChart<Number, Number> lChart;
	private NumberAxis xAxis;
	private NumberAxis yAxis;

	private List<XYChart.Series<Number, Number>> channelSeries;
	private int activeChannel = 0;
	private int draggedPoint = -1;

	/**
	 * Control points per channel: controlX[channel][k], controlY[channel][k]; x strictly rising.
	 */
	protected double[][] controlX = new double[3][];
	protected double[][] controlY = new double[3][];

	/**
	 * Look-up tables, one per channel in R, G, B order: maps each input intensity i (0 <= i < 256)
	 * to its output intensity lookUpTable[channel][i].
	 */
	public byte[][] lookUpTable = new byte[3][256];
	private LookupOpDecorator lookupOp;
	private Filter filter;

	public RGBChannelControlFxChart(LookupOpDecorator lookupOp, Filter filter) {
		this.filter = filter;
		this.lookupOp = lookupOp;

		// Each channel starts as the identity mapping.
		for (int c = 0; c < 3; c++) {
			controlX[c] = new double[] { 0, 64, 128, 192, 255 };
			controlY[c] = new double[] { 0, 64, 128, 192, 255 };
		}
		createLookupTable();
	}

	public LineChart<Number, Number> createChart() {
		xAxis = new NumberAxis(0, 255, 50);
		yAxis = new NumberAxis(0, 255, 50);
		xAxis.setTickLabelFill(Color.WHITE);
		yAxis.setTickLabelFill(Color.WHITE);

		lChart = new LineChart<Number, Number>(xAxis, yAxis);
		// Only the control points get a symbol; the curve itself is a plain line.
		lChart.setCreateSymbols(false);
		for (int c = 0; c < 3; c++) {
			XYChart.Series<Number, Number> series = new XYChart.Series<Number, Number>();
			series.setName(CHANNEL_NAMES[c]);
			lChart.getData().add(series);
			series.getNode().setStyle("-fx-stroke: " + toWeb(CHANNEL_COLORS[c]) + ";");
		}
		channelSeries = lChart.getData();
		for (int c = 0; c < 3; c++) {
			updateCurve(c);
		}
		lChart.setPadding(Insets.EMPTY);
		lChart.setAlternativeColumnFillVisible(false);
		lChart.setAlternativeRowFillVisible(false);
		lChart.setAnimated(false);
		setActiveChannel(0);

		// A click on a legend entry selects that channel.
		for (Node legendItem : lChart.lookupAll(".chart-legend-item")) {
			if (legendItem instanceof Label) {
				legendItem.setOnMouseClicked(event -> {
					for (int c = 0; c < 3; c++) {
						if (CHANNEL_NAMES[c].equals(((Label) legendItem).getText())) {
							setActiveChannel(c);
						}
					}
					event.consume();
				});
			}
		}

		lChart.setOnMousePressed(event -> {
			if (event.getButton() == MouseButton.SECONDARY) {
				setActiveChannel((activeChannel + 1) % 3);
				return;
			}
			// Picks the control point of the active channel nearest to the mouse.
			double[] xy = toChartValues(event);
			double best = PICK_DISTANCE;
			draggedPoint = -1;
			for (int k = 0; k < controlX[activeChannel].length; k++) {
				double d = Math.hypot(controlX[activeChannel][k] - xy[0], controlY[activeChannel][k] - xy[1]);
				if (d < best) {
					best = d;
					draggedPoint = k;
				}
			}
		});

		lChart.setOnMouseDragged(event -> {
			if (draggedPoint < 0) {
				return;
			}
			double[] xy = toChartValues(event);
			double[] xs = controlX[activeChannel];
			int last = xs.length - 1;
			// End points keep their x; inner points stay at least one level away from their neighbours.
			if (draggedPoint > 0 && draggedPoint < last) {
				xs[draggedPoint] = Math.min(xs[draggedPoint + 1] - 1, Math.max(xs[draggedPoint - 1] + 1, xy[0]));
			}
			controlY[activeChannel][draggedPoint] = xy[1];
			updateCurve(activeChannel);

			createLookupTable();
			lookupOp.setLookupTable(lookUpTable);
			// The chain is re-filtered on every drag event so the image updates live.
			OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
			event.consume();
		});

		lChart.setOnMouseReleased(event -> {
			if (draggedPoint >= 0) {
				draggedPoint = -1;
				// The frame-modified event fires only on release, not on each drag step.
				OperationManager.getInstance().fireActiveFrameModifiedEvent(null);
			}
		});
		return lChart;
	}

	/**
	 * Rebuilds every channel's table from its spline, rounded and clamped to 0..255.
	 */
	protected void createLookupTable() {
		for (int c = 0; c < 3; c++) {
			PolynomialSplineFunction spline = new SplineInterpolator().interpolate(controlX[c], controlY[c]);
			for (int i = 0; i < 256; i++) {
				lookUpTable[c][i] = (byte) (clamp(spline.value(i)) & 0xFF);
			}
		}
	}

	/**
	 * Redraws a channel's curve, with a symbol on each control point.
	 */
	private void updateCurve(int channel) {
		PolynomialSplineFunction spline = new SplineInterpolator().interpolate(controlX[channel], controlY[channel]);
		List<XYChart.Data<Number, Number>> points = new ArrayList<XYChart.Data<Number, Number>>();
		int k = 0;
		for (int i = 0; i <= 255; i++) {
			boolean control = k < controlX[channel].length && controlX[channel][k] <= i;
			if (control) {
				XYChart.Data<Number, Number> data = new XYChart.Data<Number, Number>(controlX[channel][k],
						controlY[channel][k]);
				data.setNode(new Circle(4, CHANNEL_COLORS[channel]));
				points.add(data);
				k++;
			}
			if (i % CURVE_STEP == 0 && !(control && controlX[channel][k - 1] == i)) {
				points.add(new XYChart.Data<Number, Number>(i, clamp(spline.value(i))));
			}
		}
		channelSeries.get(channel).getData().setAll(points);
	}

	private void setActiveChannel(int channel) {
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

	/**
	 * Converts the mouse position to chart values, clamped to 0..255.
	 */
	private double[] toChartValues(MouseEvent event) {
		Point2D px = xAxis.sceneToLocal(event.getSceneX(), event.getSceneY());
		Point2D py = yAxis.sceneToLocal(event.getSceneX(), event.getSceneY());
		double x = Math.min(255, Math.max(0, xAxis.getValueForDisplay(px.getX()).doubleValue()));
		double y = Math.min(255, Math.max(0, yAxis.getValueForDisplay(py.getY()).doubleValue()));
		return new double[] { x, y };
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	private static String toWeb(Color color) {
		return String.format("#%02x%02x%02x", (int) (color.getRed() * 255), (int) (color.getGreen() * 255),
				(int) (color.getBlue() * 255));
	}
}
