/*
 * Checks the program's confirmation frame for id 1, asked once from the Swing thread and once from
 * a pooled thread. RunningApplication.desktop starts the program on first use, and answer waits
 * for the frame with the header "Close image" and presses a button. Answered OK, the test expects
 * true. Answered Cancel with "do not show again" ticked, it expects false and a stored false under
 * ModalWindow1. After that, a new request is expected to give true without leaving any
 * confirmation frame open.
 */
package com.telnorix.ui.internalframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.services.AppConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ModalWindowIFTest {

    @Test
    void confirmationAnsweredOkReturnsTrueAndCancelWithDoNotShowAgainStopsAsking() throws Exception {
        JDesktopPane desktop = RunningApplication.desktop();
        Preferences preferences = AppConfig.getInstance().getPreferences();
        try {
            // asked from the Swing thread, as the menu does
            CompletableFuture<Boolean> onSwingThread = new CompletableFuture<>();
            // invokeLater returns at once, so the future carries the dialog's result back while
            // this test thread goes on to answer it.
            SwingUtilities.invokeLater(() -> onSwingThread.complete(new ModalWindowIF(1).isCarryOn()));
            RunningApplication.answer(desktop, "Close image", true, false);
            assertTrue(onSwingThread.get(20, TimeUnit.SECONDS));

            // asked from another thread, as the start does
            CompletableFuture<Boolean> onOtherThread = CompletableFuture.supplyAsync(() -> new ModalWindowIF(1).isCarryOn());
            RunningApplication.answer(desktop, "Close image", false, true);
            assertFalse(onOtherThread.get(20, TimeUnit.SECONDS));
            // The key defaults to true here, so false can only come from the ticked box being
            // saved.
            assertFalse(preferences.getBoolean("ModalWindow1", true));

            // no longer shown, and the operation goes on
            assertTrue(new ModalWindowIF(1).isCarryOn());
            assertEquals(0, RunningApplication.openConfirmations(desktop));
        } finally {
            // The preferences store outlives the test run, so the key is reset or later runs would
            // never see the dialog again.
            preferences.putBoolean("ModalWindow1", true);
        }
    }
}
