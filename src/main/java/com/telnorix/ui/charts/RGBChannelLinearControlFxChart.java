package com.telnorix.ui.charts;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.filters.LookupOpDecorator;
import com.telnorix.manager.OperationManager;

import java.util.List;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

import org.apache.log4j.Logger;

/**
 * Piecewise-linear transfer function per RGB channel, as in ContrastStretchControlFxChart: each
 * channel runs through (0, 0), two movable points and (255, 255). The channel being edited is
 * chosen by clicking its legend entry or cycled with the secondary mouse button.
 */
public class RGBChannelLinearControlFxChart extends CurveControlFxChart {
	private Logger logger = Logger.getLogger(getClass());

	private static final String[] CHANNEL_COLORS = { "#ff0000", "#00ff00", "#0000ff" };

	private XYChart.Data<Number, Number> draggedPoint;

	/**
	 * The per-channel segment tables are those of ContrastStretchControlFxChart.
	 */
	private ContrastStretchControlFxChart[] channelStretch = new ContrastStretchControlFxChart[3];

	/**
	 * Look-up tables, one per channel in R, G, B order: maps each input intensity i (0 <= i < 256)
	 * to its output intensity lookUpTable[channel][i].
	 */
	public byte[][] lookUpTable = new byte[3][];
	private LookupOpDecorator lookupOp;
	private Filter filter;

	public RGBChannelLinearControlFxChart(LookupOpDecorator lookupOp, Filter filter) {
		this.filter = filter;
		this.lookupOp = lookupOp;

		// Each channel starts as the identity mapping.
		for (int c = 0; c < 3; c++) {
			// Each helper is used only for its tables. lookUpTable[c] is the array the helper
			// holds now, and it follows later changes only while the helper keeps filling that
			// array.
			channelStretch[c] = new ContrastStretchControlFxChart(lookupOp, null, filter);
			lookUpTable[c] = channelStretch[c].lookUpTable;
		}
	}

	public LineChart<Number, Number> createChart() {
		createBaseChart();
		for (int c = 0; c < 3; c++) {
			XYChart.Series<Number, Number> series = new XYChart.Series<Number, Number>();
			series.setName(CHANNEL_NAMES[c]);
			series.getData().add(new XYChart.Data<Number, Number>(0, 0));
			// The inner points start at (50, 50) and (200, 200), on the identity line.
			series.getData().add(new XYChart.Data<Number, Number>(50, 50));
			series.getData().add(new XYChart.Data<Number, Number>(200, 200));
			series.getData().add(new XYChart.Data<Number, Number>(255, 255));
			lChart.getData().add(series);
			series.getNode().setStyle("-fx-stroke: " + CHANNEL_COLORS[c] + ";");
			for (XYChart.Data<Number, Number> data : series.getData()) {
				data.getNode().setStyle("-fx-background-color: " + CHANNEL_COLORS[c] + ", white;");
			}
		}
		channelSeries = lChart.getData();
		setActiveChannel(0);
		addLegendChannelSelection();

		lChart.setOnMousePressed(event -> {
			if (cycleChannel(event)) {
				return;
			}
			// Only the two inner points of the active channel can be moved; the nearest one is taken.
			double[] xy = toChartValues(event, 0, 255);
			XYChart.Series<Number, Number> series = channelSeries.get(activeChannel);
			XYChart.Data<Number, Number> dt1 = series.getData().get(1);
			XYChart.Data<Number, Number> dt2 = series.getData().get(2);
			// There is no distance limit, so any press picks one of the two points; a tie takes
			// the first.
			draggedPoint = distance(dt1, xy) <= distance(dt2, xy) ? dt1 : dt2;
		});

		lChart.setOnMouseDragged(event -> {
			// Null before the first press and after each release, so a stray drag does nothing.
			if (draggedPoint == null) {
				return;
			}
			double[] xy = toChartValues(event, 0, 255);
			XYChart.Series<Number, Number> series = channelSeries.get(activeChannel);
			XYChart.Data<Number, Number> dt1 = series.getData().get(1);
			XYChart.Data<Number, Number> dt2 = series.getData().get(2);
			//the point may not pass the other movable point
			if (draggedPoint == dt1) {
				// x may equal the other point's but never pass it. With dt2 at 200, a drag of dt1
				// to 230 gives 200.
				dt1.setXValue(Math.min(xy[0], dt2.getXValue().doubleValue()));
			} else {
				dt2.setXValue(Math.max(xy[0], dt1.getXValue().doubleValue()));
			}
			// y is free within 0..255 and may lie above or below the other point.
			draggedPoint.setYValue(xy[1]);

			createLookupTable();
			lookupOp.setLookupTable(lookUpTable);
			// The chain is re-filtered on every drag event so the image updates live.
			OperationManager.getInstance().filterActiveFrame(filter.getPositionInChain(), false);
			event.consume();
		});

		lChart.setOnMouseReleased(event -> {
			if (draggedPoint != null) {
				draggedPoint = null;
				// The frame-modified event fires only on release, not on each drag step.
				OperationManager.getInstance().fireActiveFrameModifiedEvent(null);
			}
		});
		return lChart;
	}

	/**
	 * Rebuilds every channel's table from its two movable points.
	 */
	protected void createLookupTable() {
		for (int c = 0; c < 3; c++) {
			List<XYChart.Data<Number, Number>> points = channelSeries.get(c).getData();
			// Only the two inner points are passed; the ends stay at (0, 0) and (255, 255).
			channelStretch[c].createLookupTable(points.get(1), points.get(2));
		}
	}

	private double distance(XYChart.Data<Number, Number> data, double[] xy) {
		// Measured in chart values, not pixels.
		return Math.hypot(data.getXValue().doubleValue() - xy[0], data.getYValue().doubleValue() - xy[1]);
	}
}
