/*
 * Lists the measurement tools of the active image frame and opens a profile chart for the selected
 * ones. Clicking the graph icon opens a line-chart frame. For each selected tool with at least two
 * anchors, the panel samples pixel values along the line between anchors 0 and 1. It then
 * subscribes to the tool, so a colour change recolours its series and any other change resamples
 * it. The list is rebuilt on the FX thread whenever the manager's collection of measure components
 * reports a change, using the frame that sent the event.
 */
package com.telnorix.ui.panels;

import com.telnorix.imaging.utils.ImageOperations;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.components.AnchorPoint;
import com.telnorix.ui.components.MeasureComponent;
import com.telnorix.ui.internalframes.ChartIF;
import com.telnorix.ui.tools.WFxUtils;

import java.awt.Point;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import org.apache.log4j.Logger;

public class MeasureFxPanel extends ControlListBaseFxPanel<MeasureComponent> {
    private Logger logger = Logger.getLogger(getClass());

    public MeasureFxPanel() {
        // Common list controls from the base panel are set up before this panel's own icon is
        // added.
        super.addCommonControlFeatures();
        ImageView imvEGraph = createImageView("edges_graph.png", "Show profile");

        imvEGraph.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Create chart
                final ChartIF chartIF = new ChartIF("Profile");
                chartIF.createLineChart();
                MainWindow.getInstance().addNewInternalFrame(chartIF);



                // Add data series
                for (int i = 0; i < selectedIndices.size(); i++) {
                    // selectedIndices holds positions in the list, which map to list items here.
                    final MeasureComponent comp = (MeasureComponent) list.getItems().get(selectedIndices.get(i));
                    // a one-point tool (intensity) has no line to sample
                    if (comp.getNumberOfPoints() < 2) continue;
                    int[] data = ImageOperations.getPixelsAlongLine(OperationManager.getInstance().getLastImage(activeImageInternalFrame),
                            pixelIndex(comp, 0), pixelIndex(comp, 1));
                    // The series id is the tool's position in the selection, not a count of series
                    // added. A skipped one-point tool therefore leaves its id unused.
                    final int dataId = i;
                    chartIF.appendData(data, "data", WFxUtils.convertToFxColor(comp.getColor()), dataId);
                    chartIF.setColor(WFxUtils.convertToFxColor(comp.getColor()), dataId);
                    // The listener captures this chart and id. Colour changes only recolour the
                    // series; every other property resamples the line from the current image, and
                    // failures are logged rather than thrown.
                    comp.addPropertyListener(evt -> {
                        String propertyName = evt.getPropertyName();
                        if (propertyName.equals("color")) {
                            chartIF.setColor(WFxUtils.convertToFxColor(comp.getColor()), dataId);
                        } else {
                            try {
                                int[] data1 = ImageOperations.getPixelsAlongLine(OperationManager.getInstance().getLastImage(activeImageInternalFrame),
                                        pixelIndex(comp, 0), pixelIndex(comp, 1));
                                chartIF.updateData(data1, dataId);
                            } catch (Exception ex) {
                                logger.error(ex);
                            }
                        }
                    });
                }
            }
        });
        setIconsOpacity(defaultIconOpacity);
        //list listener
        OperationManager.getInstance().measureComponents.addListener(new WChangeListener() {
            @Override
            public void onChanged(WChangeEvent event) {
                // The event source is taken as the frame whose tools should be listed.
                createList((ImageInternalFrame) event.getSource());
            }
        });
    }

    /**
     * Index into the image of the pixel an anchor point sits on (its coordinates minus the first pixel value)
     */
    private static Point pixelIndex(MeasureComponent comp, int anchor) {
        Point p = comp.getAnchorPoint(anchor).getPixelCoordinates();
        // The shift is truncated to whole pixels, e.g. an anchor at (10,5) with shift 1 gives
        // index (9,4).
        int shift = (int) AnchorPoint.getFirstPixelShift();
        p.translate(-shift, -shift);
        return p;
    }

    @Override
    protected void createList(final ImageInternalFrame iif) {
        Platform.runLater(() -> {
            // Clearing first means a frame with no tools (null) ends up with an empty list.
            list.getItems().clear();
            List<MeasureComponent> tools = OperationManager.getInstance().getMeasureComponents(iif);
            if (tools == null) {
                return;
            }
            logger.debug("List length :: " + tools.size());
            list.getItems().addAll(tools);
        });
    }
}
