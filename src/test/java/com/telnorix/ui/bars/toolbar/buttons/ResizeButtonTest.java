/*
 * Checks that the resize box keeps the active image's aspect ratio while a side is edited. Editing
 * the width should update the height, and editing the height should update the width. Values are
 * written and read with the default-locale NumberFormat, so sides of a thousand or more carry
 * grouping.
 */
package com.telnorix.ui.bars.toolbar.buttons;

import static com.telnorix.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;

import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javafx.event.Event;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar resize box keeping the aspect ratio while the user edits a side.
 */
class ResizeButtonTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    /** A key on the field, then the text it leaves. */
    private static void edit(TextField field, String text) {
        // This mimics typing: a key press event on the field, then the field's new text.
        Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DIGIT0, false, false, false, false));
        field.setText(text);
    }

    /** Sides of a thousand and more are shown with grouping, as "2,000", and edited as shown. */
    @Test
    void editedSideOfAThousandOrMoreKeepsTheRatio() throws Exception {
        ResizeButton resize = fx(() -> new ResizeButton("RESIZE", getClass().getResourceAsStream("/com/telnorix/resources/icons/resize.png"),
                getClass().getResourceAsStream("/com/telnorix/resources/icons/tool_contex_available.png"), new ToggleGroup()));
        // Children 2 and 4 of the context box are the width and height fields.
        TextField width = (TextField) resize.getContextBox().getChildren().get(2);
        TextField height = (TextField) resize.getContextBox().getChildren().get(4);
        // The active frame is 2000 by 1000, a 2:1 ratio.
        OperationManager.getInstance().setActiveFrame(new NewImageUC(new BufferedImage(2000, 1000, BufferedImage.TYPE_BYTE_GRAY)).getIif());
        // Expected strings use the same default-locale format, so the test holds whatever the
        // grouping character is.
        NumberFormat format = NumberFormat.getInstance();
        // Worked numbers: width 2400 gives height 2400 * 1000 / 2000 = 1200; then height 1500
        // gives width 1500 * 2 = 3000.
        List<String> shown = fx(() -> {
            edit(width, format.format(2400));
            String afterWidth = height.getText();
            edit(height, format.format(1500));
            return Arrays.asList(afterWidth, width.getText());
        });
        assertEquals(Arrays.asList(format.format(1200), format.format(3000)), shown);
    }
}
