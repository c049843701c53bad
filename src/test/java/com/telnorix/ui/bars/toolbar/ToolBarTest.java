/*
 * Checks that a "Style" preference change, delivered off the FX thread, restyles the toolbar's
 * embedded scene only on the FX thread. A listener on the scene's stylesheet list records, for
 * each list change, whether it ran on the FX application thread. The test expects exactly two such
 * changes, both on that thread.
 */
package com.telnorix.ui.bars.toolbar;

import static com.telnorix.FxTestSupport.fx;
import static com.telnorix.FxTestSupport.fxRun;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.FxTestSupport;
import com.telnorix.services.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.PreferenceChangeEvent;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.embed.swing.JFXPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar as the main window builds it.
 */
class ToolBarTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    /** A Style change arrives on the preferences thread; the bar's scene is restyled on the FX thread. */
    @Test
    void styleChangeRestylesTheSceneOnTheFxThread() throws Exception {
        ToolBar bar = ToolBar.getInstance();
        // ToolBar is a shared instance, so it is built only when no earlier test has done so;
        // either way, component 0 is then its JFXPanel.
        if (bar.getComponentCount() == 0) {
            bar.init();
        }
        JFXPanel panel = (JFXPanel) bar.getComponent(0);
        List<Boolean> onFxThread = new ArrayList<>();
        fxRun(() -> panel.getScene().getStylesheets().addListener(
                (ListChangeListener<String>) change -> onFxThread.add(Platform.isFxApplicationThread())));
        // This is called on the test thread, which plays the part of the preferences thread.
        bar.preferenceChange(new PreferenceChangeEvent(AppConfig.getInstance().getPreferences(), "Style", "default"));
        // Running an empty task on the FX thread and waiting for it lets any restyle work queued
        // before it finish first.
        fx(() -> null);
        assertEquals(Arrays.asList(true, true), onFxThread);
    }
}
