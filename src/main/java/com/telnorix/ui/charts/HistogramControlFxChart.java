package com.telnorix.ui.charts;

import com.telnorix.imaging.utils.Histogram;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.UIController;
import com.telnorix.ui.panels.FrameDependentFxPanel;

import java.awt.image.BufferedImage;

import javafx.application.Platform;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.Chart;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

/**
 * Control bar panel showing the red, green and blue histogram of the image last produced for the
 * active frame.
 */
public class HistogramControlFxChart extends FrameDependentFxPanel {
	private Logger logger = Logger.getLogger(this.getClass());

	/** Number of levels per channel. */
	private static final int LEVELS = 256;
	private static final String[] CHANNEL_IDS = {"histogramRed", "histogramGreen", "histogramBlue"};
	private static final Color[] CHANNEL_COLORS = {Color.RED, Color.LIME, Color.BLUE};

	private final DataFxChart dataFxChart = new DataFxChart();

	public HistogramControlFxChart() {
		// Axis 0..255 with ticks every 51, which gives 0, 51, ..., 255.
		dataFxChart.createAreaChart(0, LEVELS - 1, 51);
		Chart chart = dataFxChart.getChart();
		((AreaChart<?, ?>) chart).setCreateSymbols(false);
		chart.getStyleClass().add("ws-chart-control");
		chart.setPrefSize(UIController.INNERBOX_WIDTH, UIController.INNERBOX_HEIGHT);
		chart.setMaxSize(UIController.INNERBOX_WIDTH, UIController.INNERBOX_HEIGHT);
		// One series per channel is added once; later images only replace the data.
		for (int channel = 0; channel < CHANNEL_IDS.length; channel++) {
			// Zero counts at first; the channel index is the key that updateData uses later.
			dataFxChart.appendData(new int[LEVELS], CHANNEL_IDS[channel], CHANNEL_COLORS[channel], channel);
		}
		getChildren().add(dataFxChart.getPane());
	}

	@Override
	protected void updateImage(ImageFrame imageFrame) {
		if (imageFrame instanceof ImageInternalFrame) {
			// The last image the chain produced. While it is null, the chart keeps its previous
			// data.
			BufferedImage image = OperationManager.getInstance().getLastImage(imageFrame);
			if (image != null) {
				showHistogram(Histogram.countHistogram(image, LEVELS));
			}
		}
	}

	@Override
	protected void noImageOpened() {
		// All-zero counts for the three channels clear the display.
		showHistogram(new int[CHANNEL_IDS.length][LEVELS]);
	}

	/**
	 * Replaces the data of the three series; queued on the FX thread behind the series creation.
	 */
	private void showHistogram(final int[][] histogram) {
		// The FX thread reads the array later, so callers must not change it after this call.
		Platform.runLater(() -> {
			for (int channel = 0; channel < CHANNEL_IDS.length; channel++) {
				dataFxChart.updateData(histogram[channel], channel);
			}
		});
	}
}
