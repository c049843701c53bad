/*
 * Wraps a JavaFX FileChooser and DirectoryChooser so a caller on any thread can show a dialog and
 * get the chosen File back. Each show method first sets the initial directory from the folder
 * stored in the application preferences under preferencesKey. It then runs the dialog on the
 * JavaFX thread, directly or via Platform.runLater with a latch to wait. Afterwards it writes the
 * chosen file's folder back to the preferences. Extension filters are set by the constructor,
 * updateSupportedFormats or setAcceptedFileFormat before a dialog is shown. The result passes
 * through the file field, which every show method writes.
 */
package com.telnorix.ui.components.fx;

import com.telnorix.services.AppConfig;
import com.telnorix.services.FileFormatProvider;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public class WFileChooserDecorator {

    private Logger logger = Logger.getLogger(getClass());

    private FileChooser fxFileChooser;
    private DirectoryChooser fxDirectoryChooser;

    /**
     * Holds the latest dialog result; the runLater task writes it, and the waiting caller reads it
     * after the latch opens.
     */
    private File file;

    /**
     * Preference name under which the last used folder is stored; instances with different keys
     * remember separate folders.
     */
    private final String preferencesKey;

    public WFileChooserDecorator() {
        this.fxFileChooser = new FileChooser();
        this.fxDirectoryChooser = new DirectoryChooser();
        // Every instance built with this constructor shares this one stored folder.
        this.preferencesKey = "currentOpenSaveFolder";
    }

    public WFileChooserDecorator(String name, String format, String preferencesKey) {
        this.fxFileChooser = new FileChooser();
        this.fxDirectoryChooser = new DirectoryChooser();
        this.preferencesKey = preferencesKey;
        // The chooser starts with exactly one filter built from name and format.
        fxFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(name, format));
    }

    public void updateSupportedFormats() {
        fxFileChooser.getExtensionFilters().clear();
        // "All files" is added first, so it precedes the formats the provider adds.
        fxFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All files", "*.*"));
        FileFormatProvider.getInstance().addSupportedFormats(fxFileChooser);
    }

    public void setAcceptedFileFormat(String description, String pattern) {
        // Clearing first makes the given filter the only one offered.
        fxFileChooser.getExtensionFilters().clear();
        fxFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(description, pattern));
    }

    public File showOpenDialog() {
        setFileChooserToLastKnownDir();
        CountDownLatch latch = new CountDownLatch(1);
        // Off the JavaFX thread the dialog must run on it; the latch then makes this thread wait
        // for the result.
        if (!Platform.isFxApplicationThread()) {
            // called from Swing or another thread: show the dialog on the JavaFX thread
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        file = fxFileChooser.showOpenDialog(null);
                    } finally {
                        // Counting down in finally means a failing dialog still releases the
                        // waiting caller.
                        latch.countDown();
                    }
                }
            });

        } else {
            // on the JavaFX thread: show the dialog directly
            try {
                file = fxFileChooser.showOpenDialog(null);
            } finally {
                latch.countDown();
            }
        }

        try {
            // When the dialog ran directly, the count is already zero and this returns at once;
            // otherwise the calling thread blocks until the runLater task finishes. An interrupt
            // is only logged, after which the method carries on with whatever the field holds.
            latch.await();
        } catch (InterruptedException ex) {
            logger.error(ex);
        }

        if (file != null) {
            // A cancelled dialog returns null and leaves the stored folder unchanged.
            updateFileChooserCurrentDir(file);
        }

        return file;
    }

    public File showChooseDirectoryDialog() {
        setDirectoryChooserToLastKnownDir();
        CountDownLatch latch = new CountDownLatch(1);
        if (!Platform.isFxApplicationThread()) {
            // called from Swing or another thread: show the dialog on the JavaFX thread
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        file = fxDirectoryChooser.showDialog(null);
                    } finally {
                        latch.countDown();
                    }
                }
            });

        } else {
            // on the JavaFX thread: show the dialog directly
            try {
                file = fxDirectoryChooser.showDialog(null);
            } finally {
                latch.countDown();
            }
        }

        try {
            latch.await();
        } catch (InterruptedException ex) {
            logger.error(ex);
        }

        if (file != null) {
            // For a chosen directory such as /home/u/docs, the stored folder becomes /home/u/, so
            // the next dialog opens at its parent.
            updateFileChooserCurrentDir(file);
        }

        return file;
    }

    public File showSaveDialog() {
        // A null extension skips the filter preselection in the overload below.
        return showSaveDialog(null);
    }

    public File showSaveDialog(final String extension) {
        
        logger.debug("Saving with extension :: "+extension);
        
        setFileChooserToLastKnownDir();
        CountDownLatch latch = new CountDownLatch(1);
        if (!Platform.isFxApplicationThread()) {
            // called from Swing or another thread: show the dialog on the JavaFX thread
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (extension != null) {
                            // For extension "pdf" this selects a filter described "PDF" with
                            // pattern "*.pdf" before the dialog opens.
                            fxFileChooser.selectedExtensionFilterProperty().setValue(
                                    new FileChooser.ExtensionFilter(extension.toUpperCase(), "*." + extension.toLowerCase()));
                            // Each call adds another listener that logs the first extension of any
                            // newly selected filter.
                            fxFileChooser.selectedExtensionFilterProperty().addListener(
                                    (ChangeListener<FileChooser.ExtensionFilter>) (observable, oldValue, newValue) -> {
                                        logger.debug("Changed :: " + newValue.getExtensions().get(0));
                                    });
                        }
                        file = fxFileChooser.showSaveDialog(null);

                    } finally {
                        latch.countDown();
                    }
                }
            });

        } else {
            // on the JavaFX thread: show the dialog directly
            try {
                if (extension != null) {
                    fxFileChooser.selectedExtensionFilterProperty().setValue(
                            new FileChooser.ExtensionFilter(extension.toUpperCase(), "*." + extension.toLowerCase()));
                    fxFileChooser.selectedExtensionFilterProperty().addListener(
                            (ChangeListener<FileChooser.ExtensionFilter>) (observable, oldValue, newValue) -> {
                                logger.debug("Changed :: " + newValue.getExtensions().get(0));
                            });
                }
                file = fxFileChooser.showSaveDialog(null);
            } finally {
                latch.countDown();
            }
        }

        try {
            latch.await();
        } catch (InterruptedException ex) {
            logger.error(ex);
        }

        if (file != null) {
            updateFileChooserCurrentDir(file);
        }

        return file;
    }

    private void updateFileChooserCurrentDir(File file) {
        String newPath = file.getPath();
        // Keeps the text up to and including the last separator, e.g. /home/u/docs/a.txt becomes
        // /home/u/docs/.
        newPath = newPath.substring(0, newPath.lastIndexOf(FileSystems.getDefault().getSeparator()) + 1);
        AppConfig.getInstance().getPreferences().put(preferencesKey, newPath);
        // The next show call resets the initial directory from the preferences anyway, via
        // getLastKnownDir.
        fxFileChooser.setInitialDirectory(file);
    }

    private void setFileChooserToLastKnownDir() {
        fxFileChooser.setInitialDirectory(getLastKnownDir());
    }

    private void setDirectoryChooserToLastKnownDir() {
        fxDirectoryChooser.setInitialDirectory(getLastKnownDir());
    }

    private File getLastKnownDir() {
        // "null" stands for no stored folder.
        String lastKnownDir = AppConfig.getInstance().getPreferences().get(preferencesKey, "null");
        // A missing or nonexistent folder falls back to the user's home directory; otherwise a
        // value starting with "user." is read as the name of a system property and replaced by
        // that property's value.
        if (lastKnownDir.equals("null") || Files.notExists(Paths.get(lastKnownDir))) {
            // default :: user home directory
            lastKnownDir = System.getProperty("user.home");

        } else if (lastKnownDir.startsWith("user.")) {

            // the stored value names a system property
            lastKnownDir = System.getProperty(lastKnownDir);
        }
        // Any other stored value is used as the path unchanged.
        return new File(lastKnownDir);
    }
}
