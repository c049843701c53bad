package com.telnorix.ui.internalframes;

import com.telnorix.services.AppConfig;
import com.telnorix.ui.charts.DataFxChart;

import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

/**
 * Internal frame showing data arrays in a DataFxChart, built in code (no FXML).
 * The chart markers follow the preferences "ChartMarkerOverflow" and "ChartMarkerLineBindToData".
 */
@SuppressWarnings("serial")
public class ChartIF extends WFxInternalFrame {

    private Logger logger = Logger.getLogger(this.getClass());

    protected final DataFxChart dataFxChart = new DataFxChart();

    /**
     * Markers, details and the data selector are switched on once, after the first data set is in the chart.
     */
    private boolean chartFeaturesShown = false;

    /**
     * The scene is built later on the FX thread. pack() runs right away, before that scene exists.
     */
    public ChartIF(String title) {
        super(500, 350, title, true, true, true, true);
        applyMarkerPreferences();

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    Node chartPane = dataFxChart.getPane();
                    // All four anchors are 0, so the chart fills the whole frame as it is resized.
                    AnchorPane.setTopAnchor(chartPane, 0.0);
                    AnchorPane.setBottomAnchor(chartPane, 0.0);
                    AnchorPane.setLeftAnchor(chartPane, 0.0);
                    AnchorPane.setRightAnchor(chartPane, 0.0);
                    page = new AnchorPane(chartPane);
                    page.getStylesheets().add(AppConfig.getInstance().getStylePath());

                    fxPanel.setScene(new Scene(page));
                    // This is set only once the scene is in the panel.
                    fxLoaded = true;
                } catch (Exception ex) {
                    // A failure is only logged. The frame stays without a scene, and fxLoaded
                    // stays false.
                    logger.error(ex);
                }
            }
        });
        pack();
    }

    /**
     * "ChartMarkerOverflow" true means the marker is held inside the data ("Block overflow"),
     * which is the opposite of the chart's markersOverflow flag.
     */
    private void applyMarkerPreferences() {
        Preferences preferences = AppConfig.getInstance().getPreferences();
        // The preference is inverted. The default true gives setMarkersOverflow(false), so the
        // marker is held inside the data.
        dataFxChart.setMarkersOverflow(!preferences.getBoolean("ChartMarkerOverflow", true));
        dataFxChart.setMarkersBindToData(preferences.getBoolean("ChartMarkerLineBindToData", false));
    }

    public void createLineChart() {
        dataFxChart.createLineChart();
    }

    public void appendData(Object data, String classId, Color color, int id) {
        dataFxChart.appendData(data, classId, color, id);
        showChartFeatures();
    }

    public void setColor(Color color, int id) {
        dataFxChart.setColor(color, id);
    }

    public void updateData(Object data, int id) {
        dataFxChart.updateData(data, id);
    }

    /**
     * Queued behind the data just appended, so the marker series are added after the data series
     * (a data set takes the series slot of its id) and the details have a selected data set.
     */
    private void showChartFeatures() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // appendData queues this once per data set. Only the first run switches the
                // features on, and later runs return here. The flag is read and set only on the FX
                // thread.
                if (chartFeaturesShown) {
                    return;
                }
                chartFeaturesShown = true;
                dataFxChart.setMarkersVisible(true);
                dataFxChart.setDetailsVisible(true);
                dataFxChart.setDataSelectorVisible(true);
            }
        });
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        super.preferenceChange(evt);
        // Other keys go only to the base class. A change to either marker key reapplies both.
        if (evt.getKey().equals("ChartMarkerOverflow") || evt.getKey().equals("ChartMarkerLineBindToData")) {
            applyMarkerPreferences();
        }
    }

}
