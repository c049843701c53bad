/*
 * Feeds a three-pixel image to the histogram chart and reads the counts at levels 0 and 255 of the
 * red, green and blue series. It then calls noImageOpened and expects all six counts to be zero.
 * Reads happen on the FX thread only after earlier queued chart updates have run.
 */
package com.telnorix.ui.charts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.telnorix.manager.commands.NewImageUC;

import java.awt.image.BufferedImage;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

class HistogramControlFxChartTest {

    /** Counts at levels 0 and 255 of the red, green and blue series, read behind queued FX work. */
    private static double[] ends(HistogramControlFxChart histogram) throws Exception {
        // The nested runLater queues the drain behind any FX work already queued, and behind one
        // more round of work that work may queue.
        FutureTask<Void> drain = new FutureTask<>(() -> null);
        Platform.runLater(() -> Platform.runLater(drain));
        drain.get(20, TimeUnit.SECONDS);
        FutureTask<double[]> read = new FutureTask<>(() -> {
            // The chart is the XYChart child of the StackPane that is the histogram's first child.
            XYChart<?, ?> chart = (XYChart<?, ?>) ((StackPane) histogram.getChildrenUnmodifiable().get(0))
                    .getChildren().stream().filter(n -> n instanceof XYChart).findFirst().get();
            double[] ends = new double[6];
            // Layout of the result: ends[2c] is channel c's count at level 0 and ends[2c + 1] its
            // count at level 255.
            for (int c = 0; c < 3; c++) {
                ends[2 * c] = ((Number) chart.getData().get(c).getData().get(0).getYValue()).doubleValue();
                ends[2 * c + 1] = ((Number) chart.getData().get(c).getData().get(255).getYValue()).doubleValue();
            }
            return ends;
        });
        Platform.runLater(read);
        return read.get(20, TimeUnit.SECONDS);
    }

    @Test
    void showsTheChannelCountsOfTheImageAndClearsWithoutImage() throws Exception {
        // Creating a JFXPanel starts the JavaFX toolkit.
        new JFXPanel();
        HistogramControlFxChart histogram = new HistogramControlFxChart();
        BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        image.setRGB(1, 0, 0x0000FF);
        // Worked counts: red levels 255, 0, 255 give 1 at 0 and 2 at 255; green 0, 0, 255 give 2
        // and 1; blue 0, 255, 255 give 1 and 2.
        image.setRGB(2, 0, 0xFFFFFF);

        histogram.updateImage(new NewImageUC(image, "histogram").getIif());
        assertArrayEquals(new double[]{1, 2, 2, 1, 1, 2}, ends(histogram));

        histogram.noImageOpened();
        // A fresh double[6] is all zeros.
        assertArrayEquals(new double[6], ends(histogram));
    }
}
