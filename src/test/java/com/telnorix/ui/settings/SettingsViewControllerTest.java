/*
 * Checks the settings view in three ways: the schema check box reflects the stored preference, a
 * reused preferences list cell drops its old graphic, and preference changes still reach their
 * listeners after clearPreferences. FX work goes through FxTestSupport.fx and fxRun. Tests that
 * write a stored preference put true back afterwards.
 */
package com.telnorix.ui.settings;

import static com.telnorix.FxTestSupport.fx;
import static com.telnorix.FxTestSupport.fxRun;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.FilterProcess;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.services.AppConfig;
import com.telnorix.services.RuntimeStatistics;
import com.telnorix.ui.panels.LoupeFxPanel;

import java.awt.image.BufferedImage;
import java.util.prefs.Preferences;

import javafx.fxml.FXMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsViewControllerTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    @Test
    void theSchemaBoxShowsTheStoredValue() throws Exception {
        Preferences preferences = AppConfig.getInstance().getPreferences();
        // Stored as false before the FXML loads, so a selected box could only come from the
        // default.
        preferences.putBoolean("ValidateFiltersToSchema", false);
        try {
            SettingsViewController controller = fx(() -> {
                // getResource resolves SettingsView.fxml relative to the package of
                // SettingsViewController.
                FXMLLoader loader = new FXMLLoader(SettingsViewController.class.getResource("SettingsView.fxml"));
                loader.load();
                return loader.getController();
            });
            assertFalse(controller.validateFiltersToSchema.isSelected());
        } finally {
            preferences.putBoolean("ValidateFiltersToSchema", true);
        }
    }

    /** A message row reused for an empty row or for id 100 (no row) drops the old checkbox and labels. */
    @Test
    void aReusedMessageRowDropsItsOldGraphic() throws Exception {
        fxRun(() -> {
            SettingsViewController.PreferencesListCell cell = new SettingsViewController().new PreferencesListCell();
            cell.updateItem("ModalWindow1", false);
            assertNotNull(cell.getGraphic());
            // Id 100 is expected to have no row, so the check box and labels built for
            // ModalWindow1 must go.
            cell.updateItem("ModalWindow100", false);
            assertNull(cell.getGraphic());
            cell.updateItem("ModalWindow1", false);
            // An empty row after a filled one must clear the graphic as well.
            cell.updateItem(null, true);
            assertNull(cell.getGraphic());
        });
    }

    /**
     * "Reset all to default" removes every key (a null new value each) before the defaults come
     * back; the listeners that read the first pixel value or the statistics flag must let later
     * changes through.
     */
    @Test
    void settingChangesStillArriveAfterAReset() throws Exception {
        // These listeners are created before the reset so it reaches them; the image below adds
        // the loupe's mouse listener.
        RuntimeStatistics.getInstance();
        fx(LoupeFxPanel::getInstance);
        // its mouse listener follows the first pixel value
        new NewImageUC(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "listening").getIif();

        AppConfig.getInstance().clearPreferences();
        // The flag is forced to true so that only the listener, reacting to the stored false, can
        // turn it off.
        FilterProcess.storeFilterRuntimeStatistics = true;
        AppConfig.getInstance().getPreferences().putBoolean("CollectRuntimeStatistics", false);

        long deadline = System.currentTimeMillis() + 10_000;
        // java.util.prefs delivers change events on its own thread, so this polls every 100 ms for
        // up to 10 s.
        while (FilterProcess.storeFilterRuntimeStatistics) {
            assertTrue(System.currentTimeMillis() < deadline, "the change did not arrive");
            Thread.sleep(100);
        }
        // Puts the default back for later tests and runs.
        AppConfig.getInstance().getPreferences().putBoolean("CollectRuntimeStatistics", true);
    }
}
