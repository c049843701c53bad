/*
 * Builds each curve chart over an identity lookup op, changes its curve parameter or control
 * points, and reads the resulting tables directly. The gamma, linear RGB and spline RGB tests read
 * the lookUpTable field, and the saturation test reads the polynomial handed to a SaturationOp.
 * Each table entry is a byte read unsigned.
 */
package com.telnorix.ui.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.imaging.filters.SaturationOp;

import javafx.application.Platform;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tables (or polynomial) each curve chart builds for a known curve.
 */
class CurveChartsTest {

	/**
	 * This is a 256-entry table mapping each level to itself, so every chart starts from the
	 * identity curve.
	 */
	static LookupOpDecorator identityOp() {
		short[] identity = new short[256];
		for (int i = 0; i < 256; i++)
			identity[i] = (short) i;
		return new LookupOpDecorator(new FilterKernel(256, 1, new Object[] { identity }));
	}

	@BeforeAll
	static void startFx() {
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// as after another test class in the same JVM, and that case is ignored.
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
		}
	}

	@Test
	void gammaTableFollowsThePowerCurve() {
		GammaControlFxChart chart = new GammaControlFxChart(identityOp(), null, new Filter());
		// The mask reads the signed byte as 0..255. Before createLookupTable is called the table
		// is still the identity, so 128 maps to 128.
		assertEquals(128, chart.lookUpTable[128] & 0xff);
		chart.createLookupTable(2);
		// 255 * (64 / 255)^2 = 16.06
		assertEquals(16, chart.lookUpTable[64] & 0xff);
		assertEquals(255, chart.lookUpTable[255] & 0xff);
		// 127.75 rounds to 128.
		chart.createLookupTable(0.5);
		// 255 * (64 / 255)^0.5 = 127.75
		assertEquals(128, chart.lookUpTable[64] & 0xff);
	}

	@Test
	void linearRgbTablesFollowEachChannelsSegments() {
		RGBChannelLinearControlFxChart chart = new RGBChannelLinearControlFxChart(identityOp(), new Filter());
		LineChart<Number, Number> lineChart = chart.createChart();
		// Series 0 is red; its data point 1 is the segment joint that sits at x = 50 per the
		// comment below.
		XYChart.Data<Number, Number> redFirst = lineChart.getData().get(0).getData().get(1);
		redFirst.setYValue(100);
		chart.createLookupTable();
		// red runs (0,0) -> (50,100) -> (200,200) -> (255,255)
		assertEquals(50, chart.lookUpTable[0][25] & 0xff);
		assertEquals(100, chart.lookUpTable[0][50] & 0xff);
		assertEquals(150, chart.lookUpTable[0][125] & 0xff);
		// green and blue stay the identity
		assertEquals(50, chart.lookUpTable[1][50] & 0xff);
		assertEquals(50, chart.lookUpTable[2][50] & 0xff);
	}

	@Test
	void splineRgbTablesPassThroughTheControlPointsAndClamp() {
		RGBChannelControlFxChart chart = new RGBChannelControlFxChart(identityOp(), new Filter());
		// Before any change, the red table is the identity.
		assertEquals(77, chart.lookUpTable[0][77] & 0xff);
		// The checks below show control index 2 sits at x = 128 and index 1 at x = 64.
		chart.controlY[0][2] = 200;
		// a steep rise to 255 at x = 64 makes the spline overshoot after it
		chart.controlY[1] = new double[] { 0, 255, 255, 255, 255 };
		chart.createLookupTable();
		assertEquals(200, chart.lookUpTable[0][128] & 0xff);
		assertEquals(64, chart.lookUpTable[0][64] & 0xff);
		// the spline reaches 275 at x = 90: clamped to 255, not wrapped
		assertEquals(255, chart.lookUpTable[1][90] & 0xff);
		// Blue's control points are untouched, so its table stays the identity.
		assertEquals(128, chart.lookUpTable[2][128] & 0xff);
	}

	@Test
	void saturationPolynomialGoesToTheOpAndStaysInRange() {
		SaturationOp op = new SaturationOp();
		SaturationControlFxChart chart = new SaturationControlFxChart(op, new Filter());
		// through (0,0), (128,64), (255,255) the parabola dips a hair below 0 near x = 0.5: still accepted
		chart.controlY[1] = 64;
		// The return value reports whether the curve was accepted and handed to the op.
		assertTrue(chart.createSaturation());
		assertEquals(64, op.getSaturation().value(128), 1e-9);
		assertEquals(255, op.getSaturation().value(255), 1e-9);
		// through (0,0), (128,255), (255,255) the parabola rises above 255: refused, the op keeps the last curve
		chart.controlY[1] = 255;
		// On refusal the op keeps the previous polynomial, so 128 still maps to 64.
		assertFalse(chart.createSaturation());
		assertEquals(64, op.getSaturation().value(128), 1e-9);
	}
}
