/*
 * Tests a frame's MouseEventsListener with synthetic clicks, and zooming with the mouse wheel.
 * Each click first sets the tool name and its properties on the ToolsProvider singleton, then
 * delivers a MOUSE_CLICKED event on the Swing thread. The result is read back from
 * OperationManager: the frame's last image for flood fill, and its edge list for edge follow. The
 * wheel test shows a LayeredScrollPanel in a real window and reads its zoom value after each
 * dispatched wheel event.
 */
package com.telnorix.ui.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.imaging.utils.Constants;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.edges.EdgeComponent;
import com.telnorix.ui.panels.LayeredScrollPanel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javafx.embed.swing.JFXPanel;
import javafx.scene.paint.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Flood fill and edge follow clicked into an image at zoom 1: the screen point (x, y) is the
 * pixel with index (x, y), shown as (x+1, y+1) with the default first pixel value. The wheel zooms.
 */
class MouseEventsListenerTest {

    @BeforeAll
    static void startFx() {
        // Creating a JFXPanel starts the JavaFX toolkit; the fill colour passed to the tool is a
        // JavaFX Color.
        new JFXPanel();
    }

    @AfterEach
    void deselectTool() {
        // Resets the shared selected tool so this test's tool does not stay selected for the next
        // test.
        ToolsProvider.getInstance().setSelectedTool("null");
    }

    /** Black image with a white square from (5, 5) to (12, 12). */
    private static ImageInternalFrame square() {
        // Both loops are inclusive, so the white square covers 8 by 8 pixels, from 5 to 12 on each
        // axis.
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 5; x <= 12; x++) {
            for (int y = 5; y <= 12; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        return new NewImageUC(image, "square").getIif();
    }

    private static void click(ImageInternalFrame iif, String tool, HashMap<String, Object> properties, Point p) throws Exception {
        ToolsProvider.getInstance().setSelectedTool(tool);
        // Properties are set after the tool name, and both are set before any event is sent.
        ToolsProvider.getInstance().setSelectedToolProperties(properties);
        // Each MouseEventsListener registered on the draw panel receives the click; the wait keeps
        // the tool's work finished before the test reads results.
        for (MouseListener listener : iif.getDrawPanel().getMouseListeners()) {
            if (listener instanceof MouseEventsListener) {
                SwingUtilities.invokeAndWait(() -> listener.mouseClicked(new MouseEvent(iif.getDrawPanel(),
                        MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
            }
        }
    }

    @Test
    void floodFillStartsOnTheClickedPixel() throws Exception {
        ImageInternalFrame iif = square();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("color", Color.RED);
        // The tolerance is passed as a boxed Integer under the key "tolerance".
        properties.put("tolerance", 10);
        // the last white column of the square: the square is filled, the black around it is not
        click(iif, "FLOOD_FILL", properties, new Point(12, 8));
        BufferedImage image = OperationManager.getInstance().getLastImage(iif);
        // Pixel (5, 5) is the corner opposite the click at (12, 8), so red there means the fill
        // covered the whole square; the mask drops alpha.
        assertEquals(0xFF0000, image.getRGB(5, 5) & 0xFFFFFF);
        // Pixel (13, 8) is the first black pixel just right of the click, so it must stay black.
        assertEquals(0x000000, image.getRGB(13, 8) & 0xFFFFFF);
    }

    @Test
    void edgeFollowTracesTheOutlineThroughTheClickedPixel() throws Exception {
        ImageInternalFrame iif = square();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("direction", Constants.Direction.CLOCKWISE);
        properties.put("neighbor", Constants.Neighbor.NW);
        properties.put("both", false);
        // Point (5, 8) is on the square's left column, halfway between its top and bottom corners.
        click(iif, "EDGE_FOLLOW", properties, new Point(5, 8));
        // The trace is taken from the first entry of the frame's edge list.
        EdgeComponent edge = (EdgeComponent) OperationManager.getInstance().getEdgesSubList(iif).get(0);
        // clicked on the left side of the square, the trace goes round all four corners
        for (Point corner : new Point[] { new Point(5, 5), new Point(12, 5), new Point(12, 12), new Point(5, 12) }) {
            assertTrue(edge.getEdgePoints().contains(corner), edge.getEdgePoints().toString());
        }
    }

    /** A fast wheel delivers several notches in one event; each event zooms one level. */
    @Test
    void wheelEventsOfSeveralNotchesZoomOneLevel() throws Exception {
        // The panel sits in a visible window inside a JScrollPane, and the events go to it through
        // dispatchEvent.
        LayeredScrollPanel panel = new LayeredScrollPanel(100, 80);
        JFrame window = new JFrame();
        double[] zoom = new double[2];
        try {
            SwingUtilities.invokeAndWait(() -> {
                window.add(new JScrollPane(panel));
                window.setSize(200, 200);
                window.setVisible(true);
                // The first event reports 3 notches (wheelRotation 3); the zoom is read right
                // after it, on the same event thread call.
                panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 10, 10, 0,
                        false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 3));
                zoom[0] = panel.getZoomValue();
                // The second event reports -2 notches; one level back is expected, not two.
                panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 10, 10, 0,
                        false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -2));
                zoom[1] = panel.getZoomValue();
            });
        } finally {
            // The window is disposed even if the event thread call throws.
            SwingUtilities.invokeAndWait(window::dispose);
        }
        // Three positive notches move the zoom to 0.5, and then two negative notches bring it back
        // to 1.0, one level per event.
        assertEquals(0.5, zoom[0]);
        assertEquals(1.0, zoom[1]);
    }
}
