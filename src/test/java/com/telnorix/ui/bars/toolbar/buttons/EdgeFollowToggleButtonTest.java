/*
 * Builds the edge follow button on the FX thread and opens its context box with a right click. A
 * left-style fire() then selects the tool, and the test reads the selected tool's "direction" and
 * "both" properties. It fires the box's first two toggles and reads the same properties again. The
 * tool should start clockwise both ways and switch to counterclockwise and one way after the
 * clicks.
 */
package com.telnorix.ui.bars.toolbar.buttons;

import static com.telnorix.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.FxTestSupport;
import com.telnorix.imaging.utils.Constants.Direction;
import com.telnorix.services.ToolsProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javafx.event.Event;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar edge follow box: its direction and both-ways toggles.
 */
class EdgeFollowToggleButtonTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    @AfterEach
    void deselectTool() {
        // ToolsProvider is shared, so clearing the selection keeps this tool from staying selected
        // in later tests.
        ToolsProvider.getInstance().setSelectedTool("null");
    }

    /** The tool starts clockwise both ways, and the first click on each toggle changes that. */
    @Test
    void firstClickOnEachToggleChangesTheTrace() throws Exception {
        // The whole sequence runs inside fx because JavaFX controls are built and fired on the FX
        // thread.
        List<Object> seen = fx(() -> {
            EdgeFollowToggleButton edgeFollow = new EdgeFollowToggleButton("EDGE_FOLLOW",
                    getClass().getResourceAsStream("/com/telnorix/resources/icons/edgefollow.png"),
                    getClass().getResourceAsStream("/com/telnorix/resources/icons/tool_contex_available.png"), new ToggleGroup());
            // a right click opens the box, a left click selects the tool
            Event.fireEvent(edgeFollow.getToggleButton(), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.SECONDARY, 1,
                    false, false, false, false, false, false, true, false, false, true, null));
            // Firing the toggle selects EDGE_FOLLOW, so the next call returns that tool's property
            // map.
            edgeFollow.getToggleButton().fire();
            // The map is read again after the toggles fire, so the expected change relies on the
            // toggles writing into this same map.
            HashMap<String, Object> properties = ToolsProvider.getInstance().getSelectedToolProperties();
            // These two values are captured before any toggle in the box is touched.
            Object direction = properties.get("direction");
            Object both = properties.get("both");
            ((ToggleButton) edgeFollow.getContextBox().getChildren().get(0)).fire();
            ((ToggleButton) edgeFollow.getContextBox().getChildren().get(1)).fire();
            // Per the expected values, child 0 is the direction toggle and child 1 the both-ways
            // toggle.
            return Arrays.asList(direction, both, properties.get("direction"), properties.get("both"));
        });
        assertEquals(Arrays.asList(Direction.CLOCKWISE, true, Direction.COUNTERCLOCKWISE, false), seen);
    }
}
