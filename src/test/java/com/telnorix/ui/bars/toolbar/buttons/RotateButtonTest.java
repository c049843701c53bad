/*
 * Drives the rotate box as a user would. A right click opens it and the flip button is pressed,
 * then the test checks the moved pixel and the top command name. It undoes the flip and previews
 * an angle, checking that the preview starts from the restored image. It then switches the active
 * frame with an angle set while a root log4j appender collects any ERROR events.
 */
package com.telnorix.ui.bars.toolbar.buttons;

import static com.telnorix.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar rotate box: flips, a previewed angle, and undo, used as a user does.
 */
class RotateButtonTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    /** A 3x1 image, red on the left only. */
    private static BufferedImage image() {
        // With red only at x = 0, a horizontal flip must move it to x = 2.
        BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        return image;
    }

    @Test
    void previewAfterUndoStartsFromTheRestoredImageAndFrameChangesLogNoError() throws Exception {
        RotateButton rotate = fx(() -> new RotateButton("ROTATE", getClass().getResourceAsStream("/com/telnorix/resources/icons/imagerotate.png"),
                getClass().getResourceAsStream("/com/telnorix/resources/icons/tool_contex_available.png"), new ToggleGroup()));
        // Child 0 of the box is the horizontal flip button and child 5 the angle field.
        Button flipHorizontal = (Button) rotate.getContextBox().getChildren().get(0);
        TextField angle = (TextField) rotate.getContextBox().getChildren().get(5);
        OperationManager manager = OperationManager.getInstance();
        ImageInternalFrame iif = new NewImageUC(image()).getIif();
        manager.setActiveFrame(iif);

        // a right click on the button opens the box, then the flip button is pressed
        fx(() -> {
            Event.fireEvent(rotate.getButton(), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.SECONDARY, 1,
                    false, false, false, false, false, false, true, false, false, true, null));
            flipHorizontal.fire();
            return null;
        });
        // getRGB includes the alpha byte, so the mask keeps only the colour bits.
        assertEquals(0xFF0000, manager.getFirstImage(iif).getRGB(2, 0) & 0xFFFFFF);
        assertEquals("Flip image", manager.getCommandHistory(iif).peek().getCommandName());
        // Undo restores the image from before the flip.
        manager.undo(iif);
        // An angle of 0.0 triggers a preview; red back at x = 0 shows it started from the restored
        // image, not the flipped one.
        fx(() -> { angle.setText("0.0"); return null; });
        assertEquals(0xFF0000, iif.getImage().getRGB(0, 0) & 0xFFFFFF);
        // This leaves an angle set, so the frame switch below happens while a preview value is in
        // the field.
        fx(() -> { angle.setText("90"); return null; });

        // errors open a message window; switching frames with an angle set must not log one
        List<LoggingEvent> errors = new ArrayList<>();
        // The appender is added to the root logger, so it sees events from every logger and keeps
        // those at ERROR or above.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override protected void append(LoggingEvent event) { if (event.getLevel().isGreaterOrEqual(Level.ERROR)) errors.add(event); }
            @Override public void close() { }
            @Override public boolean requiresLayout() { return false; }
        };
        Logger.getRootLogger().addAppender(appender);
        try {
            manager.setActiveFrame(new NewImageUC(image()).getIif());
            // This waits for FX work queued by the frame change before the appender is removed.
            fx(() -> null);
        } finally {
            // Removing it in finally keeps later tests from feeding this list even when the block
            // throws.
            Logger.getRootLogger().removeAppender(appender);
        }
        // On failure the message names the first error's logger and its text.
        assertTrue(errors.isEmpty(), errors.isEmpty() ? "" : errors.get(0).getLoggerName() + ": " + errors.get(0).getMessage());
    }
}
