package com.telnorix.ui.internalframes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.run.Main;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.internalframes.modal.ModalWindowController;

import java.lang.reflect.Field;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.scene.control.Label;

import javax.swing.JDesktopPane;

/**
 * Starts the program once per test run, the way the start command does, and answers its
 * confirmations as a user does.
 */
public final class RunningApplication {

    /**
     * Read and set only inside the synchronized desktop(), and set only once Main.main has
     * returned.
     */
    private static boolean started;

    private RunningApplication() {
    }

    public static synchronized JDesktopPane desktop() throws Exception {
        if (!started) {
            // Main.main gets its own thread so this loop can decline the plugins prompt while the
            // start waits; daemon, so it never keeps the JVM alive.
            Thread main = new Thread(() -> Main.main(new String[0]), "main");
            main.setDaemon(true);
            main.start();
            // Two minutes for the whole start; past that the test fails instead of hanging.
            long deadline = System.currentTimeMillis() + 120_000;
            while (main.isAlive()) {
                // jars lying in ./plugin are offered at the end of the start; the user declines
                if (MainWindow.getInstance().isShowing() && find(content(), "New plugins found") != null) {
                    answer(content(), "New plugins found", false, false);
                }
                assertTrue(System.currentTimeMillis() < deadline, "start did not finish");
                Thread.sleep(200);
            }
            started = true;
        }
        // Other tests put desktops of their own into the window; the shown one is the content pane.
        JDesktopPane desktop = content();
        // The private desktop field is pointed at the content pane, so the program's frames and
        // the searches below use one desktop.
        Field field = MainWindow.class.getDeclaredField("desktop");
        field.setAccessible(true);
        field.set(MainWindow.getInstance(), desktop);
        return desktop;
    }

    private static JDesktopPane content() {
        return (JDesktopPane) MainWindow.getInstance().getContentPane();
    }

    private static ModalWindowIF find(JDesktopPane desktop, String header) {
        return (ModalWindowIF) Arrays.stream(desktop.getAllFrames())
                .filter(f -> f instanceof ModalWindowIF && !f.isClosed() && ((ModalWindowIF) f).controller != null
                        && header.equals(((Label) ((ModalWindowIF) f).page.lookup("#modalHeader")).getText()))
                .findFirst().orElse(null);
    }

    /**
     * Waits for the open confirmation with the given header, optionally ticks "do not show again",
     * and presses OK or Cancel.
     */
    public static void answer(JDesktopPane desktop, String header, boolean ok, boolean doNotShowAgain) throws Exception {
        long deadline = System.currentTimeMillis() + 20_000;
        ModalWindowIF modal;
        while ((modal = find(desktop, header)) == null) {
            assertTrue(System.currentTimeMillis() < deadline, "no confirmation " + header);
            Thread.sleep(100);
        }
        ModalWindowController controller = (ModalWindowController) modal.controller;
        // The buttons are JavaFX controls, so they are fired on the FX thread; the box is ticked
        // before the button closes the window.
        Platform.runLater(() -> {
            if (doNotShowAgain) {
                controller.checkBoxDoNotShowAgain.fire();
            }
            (ok ? controller.buttonOK : controller.buttonCancel).fire();
        });
        // One 20 s deadline covers both finding the frame and its closing.
        while (!modal.isClosed()) {
            assertTrue(System.currentTimeMillis() < deadline, "confirmation not closed " + header);
            Thread.sleep(100);
        }
    }

    public static long openConfirmations(JDesktopPane desktop) {
        return Arrays.stream(desktop.getAllFrames()).filter(f -> f instanceof ModalWindowIF && !f.isClosed()).count();
    }
}
