package com.telnorix.ui.charts;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.SaturationOp;
import com.telnorix.manager.OperationManager;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;
import org.apache.log4j.Logger;

/**
 * Saturation transfer curve on 0..255 in and out: the Lagrange polynomial through three control
 * points, handed to SaturationOp. The end points move only vertically, the middle one freely
 * between them. SaturationOp does not clamp, so a move that would take the curve outside 0..255 is
 * refused.
 */
public class SaturationControlFxChart {
	private Logger logger = Logger.getLogger(getClass());

	private static final int CURVE_STEP = 5;
	/** Control points closer than this (in chart values) to the mouse can be picked. */
	private static final double PICK_DISTANCE = 25;

	private LineChart<Number, Number> lChart;
	private NumberAxis xAxis;
	private NumberAxis yAxis;
	private XYChart.Series<Number, Number> curveSeries;
	private int draggedPoint = -1;

	/**
	 * Control points, x strictly rising.
	 */
	protected double[] controlX = { 0, 128, 255 };
	protected double[] controlY = { 0, 128, 255 };

	private PolynomialFunctionLagrangeForm saturation = new PolynomialFunctionLagrangeForm(controlX, controlY);
	private SaturationOp saturationOp;
	private Filter filter;

	public SaturationControlFxChart(SaturationOp saturationOp, Filter filter) {
		this.filter = filter;
		this.saturationOp = saturationOp;
	}

	public LineChart<Number, Number> createChart() {
		xAxis = new NumberAxis(0, 255, 50);
		yAxis = new NumberAxis(0, 255, 50);
		xAxis.setTickLabelFill(Color.WHITE);
		yAxis.setTickLabelFill(Color.WHITE);

		curveSeries = new XYChart.Series<Number, Number>();
		curveSeries.setName("Saturation");
		lChart = new LineChart<Number, Number>(xAxis, yAxis);
		// Only the control points get a symbol; the curve itself is a plain line.
		lChart.setCreateSymbols(false);
		lChart.getData().add(curveSeries);
		lChart.setLegendVisible(false);
		lChart.setPadding(Insets.EMPTY);
		lChart.setAlternativeColumnFillVisible(false);
		lChart.setAlternativeRowFillVisible(false);
		lChart.setAnimated(false);
		updateCurve();

		lChart.setOnMousePressed(event -> {
			// Picks the control point nearest to the mouse.
			double[] xy = toChartValues(event);
			double best = PICK_DISTANCE;
			draggedPoint = -1;
			for (int k = 0; k < controlX.length; k++) {
				double d = Math.hypot(controlX[k] - xy[0], controlY[k] - xy[1]);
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
			double oldX = controlX[draggedPoint];
			double oldY = controlY[draggedPoint];
			int last = controlX.length - 1;
			if (draggedPoint > 0 && draggedPoint < last) {
				controlX[draggedPoint] = Math.min(controlX[draggedPoint + 1] - 1,
						Math.max(controlX[draggedPoint - 1] + 1, xy[0]));
			}
			controlY[draggedPoint] = xy[1];
			if (!createSaturation()) {
				controlX[draggedPoint] = oldX;
				controlY[draggedPoint] = oldY;
				return;
			}
			updateCurve();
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
	 * Builds the polynomial through the control points and hands it to the op. Returns false,
	 * keeping the previous polynomial, when the curve leaves 0..255 (by half a level or more)
	 * anywhere on 0..255.
	 */
	protected boolean createSaturation() {
		PolynomialFunctionLagrangeForm polynomial = new PolynomialFunctionLagrangeForm(controlX.clone(),
				controlY.clone());
		for (double x = 0; x <= 255; x += 0.5) {
			double y = polynomial.value(x);
			// Less than half a level outside is harmless: the op's int casts absorb it.
			if (y < -0.5 || y > 255.5) {
				logger.debug("Saturation curve out of range at " + x);
				return false;
			}
		}
		saturation = polynomial;
		saturationOp.setSaturation(saturation);
		return true;
	}

	private void updateCurve() {
		List<XYChart.Data<Number, Number>> points = new ArrayList<XYChart.Data<Number, Number>>();
		int k = 0;
		for (int i = 0; i <= 255; i++) {
			boolean control = k < controlX.length && controlX[k] <= i;
			if (control) {
				XYChart.Data<Number, Number> data = new XYChart.Data<Number, Number>(controlX[k], controlY[k]);
				data.setNode(new Circle(4, Color.WHITE));
				points.add(data);
				k++;
			}
			if (i % CURVE_STEP == 0 && !(control && controlX[k - 1] == i)) {
				points.add(new XYChart.Data<Number, Number>(i, saturation.value(i)));
			}
		}
		curveSeries.getData().setAll(points);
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
}
