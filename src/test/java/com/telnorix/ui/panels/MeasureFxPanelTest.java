/*
 * Drives the measurement list with two distance tools on a new 200x150 image. It checks repeated
 * createList calls with selections between them, row selection that must leave tool colours alone,
 * and a commands list laid out with CommandsCustomFxListCell. Tools are added through
 * OperationManager.executeCommand on the test thread. The fx helper runs a task on the FX thread
 * and waits for it, sleeps 300 ms, then waits for one more empty task, so each step ends after the
 * following pulse.
 */
package com.telnorix.ui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.manager.commands.UndoableCommand;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.DistanceMeasureComponent;
import com.telnorix.ui.components.MeasureComponent;
import com.telnorix.ui.panels.utils.CommandsCustomFxListCell;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The measure list as the control bar shows it, refreshed several times in a row as frame and
 * list events arrive.
 */
class MeasureFxPanelTest {

    @BeforeAll
    static void startFx() {
        // Creating a JFXPanel starts the JavaFX toolkit as a side effect, and is harmless if it
        // already runs.
        new JFXPanel();
    }

    private static void fx(Runnable runnable) throws Exception {
        FutureTask<Void> task = new FutureTask<>(runnable, null);
        Platform.runLater(task);
        task.get(20, TimeUnit.SECONDS);
        Thread.sleep(300);
        // one more pass, so the pulse after the changes has run
        FutureTask<Void> pulse = new FutureTask<>(() -> { }, null);
        Platform.runLater(pulse);
        pulse.get(20, TimeUnit.SECONDS);
    }

    @Test
    void everyRowKeepsShowingItsToolAfterRepeatedRefreshes() throws Exception {
        ImageInternalFrame iif = new NewImageUC(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB)).getIif();
        MeasureComponent a = new DistanceMeasureComponent(200, 150, 9001, 10, 10, 50, 10);
        MeasureComponent b = new DistanceMeasureComponent(200, 150, 9002, 10, 40, 90, 40);
        OperationManager.getInstance().executeCommand(iif, new AddToolUC(iif, a));
        OperationManager.getInstance().executeCommand(iif, new AddToolUC(iif, b));
        MeasureFxPanel[] panel = new MeasureFxPanel[1];
        fx(() -> {
            panel[0] = new MeasureFxPanel();
            panel[0].heightAvailableProperty.set(400);
            Stage stage = new Stage();
            stage.setScene(new Scene(panel[0], 400, 450));
            stage.show();
        });
        // Two rounds of three back-to-back createList calls from the test thread, each round
        // followed by a selection on the FX thread. These are the refresh bursts that frame and
        // list events cause.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 3; i++) {
                panel[0].createList(iif);
            }
            fx(() -> { });
            fx(() -> panel[0].list.getSelectionModel().select(0));
        }
        for (MeasureComponent tool : new MeasureComponent[] { a, b }) {
            // Each tool's FX group must sit directly in a cell of this panel's list that holds
            // that same tool. A group left in a stale cell, or a cell showing the other tool,
            // fails here.
            Node parent = tool.getFxUIGroup().getGroup().getParent();
            // A parent that is not a ListCell gives null, so assertSame fails with a message
            // before the cast on the next line can throw.
            assertSame(tool, parent instanceof ListCell ? ((ListCell<?>) parent).getItem() : null);
            assertSame(panel[0].list, ((ListCell<?>) parent).getListView());
        }
    }

    @Test
    void selectingRowsShowsTheFirstColorWithoutRecoloringTheOthers() throws Exception {
        ImageInternalFrame iif = new NewImageUC(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB)).getIif();
        MeasureComponent a = new DistanceMeasureComponent(200, 150, 9003, 10, 10, 50, 10);
        MeasureComponent b = new DistanceMeasureComponent(200, 150, 9004, 10, 40, 90, 40);
        a.setColor(Color.RED);
        b.setColor(Color.BLUE);
        OperationManager.getInstance().executeCommand(iif, new AddToolUC(iif, a));
        OperationManager.getInstance().executeCommand(iif, new AddToolUC(iif, b));
        MeasureFxPanel[] panel = new MeasureFxPanel[1];
        fx(() -> panel[0] = new MeasureFxPanel());
        // createList runs on the test thread, as in the other test, once the panel exists on the
        // FX thread.
        panel[0].createList(iif);
        fx(() -> { });
        fx(() -> {
            // b is selected first and then every row, which makes a the first selected colour
            // shown. Both tools must keep their own colours afterwards.
            panel[0].list.getSelectionModel().select(b);
            panel[0].list.getSelectionModel().selectAll();
        });
        assertEquals(Color.RED, a.getColor());
        assertEquals(Color.BLUE, b.getColor());
    }

    /** The commands list lays out its rows with their commands in place. */
    @Test
    void commandRowsHoldTheirCommandsWhenTheListIsLaidOut() throws Exception {
        ImageInternalFrame iif = new NewImageUC(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB)).getIif();
        UndoableCommand command = new AddToolUC(iif, new DistanceMeasureComponent(200, 150, 9005, 10, 10, 50, 10));
        boolean[] shown = new boolean[1];
        fx(() -> {
            ListView<UndoableCommand> list = new ListView<>();
            list.setCellFactory(l -> new CommandsCustomFxListCell());
            Stage stage = new Stage();
            stage.setScene(new Scene(list, 300, 200));
            // Cells exist only once the list is in a shown stage and laid out after the item is
            // added.
            stage.show();
            list.getItems().add(command);
            list.layout();
            // lookupAll also returns empty cells; only the cell holding this command with a
            // graphic set counts.
            shown[0] = list.lookupAll(".list-cell").stream()
                    .anyMatch(n -> ((ListCell<?>) n).getItem() == command && ((ListCell<?>) n).getGraphic() != null);
        });
        // shown is written on the FX thread. fx waited on that task's future, so the write is
        // visible here.
        assertTrue(shown[0]);
    }
}
