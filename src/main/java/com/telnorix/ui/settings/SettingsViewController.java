/*
 * Settings screen controller that shows the application preferences held by AppConfig and writes
 * each edit straight back to them. initialize fills two list views, one with the plugins and one
 * with the preference keys that mention modal windows. It also sets up the color choosers, the
 * numeric fields and the schema checkbox from stored values, attaches listeners that store every
 * later change, and registers the controller for preference change events. The combo box handlers
 * turn the chosen label into a preference value. When the "PluginList" key changes, the plugin
 * list is rebuilt on the JavaFX thread. Two inner cell classes draw one checkbox row per plugin
 * and per modal window key.
 */
package com.telnorix.ui.settings;

import com.telnorix.plugin.WPlugin;
import com.telnorix.run.Main;
import com.telnorix.services.AppConfig;
import com.telnorix.services.ModalWindow;
import com.telnorix.services.ModalWindowProvider;
import com.telnorix.ui.components.fx.ColorChooser;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.tools.WFxUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SettingsViewController implements Initializable, PreferenceChangeListener {

    private Logger logger = Logger.getLogger(getClass());

    @FXML
    Button save;
    @FXML
    Button cancel;
    @FXML
    Button reset;
    @FXML
    Button addPlugin;

    @FXML
    TextField firstCoordinate;
    @FXML
    TextField numOfDecimals;
    @FXML
    ComboBox<String> selectStyle;
    @FXML
    ComboBox<String> selectMetric;
    @FXML
    ComboBox<String> selectMarkerOverflow;
    @FXML
    ComboBox<String> selectMarkerLineConstraints;

    @FXML
    ComboBox<String> selectPluginControl;

    @FXML
    ListView<WPlugin> pluginList;

    @FXML
    ListView<String> preferencesList;

    @FXML
    ToggleGroup memoryRadioGroup = new ToggleGroup();

    @FXML
    HBox imageBgcolorChooserBox;

    @FXML
    HBox imageAlphacolorChooserBox;

    @FXML
    CheckBox validateFiltersToSchema;

    /**
     * Open dialog limited to .jar files; one instance is reused by every addPluginFired call.
     */
    private WFileChooserDecorator fileChooser = new WFileChooserDecorator("Plugin (*.jar)", "*.jar", "currentPluginFolder");

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        List<WPlugin> plugins = AppConfig.getInstance().getPluginList();

        pluginList.setItems(FXCollections.observableArrayList(plugins));
        pluginList.setCellFactory(list -> new CustomListCell());

        try {

            // keys() can throw BackingStoreException, caught below. Only keys whose lower-cased
            // text contains "modalwindow" are kept, so a key such as "Style" is dropped, because
            // PreferencesListCell reads a numeric id from each key.
            ObservableList<String> fulllist = FXCollections
                    .observableArrayList(AppConfig.getInstance().getPreferences().keys());
            // The explicit iterator allows removal while walking the list without a
            // ConcurrentModificationException.
            Iterator<String> iterator = fulllist.iterator();

            while (iterator.hasNext()) {
                String string = iterator.next();

                if (!string.toLowerCase().contains("modalwindow")) iterator.remove();

            }

            preferencesList.setItems(fulllist);

            // A cell factory for key rows; each cell parses the id and looks up its window.
            preferencesList.setCellFactory(list -> new PreferencesListCell());

        } catch (BackingStoreException ex) {
            logger.error(ex);
        }
        catch (Exception ex) {
            logger.error(ex);
        }

        ColorChooser colorChooser = new ColorChooser();
        imageBgcolorChooserBox.getChildren().add(colorChooser);
        // Black stays the shown color when reading, casting or converting the stored object
        // throws.
        Color fxColor = Color.BLACK;

        try {
            fxColor = WFxUtils.convertToFxColor((java.awt.Color) AppConfig.getInstance().getObject("IIFBackgroundColor"));
        }
        catch (Exception ex) {
            logger.error(ex);
        }

        // The starting value is set before the listener is added, so loading it does not write it
        // back to preferences.
        colorChooser.selectedColor.setValue(fxColor);

        // Each new pick is converted to an AWT Color and stored under the same key; a failed store
        // is only logged.
        colorChooser.selectedColor.addListener((ChangeListener<Color>) (observable, oldValue, newValue) -> {

            try {
                AppConfig.getInstance().putObject("IIFBackgroundColor", WFxUtils.convertToAwtColor(newValue));
            }
            catch (IOException ex) {
                logger.error(ex);
            }

        });

        ColorChooser colorChooserAlpha = new ColorChooser();
        imageAlphacolorChooserBox.getChildren().add(colorChooserAlpha);

        // Same steps as the background color, but white is the fallback.
        Color fxColorAlpha = Color.WHITE;
        try {
            fxColorAlpha = WFxUtils.convertToFxColor((java.awt.Color) AppConfig.getInstance().getObject("IIFAlphaColor"));
        }
        catch (Exception ex) {
            logger.error(ex);
        }

        colorChooserAlpha.selectedColor.setValue(fxColorAlpha);

        colorChooserAlpha.selectedColor.addListener((ChangeListener<Color>) (observable, oldValue, newValue) -> {

            try {
                AppConfig.getInstance().putObject("IIFAlphaColor", WFxUtils.convertToAwtColor(newValue));
            }
            catch (IOException ex) {
                logger.error(ex);
            }

        });

        // The filter limits what can be typed. The text listener below still sees partial values
        // along the way.
        firstCoordinate.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.PositiveNumericFilter());
        // A missing key gives 1, and the double is shown as text, so the field reads "1.0".
        firstCoordinate.setText(AppConfig.getInstance().getPreferences().getDouble("FirstPixelValue", 1) + "");

        firstCoordinate.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // Partial text such as "" or "." fails to parse and leaves the stored value
                // unchanged until the text becomes a number.
                double firstCoordinateValue = Double.parseDouble(newValue);
                AppConfig.getInstance().getPreferences().putDouble("FirstPixelValue", firstCoordinateValue);
            }
            catch (NumberFormatException e) {
                //Do nothing because it is ok to have non numeric characters appears during numeric editing
            }
        });

        numOfDecimals.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.PositiveNaturalNumericFilter());
        // A missing key gives 2 decimals.
        numOfDecimals.setText("" + AppConfig.getInstance().getPreferences().getInt("preferredDecimalFormat", 2));

        numOfDecimals.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // With "12" typed one key at a time, 1 is stored and then 12.
                int decimals = Integer.parseInt(newValue);
                AppConfig.getInstance().getPreferences().putInt("preferredDecimalFormat", decimals);
            }
            catch (NumberFormatException e) {
                //Do nothing because it is ok to have non numeric characters appears during numeric editing
            }
        });

        // The stored value (FiltersProvider's default when absent) is shown before the listener is attached.
        validateFiltersToSchema.setSelected(AppConfig.getInstance().getPreferences().getBoolean("ValidateFiltersToSchema", true));
        validateFiltersToSchema.selectedProperty().addListener((observable, oldValue, newValue) -> {
            AppConfig.getInstance().getPreferences().putBoolean("ValidateFiltersToSchema", newValue);
        });

        // Registration comes after all starting values are in place. preferenceChange acts only on
        // the plugin list key.
        AppConfig.getInstance().getPreferences().addPreferenceChangeListener(this);

    }

    public void resetAllToDefault(ActionEvent event) {
        // Clears the stored preferences through AppConfig. The fields already shown keep their
        // current text.
        AppConfig.getInstance().clearPreferences();
    }

    public void styleSelectionChanged(ActionEvent event) {

        // The event source must be a String ComboBox, because the cast is unchecked and fails only
        // when used.
        String selected = ((ComboBox<String>) event.getSource()).getSelectionModel().getSelectedItem();

        Preferences pref = AppConfig.getInstance().getPreferences();

        // The label is stored as given. Preferences.put throws on a null value, so this needs a
        // selection.
        pref.put("Style", selected);

    }

    public void pluginControlSelectionChanged(ActionEvent event) {

        String selected = ((ComboBox<String>) event.getSource()).getSelectionModel().getSelectedItem();

        Preferences pref = AppConfig.getInstance().getPreferences();

        // A switch on a null String throws NullPointerException. Labels not listed leave the
        // preference untouched.
        switch (selected) {
            case "Allow overflow":
                pref.putBoolean("ChartMarkerOverflow", false);
                break;
            case "Block overflow":
                pref.putBoolean("ChartMarkerOverflow", true);
                break;
        }

    }

    public void markerOverfolwSelectionChanged(ActionEvent event) {

        String selected = ((ComboBox<String>) event.getSource()).getSelectionModel().getSelectedItem();

        Preferences pref = AppConfig.getInstance().getPreferences();

        // "Allow overflow" stores false and "Block overflow" stores true under
        // ChartMarkerOverflow.
        switch (selected) {
            case "Allow overflow":
                pref.putBoolean("ChartMarkerOverflow", false);
                break;
            case "Block overflow":
                pref.putBoolean("ChartMarkerOverflow", true);
                break;
        }

    }

    public void markerLineConstraintsSelectionChanged(ActionEvent event) {

        String selected = ((ComboBox<String>) event.getSource()).getSelectionModel().getSelectedItem();

        Preferences pref = AppConfig.getInstance().getPreferences();

        // "Bind to data value" stores true and "No constraints" stores false. Any other label
        // changes nothing but is still logged.
        switch (selected) {
            case "No constraints":
                pref.putBoolean("ChartMarkerLineBindToData", false);
                break;
            case "Bind to data value":
                pref.putBoolean("ChartMarkerLineBindToData", true);
                break;

        }
        logger.debug("Selection changed :: " + selected);

    }

    public void updatePluginList() {

    }

    public void addPluginFired(ActionEvent event) {

        try {
            // Returns the chosen .jar, or null if the dialog is cancelled.
            File file = fileChooser.showOpenDialog();

            // A cancelled dialog returns null and adds nothing. The plug-in is set up on the Swing
            // thread, as a window it opens there must not block this JavaFX thread.
            if (file != null) SwingUtilities.invokeLater(() -> Main.addPlugin(file.getAbsolutePath()));

        }
        catch (Exception ex) {
            logger.error("Failed to add plugin :: " + ex.getMessage());
        }

    }

    public void saveFired(ActionEvent event) {
    }

    public void cancelFired(ActionEvent event) {
    }

    public void exportPreferences(ActionEvent event) {
    }

    public void importPreferences(ActionEvent event) {
    }

    /**
     * Reloads the key rows with the same "modalwindow" filter as initialize, replacing the cleared
     * list.
     */
    public void refreshPreferencesList(ActionEvent event) {

        try {
            preferencesList.getItems().clear();
            ObservableList<String> keys = FXCollections.observableArrayList(AppConfig.getInstance().getPreferences().keys());
            // the list cells only understand modal window keys
            keys.removeIf(key -> !key.toLowerCase().contains("modalwindow"));
            preferencesList.setItems(keys);
        } catch (BackingStoreException ex) {
            logger.error(ex);
        }

    }

    public void resetPreferencesToDefault(ActionEvent event) {
    }

    public void collectRuntimeStatisticsChange(ActionEvent event) {
        // The source must be a CheckBox. Its state after the click is stored.
        CheckBox box = (CheckBox) event.getSource();

        AppConfig.getInstance().getPreferences().putBoolean("CollectRuntimeStatistics", box.isSelected());
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {

        // Preference events come from the Preferences notification thread, not the JavaFX thread,
        // so the list is changed inside Platform.runLater.
        if (evt.getKey().equals("PluginList")) {

            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    pluginList.getItems().clear();

                    // A new list is read from AppConfig, so enabling, adding or removing a plugin
                    // shows after the next change event.
                    List<WPlugin> plugins = AppConfig.getInstance().getPluginList();

                    pluginList.setItems(FXCollections.observableArrayList(plugins));
                }

            });

        }

    }

    /**
     * Draws one preference key row as a checkbox with the modal window's type and header. A toggle
     * is written straight back under the same key.
     */
    protected class PreferencesListCell extends ListCell<String> {

        @Override
        public void updateItem(String item, boolean empty) {

            super.updateItem(item, empty);

            // Cells are reused, so the graphic of the previous key is dropped first; empty or null
            // rows skip building a new one.
            setGraphic(null);
            if (item != null && !empty) {

                // the key is an 11-character prefix followed by the modal window id
                int id = Integer.parseInt(item.substring(11));

                // Id 100 is skipped and its row stays blank.
                if (id != 100) {
                    ModalWindow mw = ModalWindowProvider.getInstance().getModalWindow(id);

                    // An id with no registered window also leaves the row blank.
                    if (mw == null) return;

                    CheckBox cb = new CheckBox();
                    // A key with no stored boolean is shown as checked.
                    cb.selectedProperty().setValue(AppConfig.getInstance().getPreferences().getBoolean(item, true));

                    // The listener captures this row's key. Because the graphic is rebuilt on each
                    // update, an old checkbox never writes to a new key.
                    cb.selectedProperty().addListener((observable, oldValue, newValue) -> {
                        AppConfig.getInstance().getPreferences().putBoolean(item, newValue);

                    });

                    HBox hBox = new HBox();
                    hBox.setSpacing(5);

                    hBox.getChildren().add(cb);
                    hBox.getChildren().add(new Label(mw.getModalType().toString()));
                    hBox.getChildren().add(new Label(mw.getHeader()));

                    setGraphic(hBox);
                }

            }

        }

    }

    /**
     * Draws each plugin as a checkbox and its name. currentIndex holds the row index this cell
     * last built, and -1 means none yet.
     */
    protected class CustomListCell extends ListCell<WPlugin> {

        int currentIndex = -1;

        @Override
        public void updateItem(WPlugin item, boolean empty) {
            // The previous item is read before super.updateItem replaces it, so the check below
            // can compare old and new.
            WPlugin currentItem = getItem();

            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                setGraphic(null);

            }
            else {

                int index = getIndex();

                // Same index with an equal (or both null) item keeps the current graphic. For
                // example, a repeat update of row 3 with the same plugin returns here.
                if ((currentIndex == index) && (currentItem == null ? item == null : currentItem.equals(item))) {
                    return;
                }

                // The index is recorded only when the row is rebuilt, which keeps the early return
                // above accurate.
                currentIndex = index;

                CheckBox cbEnabled = new CheckBox();
                cbEnabled.setSelected(item.active);

                // A toggle sets the plugin's active flag, then asks AppConfig to update the stored
                // plugin list.
                cbEnabled.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    logger.debug("Action");
                    item.setActive(newValue);
                    AppConfig.getInstance().updatePlugins();
                });

                HBox hBox = new HBox();
                hBox.setSpacing(10);
                // The row is the checkbox plus the plugin's name, with 10 pixels between them.
                hBox.getChildren().addAll(cbEnabled, new Label(item.name));

                setGraphic(hBox);
            }

        }

    }

}
