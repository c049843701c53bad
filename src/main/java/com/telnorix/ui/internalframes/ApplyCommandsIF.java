package com.telnorix.ui.internalframes;

import com.telnorix.ui.internalframes.applycommands.ApplyCommandsController;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;

import javax.swing.SwingUtilities;

/**
 * Wizard frame applying a saved command list (.wcm) to every selected image of a folder and
 * saving the results. Cancel closes the frame.
 */
@SuppressWarnings("serial")
public class ApplyCommandsIF extends WFxInternalFrame {

    public ApplyCommandsIF() {
        super(600, 420, "Apply commands", false, true, false, true);
        initFxWithClassLoader(ApplyCommandsController.class.getResource("ApplyCommands.fxml"),
                ApplyCommandsController.class.getClassLoader());
        pack();

        // Queued after the FXML is loaded, so the page holds the buttons.
        Platform.runLater(() -> {
            // With no page, the Cancel button gets no handler and the frame cannot be closed from
            // it.
            if (page != null) {
                Node cancel = page.lookup("#buttonCancel");
                // The handler runs on the FX thread, and setClosed is a Swing call, so the close
                // is passed to the Swing event thread.
                cancel.addEventHandler(ActionEvent.ACTION, event -> SwingUtilities.invokeLater(() -> setClosed(true)));
            }
        });
    }

}
