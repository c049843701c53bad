package com.telnorix.ui.internalframes;

import com.telnorix.ui.settings.SettingsViewController;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import javax.swing.SwingUtilities;

/**
 * Internal frame with the application settings. Every setting is stored as soon as it is changed,
 * so Save and Cancel only close the frame.
 */
@SuppressWarnings("serial")
public class SettingsIF extends WFxInternalFrame {

    public SettingsIF() {
        super(560, 430, "Settings", false, true, false, true);
        initFxWithClassLoader(SettingsViewController.class.getResource("SettingsView.fxml"),
                SettingsViewController.class.getClassLoader());
        pack();

        // Queued after the FXML is loaded, so the page holds the buttons.
        Platform.runLater(() -> {
            if (page != null) {
                EventHandler<ActionEvent> close = event -> SwingUtilities.invokeLater(() -> setClosed(true));
                page.lookup("#save").addEventHandler(ActionEvent.ACTION, close);
                page.lookup("#cancel").addEventHandler(ActionEvent.ACTION, close);
            }
        });
    }

}
