package com.telnorix.ui.charts;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.manager.OperationManager;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.apache.log4j.Logger;

/**
 * Smooth transfer curve per RGB channel: a natural cubic spline through five control points. The
 * end points move only vertically, the inner ones also horizontally between their neighbours. The
 * channel being edited is chosen by clicking its legend entry or cycled with the secondary mouse
 * button.
 */
public class RGBChannelControlFxChart extends CurveControlFxChart {
	private Logger logger = Logger.getLogger(getClass());

	private static final Color[] CHANNEL_COLORS = { Color.RED, Color.LIME, Color.BLUE };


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
			// Equal x and y at five levels: the spline through collinear points is the line
			// itself, so each table starts as identity.
			controlX[c] = new double[] { 0, 64, 128, 192, 255 };
			controlY[c] = new double[] { 0, 64, 128, 192, 255 };
		}
		createLookupTable();
	}

	public LineChart<Number, Number> createChart() {
		createBaseChart();
		// Only the control points get a symbol; the curve itself is a plain line.
		lChart.setCreateSymbols(false);
		for (int c = 0; c < 3; c++) {
			XYChart.Series<Number, Number> series = new XYChart.Series<Number, Number>();
			series.setName(CHANNEL_NAMES[c]);
			lChart.getData().add(series);
			// getNode is read only after the series has joined the chart.
			series.getNode().setStyle("-fx-stroke: " + toWeb(CHANNEL_COLORS[c]) + ";");
		}
		// The chart's own data list, so index c is channel c.
		channelSeries = lChart.getData();
		for (int c = 0; c < 3; c++) {
			updateCurve(c);
		}
		setActiveChannel(0);
		addLegendChannelSelection();

		lChart.setOnMousePressed(event -> {
			if (cycleChannel(event)) {
				return;
			}
			// Picks the control point of the active channel nearest to the mouse.
			draggedControlPoint = pickControlPoint(controlX[activeChannel], controlY[activeChannel], toChartValues(event, 0, 255));
		});

		lChart.setOnMouseDragged(event -> {
			if (draggedControlPoint < 0) {
				return;
			}
			moveControlPoint(controlX[activeChannel], controlY[activeChannel], draggedControlPoint, toChartValues(event, 0, 255));
			updateCurve(activeChannel);

			createLookupTable();
			// All three tables are rebuilt, though only the active channel changed.
			lookupOp.setLookupTable(lookUpTable);
			// The chain is re-filtered on every drag event so the image updates live.
			OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
			event.consume();
		});

		lChart.setOnMouseReleased(event -> releaseControlPoint());
		return lChart;
	}

	/**
	 * Rebuilds every channel's table from its spline, rounded and clamped to 0..255.
	 */
	protected void createLookupTable() {
		for (int c = 0; c < 3; c++) {
			// SplineInterpolator needs at least three points with strictly rising x;
			// moveControlPoint keeps the inner x between its neighbours.
			PolynomialSplineFunction spline = new SplineInterpolator().interpolate(controlX[c], controlY[c]);
			for (int i = 0; i < 256; i++) {
				// A spline can overshoot between points. clamp brings it into 0..255, so 300
				// stores as 255.
				lookUpTable[c][i] = (byte) (clamp(spline.value(i)) & 0xFF);
			}
		}
	}

	/**
	 * Redraws a channel's curve, with a symbol on each control point.
	 */
	private void updateCurve(int channel) {
		PolynomialSplineFunction spline = new SplineInterpolator().interpolate(controlX[channel], controlY[channel]);
		channelSeries.get(channel).getData().setAll(
				curvePoints(controlX[channel], controlY[channel], CHANNEL_COLORS[channel], i -> clamp(spline.value(i))));
	}

	private static int clamp(double value) {
		// Rounds before clamping: -3.4 becomes 0 and 254.6 becomes 255.
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	private static String toWeb(Color color) {
		// Components 0..1 are scaled to 0..255, so Color.LIME gives "#00ff00".
		return String.format("#%02x%02x%02x", (int) (color.getRed() * 255), (int) (color.getGreen() * 255),
				(int) (color.getBlue() * 255));
	}
}
