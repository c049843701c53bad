package com.telnorix.ui.internalframes;

import com.telnorix.imaging.utils.Histogram;
import com.telnorix.manager.OperationManager;

import javafx.scene.paint.Color;

/**
 * Internal frame with the red, green and blue histogram of the active image, as it was when the
 * frame was opened.
 */
@SuppressWarnings("serial")
public class HistogramIF extends ChartIF {

    public HistogramIF() {
        super("Histogram - " + OperationManager.getInstance().getActiveFrame().getFrameName());

        // 256 bins, one per 8-bit level. Rows 0, 1 and 2 hold red, green and blue.
        int[][] histogram = Histogram.countHistogram(OperationManager.getInstance().getActiveFrameLastImage(), 256);

        // The x axis runs over the levels 0 to 255.
        dataFxChart.createLineChart(0, 255, 51);
        // The ids 0 to 2 name the series slots that setColor and updateData refer to later.
        appendData(histogram[0], "Red", Color.RED, 0);
        appendData(histogram[1], "Green", Color.LIME, 1);
        appendData(histogram[2], "Blue", Color.BLUE, 2);
    }

}
