package com.telnorix.ui.charts;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.apache.log4j.Logger;

/**
 * Gamma curve Y = 255 * (X / 255)^gamma with one handle. Dragging the handle sets gamma so that
 * the curve passes through it, rebuilds the look-up table and re-filters the chain.
 */
public class GammaControlFxChart extends CurveControlFxChart {
	private Logger logger = Logger.getLogger(getClass());

	private static final double MIN_GAMMA = 0.05;
	private static final double MAX_GAMMA = 20;

	private XYChart.Series<Number, Number> curveSeries;
	private XYChart.Data<Number, Number> handle;

	/**
	 * Look-up table: maps each input intensity i (0 <= i < 256)
	 * to its output intensity lookUpTable[i].
	 */
	public byte[] lookUpTable = new byte[256];
	private double gamma = 1;
	private LookupOpDecorator lookupOp;
	private ImageFrame iif;
	private Filter filter;

	public GammaControlFxChart(LookupOpDecorator lookupOp, ImageFrame iif, Filter filter) {
		this.filter = filter;
		this.lookupOp = lookupOp;
		this.iif = iif;

		// Starts as the identity mapping (gamma 1), so output equals input until the handle moves.
		createLookupTable(gamma);
	}

	public LineChart<Number, Number> createChart() {
		createBaseChart();
		curveSeries = new XYChart.Series<Number, Number>();
		curveSeries.setName("Gamma");
		XYChart.Series<Number, Number> handleSeries = new XYChart.Series<Number, Number>();
		handleSeries.setName("Handle");
		// Starts on the identity line, matching gamma 1.
		handle = new XYChart.Data<Number, Number>(128, 128);
		handle.setNode(new Circle(5, Color.WHITE));
		handleSeries.getData().add(handle);

		// Only the handle gets a symbol; the curve is drawn as a plain line.
		lChart.setCreateSymbols(false);
		lChart.getData().add(curveSeries);
		lChart.getData().add(handleSeries);
		lChart.setLegendVisible(false);
		lChart.setTitle(titleText());
		// updateCurve needs curveSeries, so the curve can only be drawn once the series exists
		// here.
		updateCurve();

		lChart.setOnMousePressed(this::moveHandle);
		lChart.setOnMouseDragged(this::moveHandle);
		lChart.setOnMouseReleased(event -> {
			// The frame-modified event fires only on release, not on each drag step.
			OperationManager.getInstance().fireActiveFrameModifiedEvent(iif);
		});
		return lChart;
	}

	/**
	 * Moves the handle under the mouse, inside the open square (0, 255), and derives gamma from it.
	 */
	private void moveHandle(MouseEvent event) {
		// Clamping to 1..254 keeps x / 255 and y / 255 strictly between 0 and 1. Both logs are
		// then finite and negative, and the divisor is never 0.
		double[] xy = toChartValues(event, 1, 254);
		double x = xy[0];
		double y = xy[1];

		// A handle at (64, 128) gives ln(0.502) / ln(0.251) = -0.689 / -1.382 ≈ 0.50.
		gamma = Math.min(MAX_GAMMA, Math.max(MIN_GAMMA, Math.log(y / 255) / Math.log(x / 255)));
		handle.setXValue(x);
		// y is taken from the clamped gamma, so at a gamma limit the handle sits on the curve, not
		// under the mouse.
		handle.setYValue(255 * Math.pow(x / 255, gamma));
		updateCurve();
		lChart.setTitle(titleText());

		createLookupTable(gamma);
		lookupOp.setLookupTable(lookUpTable);
		// The chain is re-filtered on every drag event so the image updates live.
		OperationManager.getInstance().filter(iif, filter.getPositionInChain(), false, false);
		event.consume();
	}

	private void updateCurve() {
		curveSeries.getData().clear();
		for (int i = 0; i <= 255; i += CURVE_STEP) {
			curveSeries.getData().add(new XYChart.Data<Number, Number>(i, 255 * Math.pow(i / 255d, gamma)));
		}
	}

	private String titleText() {
		return String.format("Gamma %.2f", gamma);
	}

	/**
	 * Fills the table with round(255 * (i / 255)^gamma), clamped to 0..255.
	 */
	protected void createLookupTable(double gamma) {
		for (int i = 0; i < 256; i++) {
			// gamma is never below MIN_GAMMA, so i 0 maps to 0 and i 255 to 255; gamma 0.5 maps 64
			// to round(127.75) = 128.
			long value = Math.round(255 * Math.pow(i / 255d, gamma));
			if (value > 255) {
				value = 255;
			}
			if (value < 0) {
				value = 0;
			}
			// Levels above 127 are stored as negative bytes, for example 200 as -56.
			lookUpTable[i] = (byte) (value & 0xFF);
		}
		logger.debug("Gamma :: " + gamma);
	}
}
