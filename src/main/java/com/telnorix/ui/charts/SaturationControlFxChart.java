package com.telnorix.ui.charts;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.SaturationOp;
import com.telnorix.manager.OperationManager;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;
import org.apache.log4j.Logger;

/**
 * Saturation transfer curve on 0..255 in and out: the Lagrange polynomial through three control
 * points, handed to SaturationOp. The end points move only vertically, the middle one freely
 * between them. A move that would take the curve outside 0..255, which SaturationOp would clamp, is
 * refused.
 */
public class SaturationControlFxChart extends CurveControlFxChart {
	private Logger logger = Logger.getLogger(getClass());

	private XYChart.Series<Number, Number> curveSeries;

	/**
	 * Control points, x strictly rising.
	 */
	protected double[] controlX = { 0, 128, 255 };
	protected double[] controlY = { 0, 128, 255 };

	/**
	 * Through the start points (0,0), (128,128) and (255,255), which lie on one line, so the first
	 * curve is the identity y = x.
	 */
	private PolynomialFunctionLagrangeForm saturation = new PolynomialFunctionLagrangeForm(controlX, controlY);
	private SaturationOp saturationOp;
	private Filter filter;

	public SaturationControlFxChart(SaturationOp saturationOp, Filter filter) {
		this.filter = filter;
		this.saturationOp = saturationOp;
	}

	public LineChart<Number, Number> createChart() {
		createBaseChart();
		curveSeries = new XYChart.Series<Number, Number>();
		curveSeries.setName("Saturation");
		// Only the control points get a symbol; the curve itself is a plain line.
		lChart.setCreateSymbols(false);
		lChart.getData().add(curveSeries);
		lChart.setLegendVisible(false);
		updateCurve();

		lChart.setOnMousePressed(event -> {
			// Picks the control point nearest to the mouse.
			draggedControlPoint = pickControlPoint(controlX, controlY, toChartValues(event, 0, 255));
		});

		lChart.setOnMouseDragged(event -> {
			// A negative index means no control point is held, so the drag is ignored and not
			// consumed.
			if (draggedControlPoint < 0) {
				return;
			}
			// Kept so that a refused move can be undone.
			double oldX = controlX[draggedControlPoint];
			double oldY = controlY[draggedControlPoint];
			moveControlPoint(controlX, controlY, draggedControlPoint, toChartValues(event, 0, 255));
			// The point is moved first and tested after. On refusal it is put back, so the control
			// points always match the polynomial the op holds.
			if (!createSaturation()) {
				controlX[draggedControlPoint] = oldX;
				controlY[draggedControlPoint] = oldY;
				return;
			}
			updateCurve();
			// The chain is re-filtered on every drag event so the image updates live.
			OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
			event.consume();
		});

		lChart.setOnMouseReleased(event -> releaseControlPoint());
		return lChart;
	}

	/**
	 * Builds the polynomial through the control points and hands it to the op. Returns false,
	 * keeping the previous polynomial, when the curve leaves 0..255 (by half a level or more)
	 * anywhere on 0..255.
	 */
	protected boolean createSaturation() {
		// Cloned so that later in-place edits of controlX and controlY cannot reach the polynomial
		// once it is stored.
		PolynomialFunctionLagrangeForm polynomial = new PolynomialFunctionLagrangeForm(controlX.clone(),
				controlY.clone());
		// Samples 0, 0.5, 1, ... 255, which is 511 values.
		for (double x = 0; x <= 255; x += 0.5) {
			double y = polynomial.value(x);
			// Less than half a level outside is harmless: the op clamps it.
			if (y < -0.5 || y > 255.5) {
				logger.debug("Saturation curve out of range at " + x);
				return false;
			}
		}
		// Stored and handed on only after the whole range has passed. A refused curve leaves both
		// the chart and the op unchanged.
		saturation = polynomial;
		saturationOp.setSaturation(saturation);
		return true;
	}

	private void updateCurve() {
		// Draws the last accepted polynomial, not the current control arrays.
		curveSeries.getData().setAll(curvePoints(controlX, controlY, Color.WHITE, i -> saturation.value(i)));
	}
}
