/*
 * Places measuring tools by selecting a tool in ToolsProvider and dispatching AWT mouse events to
 * a frame's DrawPanel. The tool added last is then read back from OperationManager. Tests check
 * measured values, one-based anchor pixel coordinates and handle screen positions. They cover zoom
 * changes, a serialization round trip onto another frame, delete and undo, and a scale tool
 * feeding a distance tool's label. Two log4j tests collect ERROR events while tool rows are built.
 */
package com.telnorix.ui.components;

import static com.telnorix.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.manager.commands.DeleteToolsUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.panels.DrawPanel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Measuring tools placed as a user does: pick the tool, click the anchors into the image frame.
 * At zoom 1 with the default first pixel value 1, the screen point (x, y) is pixel (x+1, y+1).
 */
class MeasureToolsTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    /**
     * NewImageUC builds the frame for the image, and its frame is returned.
     */
    private static ImageInternalFrame open(BufferedImage image) {
        return new NewImageUC(image).getIif();
    }

    private static ImageInternalFrame open() {
        return open(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB));
    }

    /**
     * p is in panel coordinates. Only clicks carry a click count of 1 and button 1; moves carry
     * NOBUTTON.
     */
    private static void mouse(DrawPanel panel, int id, Point p) {
        panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), 0, p.x, p.y,
                p.x + 500, p.y + 500, id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false,
                id == MouseEvent.MOUSE_CLICKED ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON));
    }

    /**
     * Selects the tool and clicks the points in turn, moving the mouse to each next point first;
     * returns the tool added last on the frame.
     */
    private static MeasureComponent place(ImageInternalFrame iif, String tool, Point... points) {
        ToolsProvider.getInstance().setSelectedTool(tool);
        DrawPanel panel = iif.getDrawPanel();
        for (int i = 0; i < points.length; i++) {
            // Before each click after the first, a move brings the anchor being placed to that
            // point; without it the anchor keeps the previous anchor's position.
            if (i > 0) mouse(panel, MouseEvent.MOUSE_MOVED, points[i]);
            mouse(panel, MouseEvent.MOUSE_CLICKED, points[i]);
        }
        // Deselecting keeps later clicks in a test from placing another tool.
        ToolsProvider.getInstance().setSelectedTool("null");
        List<MeasureComponent> tools = OperationManager.getInstance().getMeasureComponents(iif);
        // The newest tool is the last one in the frame's list.
        return tools.get(tools.size() - 1);
    }

    @Test
    void distanceBetweenTwoClickedPixels() {
        ImageInternalFrame iif = open();
        // Worked: screen (20,30) and (50,70) are pixels (21,31) and (51,71); dx 30 and dy 40 give
        // 50.
        MeasureComponent distance = place(iif, "MEASURE_DISTANCE", new Point(20, 30), new Point(50, 70));
        assertTrue(distance instanceof DistanceMeasureComponent);
        assertEquals(50d, distance.getMeasuredValue(), 1e-9);
        assertEquals(new Point(51, 71), distance.getAnchorPointPixelCoordinates(1));
    }

    @Test
    void secondPointClickedWithoutMovingStartsOnTheFirstPixel() {
        // the anchor being placed takes the previous anchor's position, also when zoomed
        ImageInternalFrame iif = open();
        iif.layeredPanel.setZoom(2);
        MeasureComponent distance = place(iif, "MEASURE_DISTANCE", new Point(40, 40));
        // The second click comes with no move, so it lands where the first anchor is and the
        // distance is 0.
        mouse(iif.getDrawPanel(), MouseEvent.MOUSE_CLICKED, new Point(40, 40));
        assertEquals(distance.getAnchorPointPixelCoordinates(0), distance.getAnchorPointPixelCoordinates(1));
        assertEquals(0d, distance.getMeasuredValue(), 1e-9);
    }

    @Test
    void angleAtVertexAIsMeasuredInImagePixelsWhenZoomedAndFlips() {
        ImageInternalFrame iif = open();
        iif.layeredPanel.setZoom(2);
        // screen points at zoom 2: A (21,21), B (61,21), C (21,51) in pixels
        MeasureComponent angle = place(iif, "MEASURE_ANGLE", new Point(40, 40), new Point(120, 40), new Point(40, 100));
        assertEquals(90d, angle.getMeasuredValue(), 1e-9);
        angle.setFlip(true);
        assertEquals(270d, angle.getMeasuredValue(), 1e-9);
    }

    @Test
    void anglesBetweenAnchorVectorsAwayFromTheOrigin() {
        ImageInternalFrame iif = open();
        MeasureComponent right = place(iif, "MEASURE_ANGLE", new Point(40, 40), new Point(120, 40), new Point(40, 100));
        // At zoom 1 the anchors are (41,41), (121,41) and (41,101), and the angle is returned in
        // radians.
        assertEquals(Math.PI / 2, right.getAPVectorsInBetweenAngle(0, 1, 2), 1e-9);
        // B and C on one ray from A: the vectors (2,3) and (4,6)
        MeasureComponent none = place(iif, "MEASURE_ANGLE", new Point(20, 20), new Point(22, 23), new Point(24, 26));
        assertEquals(0d, none.getAPVectorsInBetweenAngle(0, 1, 2), 1e-6);
    }

    @Test
    void radiusFromCentreToRim() {
        ImageInternalFrame iif = open();
        // Centre pixel (61,61) to rim pixel (91,101): 30 and 40 give 50.
        MeasureComponent radius = place(iif, "MEASURE_RADIUS", new Point(60, 60), new Point(90, 100));
        assertEquals(50d, radius.getMeasuredValue(), 1e-9);
    }

    @Test
    void intensityIsTheColourOfTheClickedPixel() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        image.setRGB(7, 3, 0x123456);
        ImageInternalFrame iif = open(image);
        // Screen (7,3) is one-based pixel (8,4), which is the array position (7,3) set above.
        MeasureComponent intensity = place(iif, "MEASURE_INTENSITY", new Point(7, 3));
        assertEquals(0x123456, (int) intensity.getMeasuredValue());
    }

    @Test
    void zoomKeepsAnchorsOnTheirPixels() {
        ImageInternalFrame iif = open();
        MeasureComponent distance = place(iif, "MEASURE_DISTANCE", new Point(20, 30), new Point(50, 70));
        // Zoom changes the screen positions only; the pixel anchors and the measure must stay the
        // same.
        iif.layeredPanel.setZoom(3);
        assertEquals(new Point(21, 31), distance.getAnchorPointPixelCoordinates(0));
        assertEquals(new Point(51, 71), distance.getAnchorPointPixelCoordinates(1));
        assertEquals(50d, distance.getMeasuredValue(), 1e-9);
        // the handle sits on its pixel on screen: pixel 51 spans 150..153 at zoom 3
        Point b = distance.getAnchorPoint(1).getLocation();
        // Pixel 71 likewise spans 210..213 in y at zoom 3.
        assertTrue(b.x >= 150 && b.x < 153 && b.y >= 210 && b.y < 213, b.toString());
    }

    @Test
    void scaleSetWithTheScaleToolReachesADistanceTool() throws Exception {
        ImageInternalFrame iif = open();
        OperationManager.getInstance().setActiveFrame(iif);
        MeasureComponent distance = place(iif, "MEASURE_DISTANCE", new Point(0, 0), new Point(0, 50));
        // The scale tool spans pixels (11,11) to (111,11), which is 100 px.
        MeasureComponent scale = place(iif, "MEASURE_SCALE", new Point(10, 10), new Point(110, 10));
        // Each tool's UI row is built on the FX thread and kept, so later lookups walk the same
        // nodes.
        Parent distanceRow = fx(() -> distance.getFxUIGroup().getGroup());
        Parent scaleRow = fx(() -> scale.getFxUIGroup().getGroup());
        // the user types 5 cm for the 100 px of the scale tool
        fx(() -> {
            find(scaleRow, ComboBox.class).getSelectionModel().select("CENTIMETER");
            find(scaleRow, TextField.class).setText("5");
            return null;
        });
        // 50 px at 0.05 cm per pixel
        String shown = fx(() -> labels(distanceRow));
        // The expected number uses the default-locale format, matching how the label is compared
        // here.
        assertTrue(shown.contains(NumberFormat.getInstance().format(2.5) + " cm"), shown);
    }

    @Test
    void toolDraggedToAnotherImageKeepsItsMeasure() throws Exception {
        // a list row dragged onto another image carries the serialized tool
        MeasureComponent distance = place(open(), "MEASURE_DISTANCE", new Point(20, 30), new Point(50, 70));
        // A Java serialization round trip gives a separate copy of the tool, as a drag would
        // carry.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(distance);
        }
        MeasureComponent copy = (MeasureComponent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        ImageInternalFrame other = open();
        other.layeredPanel.setZoom(2);
        // The copy is added through a command on the other frame, which is at zoom 2.
        OperationManager.getInstance().executeCommand(other, new AddToolUC(other, copy));
        assertEquals(copy, OperationManager.getInstance().getMeasureComponents(other).get(0));
        assertEquals(50d, copy.getMeasuredValue(), 1e-9);
        Point b = copy.getAnchorPoint(1).getLocation();
        // At zoom 2, pixel 51 spans screen x 100..101 and pixel 71 spans y 140..141; the handle is
        // expected at (101,141).
        assertEquals(new Point(101, 141), b);
    }

    @Test
    void deletedToolComesBackWithItsAnchorsOnUndo() {
        ImageInternalFrame iif = open();
        MeasureComponent distance = place(iif, "MEASURE_DISTANCE", new Point(20, 30), new Point(50, 70));
        // Deleting through a command records it in the frame's history, so undo can restore it.
        OperationManager.getInstance().executeCommand(iif, new DeleteToolsUC(iif, distance));
        assertTrue(OperationManager.getInstance().getMeasureComponents(iif).isEmpty());
        OperationManager.getInstance().undo(iif);
        // Undo brings back the same instance, not a copy.
        assertEquals(List.of(distance), OperationManager.getInstance().getMeasureComponents(iif));
        // Zooming after the undo checks that the restored anchors still track their pixels.
        iif.layeredPanel.setZoom(2);
        assertEquals(new Point(51, 71), distance.getAnchorPointPixelCoordinates(1));
        assertEquals(50d, distance.getMeasuredValue(), 1e-9);
    }

    @Test
    void newIntensityAndScaleRowsLogNoError() throws Exception {
        // errors open a message window over the image, in the way of the next click
        List<LoggingEvent> errors = new java.util.ArrayList<>();
        // Errors at ERROR level or above from any logger are kept, since the appender sits on the
        // root logger.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override protected void append(LoggingEvent event) { if (event.getLevel().isGreaterOrEqual(Level.ERROR)) errors.add(event); }
            @Override public void close() { }
            @Override public boolean requiresLayout() { return false; }
        };
        Logger.getRootLogger().addAppender(appender);
        try {
            ImageInternalFrame iif = open();
            OperationManager.getInstance().setActiveFrame(iif);
            MeasureComponent intensity = place(iif, "MEASURE_INTENSITY", new Point(7, 3));
            MeasureComponent scale = place(iif, "MEASURE_SCALE", new Point(10, 10), new Point(110, 10));
            fx(() -> intensity.getFxUIGroup().getGroup());
            fx(() -> scale.getFxUIGroup().getGroup());
            // The empty task waits for FX work queued while the rows were built before the
            // appender is removed.
            fx(() -> null);
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        assertTrue(errors.isEmpty(), errors.isEmpty() ? "" : errors.get(0).getLoggerName() + ": " + errors.get(0).getMessage());
    }

    /**
     * Searches depth-first, checking the node itself first, and returns the first node of the
     * type, or null when there is none.
     */
    private static <T> T find(Node node, Class<T> type) {
        if (type.isInstance(node)) return type.cast(node);
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Concatenates the text of every Label in depth-first order, each followed by '|'.
     */
    private static String labels(Node node) {
        StringBuilder text = new StringBuilder();
        if (node instanceof Label) text.append(((Label) node).getText()).append('|');
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) text.append(labels(child));
        }
        return text.toString();
    }
}
