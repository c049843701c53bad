/*
 * Checks that rows of the Features list follow the sorted order once "Sort by length" runs.
 * Selecting row 0 must select the shorter of two edges in OperationManager, not the edge added
 * first. Edges are added through executeCommand on the test thread, and the panel is driven inside
 * fxRun on the FX thread.
 */
package com.telnorix.ui.panels;

import static com.telnorix.FxTestSupport.fxRun;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddEdgeUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.edges.LineComponent;

import java.awt.image.BufferedImage;
import java.util.Arrays;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Features tab: rows sorted by length, then selected for a Features menu command.
 */
class FeaturesFxPanelTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    @Test
    void featureCommandsActOnTheSelectedRowAfterSorting() throws Exception {
        FeaturesFxPanel[] panel = new FeaturesFxPanel[1];
        fxRun(() -> panel[0] = new FeaturesFxPanel());
        ImageInternalFrame iif = new NewImageUC(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB)).getIif();
        OperationManager manager = OperationManager.getInstance();
        manager.setActiveFrame(iif);
        // The long line is added first and the short one second, so an unsorted list would have
        // the long line at row 0.
        LineComponent longLine = new LineComponent(100, 50, 0, 5, 90, 5);
        LineComponent shortLine = new LineComponent(100, 50, 0, 20, 10, 20);
        manager.executeCommand(iif, new AddEdgeUC(iif, longLine));
        manager.executeCommand(iif, new AddEdgeUC(iif, shortLine));
        // An empty FX pass lets any FX work queued by the two commands run first, so the list
        // holds both rows before the sort.
        fxRun(() -> { });
        fxRun(() -> {
            // "Sort by length" from the list's context menu, then a click on the first row
            panel[0].contextMenu.getItems().stream().filter(i -> "Sort by length".equals(i.getText())).findFirst().get().fire();
            panel[0].list.getSelectionModel().select(0);
        });
        // The short line is expected alone in the selection, which shows the row index was mapped
        // through the sorted order.
        assertEquals(Arrays.asList(shortLine), manager.getSelectedFeatures());
    }
}
