package com.telnorix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.internalframes.RunningApplication;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainWindowTest {

    @Test
    void closingTheImageAsksOnceAndLeavesNoImageOpen() throws Exception {
        JDesktopPane desktop = RunningApplication.desktop();
        // Frames other tests opened on desktops of their own are still counted; this desktop has none.
        Field counter = MainWindow.class.getDeclaredField("numberOfOpenedImageFrames");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        NewImageUC uc = new NewImageUC(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "to close");
        SwingUtilities.invokeAndWait(() -> OperationManager.getInstance().executeCommand(uc.getIif(), uc));
        long deadline = System.currentTimeMillis() + 20_000;
        while (MainWindow.getActiveFrame() != uc.getIif()) {
            assertTrue(System.currentTimeMillis() < deadline, "image not active");
            Thread.sleep(100);
        }

        SwingUtilities.invokeLater(() -> MainWindow.getInstance().actionPerformed(
                new ActionEvent(this, 0, "image_close")));
        RunningApplication.answer(desktop, "Close image", true, false);
        deadline = System.currentTimeMillis() + 20_000;
        while (!uc.getIif().isClosed()) {
            assertTrue(System.currentTimeMillis() < deadline, "image not closed");
            Thread.sleep(100);
        }
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(0, RunningApplication.openConfirmations(desktop));
        assertEquals(0, counter.getInt(null));
        assertNull(MainWindow.getActiveFrame());
        assertFalse(OperationManager.getInstance().isImageAvailable());
    }
}
