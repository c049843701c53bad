package com.telnorix.ui.charts;

import static com.telnorix.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.FxTestSupport;

import java.util.Set;

import javafx.scene.chart.XYChart;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The series and selector buttons the chart holds after its data calls (each queued on the FX
 * thread, so every check runs behind them).
 */
class DataFxChartTest {

	@BeforeAll
	static void startFx() {
		FxTestSupport.startFx();
	}

	private static DataFxChart lineChart() {
		DataFxChart chart = new DataFxChart();
		chart.createLineChart();
		return chart;
	}

	/** The profile of a line listed after a one-point tool comes with id 1 into an empty chart. */
	@Test
	void dataWhoseIdIsPastTheSeriesCountIsShown() throws Exception {
		DataFxChart chart = lineChart();
		// The id is 1 while the chart has no series yet.
		chart.appendData(new int[] { 1, 2 }, "data", Color.RED, 1);
		assertEquals(1, (int) fx(() -> ((XYChart<?, ?>) chart.getChart()).getData().size()));
		assertEquals(Set.of(1), chart.getDataMap().keySet());
	}

	@Test
	void cleanAndAddKeepsOnlyTheNewData() throws Exception {
		DataFxChart chart = lineChart();
		chart.appendData(new int[] { 1, 2 }, "a", Color.RED, 0);
		chart.appendData(new int[] { 3, 4 }, "b", Color.BLUE, 1);
		chart.cleanAndAddData(new int[] { 5, 6 }, "c", Color.GRAY, 0);
		// The HBox holds one selector button per series, and only the new series should remain.
		assertEquals(1, (int) fx(() -> ((StackPane) chart.getPane()).getChildren().stream()
				.filter(node -> node instanceof HBox).map(box -> ((HBox) box).getChildren().size()).findFirst().get()));
		assertEquals(Set.of(0), chart.getDataMap().keySet());
	}

	@Test
	void minLineShownAgainHasItsTwoPoints() throws Exception {
		DataFxChart chart = lineChart();
		// The minimum series is found below by its name "minimum".
		chart.appendData(new int[] { 4, 1, 3 }, "data", Color.RED, 0);
		// each toggle is let through before the next, as separate clicks are
		chart.setMinVisible(true);
		// Lets the queued toggle run before the next one.
		fx(() -> null);
		chart.setMinVisible(false);
		fx(() -> null);
		chart.setMinVisible(true);
		assertEquals(2, (int) fx(() -> ((XYChart<?, ?>) chart.getChart()).getData().stream()
				.filter(series -> "minimum".equals(series.getName())).findFirst().get().getData().size()));
	}
}
