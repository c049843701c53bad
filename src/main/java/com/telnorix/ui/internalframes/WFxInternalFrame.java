package com.telnorix.ui.internalframes;

import com.telnorix.services.AppConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

/**
 * An internal frame that contains javafx objects
 * It takes the properties of a regular internal frame and in addition loads an FXML formatted file
 *
 * It attaches the loaded scene to the frame as an immutable component, enabling only resize of the
 * fx panel when the frame is resized
 *
 */
@SuppressWarnings("serial")
public abstract class WFxInternalFrame extends WInternalFrame implements PreferenceChangeListener {
    /**
     * The logger is keyed to the runtime subclass, so log lines name the concrete frame rather
     * than this base class.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    protected JFXPanel fxPanel = new JFXPanel();
    protected AnchorPane page;
    protected Initializable controller;
    /**
     * This turns true only after the scene is attached to the panel. If the FXML load throws, the
     * error is only logged and this stays false.
     */
    protected boolean fxLoaded = false;

    /**
     * creates internal frame that can not be resized or maximized
     * with an FXML file with a specified size
     * @param width frame width
     * @param height frame height
     * @param title internal frame title
     * @param url fxml file
     */
    public WFxInternalFrame(int width, int height, String title, final URL url) {
        // Delegates to the constructor that adds the panel to the content pane. The frame is not
        // resizable, not maximizable, and is closable and iconifiable.
        this(width, height, title, false, true, false, true);
        // This only queues the load on the FX thread, so the constructor returns before the FXML
        // content exists.
        initFx(url);
        // Packing runs before the FXML is loaded, so the frame size comes from the panel's
        // preferred size, not from the FXML layout.
        pack();
    }

    /**
     * creates internal frame with specified properties for an fxml file
     * @param width frame width
     * @param height frame height
     * @param title internal frame title
     * @param resizable is the frame resizable
     * @param closable is the frame closable
     * @param maximizable is the frame maximizable
     * @param iconifiable is the frame iconifiable
     * @param url fxml file
     */
    public WFxInternalFrame(int width, int height, String title, final URL url,
                            boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        this(width, height, title, resizable, closable, maximizable, iconifiable);
        initFx(url);
        pack();
    }

    /**
     * creates internal frame that can be resized,  closed, maximized or iconified
     * with an FXML file with a specified size
     * @param width frame width
     * @param height frame height
     * @param title internal frame title
     * @param url fxml file
     * @param loader class loader to use for the fxmlLoader and its builder factory
     */
    public WFxInternalFrame(int width, int height, String title, final URL url, final ClassLoader loader) {
        // Unlike the plain URL constructor, this one makes the frame resizable, closable,
        // maximizable and iconifiable.
        this(width, height, title, true, true, true, true);
        initFxWithClassLoader(url, loader);
        pack();
    }

    /**
     * ctor specifying only the size of the fx panel and the title
     * @param width fx panel width
     * @param height fx panel height
     * @param title internal frame title
     */
    public WFxInternalFrame(int width, int height, String title) {
        super(title, false, true, false, true);
        this.fxPanel.setPreferredSize(new Dimension(width, height));
        // Every frame registers itself with the shared preferences. dispose() is what removes it
        // again.
        AppConfig.getInstance().getPreferences().addPreferenceChangeListener(this);
    }

    /**
     * ctor with support for custom  frame properties
     * @param width  frame width
     * @param height frame height
     * @param title internal frame title
     * @param resizable is the frame resizable
     * @param closable is the frame closable
     * @param maximizable is the frame maximizable
     * @param iconifiable is the frame iconifiable
     */
    public WFxInternalFrame(int width, int height, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);

        this.fxPanel.setPreferredSize(new Dimension(width, height));
        // Placing the panel in CENTER lets BorderLayout stretch it whenever the frame is resized.
        this.getContentPane().add(this.fxPanel, BorderLayout.CENTER);
        AppConfig.getInstance().getPreferences().addPreferenceChangeListener(this);
    }

    /**
     * The scene is built on the FX application thread because JavaFX nodes must be created and
     * attached there. Until it runs, page is null and fxLoaded is false.
     */
    protected void initFx(final URL url) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    page = FXMLLoader.load(url);
                    // Clearing first drops any stylesheets declared in the FXML, so only the
                    // configured application style applies.
                    page.getStylesheets().clear();
                    page.getStylesheets().add(AppConfig.getInstance().getStylePath());

                    Scene scene = new Scene(page);
                    fxPanel.setScene(scene);
                    fxLoaded = true;
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        });
    }

    /**
     * init frontend using a class loader of
     * the appropriate jar to load fxml and load in javafx needed resources
     *
     * @param url fxml file to load gui thorugh
     * @param loader class loader to use for the fxmlLoader and its builder factory
     */
    protected void initFxWithClassLoader(final URL url, final ClassLoader loader){
        // Works like initFx, but controller and builder classes are resolved through the given
        // class loader. This variant also keeps the controller.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    FXMLLoader fxmlLoader = new FXMLLoader();
                    // Setting the location lets relative references inside the FXML resolve
                    // against the file's URL.
                    fxmlLoader.setLocation(url);
                    fxmlLoader.setClassLoader(loader);
                    fxmlLoader.setBuilderFactory(new JavaFXBuilderFactory(loader));

                    page = fxmlLoader.load(url.openStream());
                    // This is null if the FXML declares no controller. Frames loaded through
                    // initFx never set it.
                    controller = fxmlLoader.getController();
                    page.getStylesheets().clear();
                    page.getStylesheets().add(AppConfig.getInstance().getStylePath());

                    Scene scene = new Scene(page);
                    fxPanel.setScene(scene);
                    fxLoaded = true;
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        });
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        // Only the "Style" key triggers a restyle. All other preference changes are ignored.
        if (evt.getKey().equals("Style")) {
            // Preference events arrive on their own thread; the scene is changed on the FX thread.
            Platform.runLater(() -> {
                // A style change that arrives before loading finishes is skipped. The load itself
                // applies the style that is current when it runs.
                if(page != null){
                    page.getStylesheets().clear();
                    page.getStylesheets().add(AppConfig.getInstance().getStylePath());
                }
            });
        }
    }

    /**
     * A closed frame stops following the preferences, so the preferences no longer hold it.
     */
    @Override
    public void dispose() {
        AppConfig.getInstance().getPreferences().removePreferenceChangeListener(this);
        super.dispose();
    }

    /**
     * Right after construction this can still be false, because loading happens asynchronously on
     * the FX thread.
     */
    public boolean isFxLoaded() {
        return fxLoaded;
    }

}
