/*
 * Places selections on a frame the way a user would, then checks the shape, its serialized copy,
 * crop with undo, and printing. A selection is placed by choosing a tool on the ToolsProvider
 * singleton and feeding the frame's MouseEventsListener a click, a move and a second click on the
 * Swing thread. The new selection is then read back as the last entry OperationManager keeps for
 * that frame. Every test image stores x * 256 + y in each pixel, so a cropped pixel can be traced
 * back to its source coordinates.
 */
package com.telnorix.ui.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.events.MouseEventsListener;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.embed.swing.JFXPanel;
import javafx.scene.control.Label;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Selections placed with the mouse as the user does it: toolbar tool selected, a click on the
 * image for A, a move and a second click for B.
 */
class SelectionToolsTest {

    /**
     * Runs once before every test here, because selections build JavaFX controls and the FX
     * runtime has to be running first.
     */
    @BeforeAll
    static void startFx() {
        // Creating a JFXPanel starts the JavaFX toolkit as a side effect; the instance itself is
        // not kept.
        new JFXPanel();
    }

    @AfterEach
    void deselectTool() {
        // The selected tool lives on a singleton, so each test resets it to the name "null" to
        // keep its tool from carrying over into the next test.
        ToolsProvider.getInstance().setSelectedTool("null");
    }

    /** Image whose pixel (x, y) holds x * 256 + y, so every pixel is known. */
    private static BufferedImage image(int w, int h) {
        // TYPE_INT_RGB keeps 24 bits, so with x and y below 256, x lands in the green byte and y
        // in the blue byte; pixel (6, 7) holds 6 * 256 + 7 = 1543.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, x * 256 + y);
            }
        }
        return image;
    }

    private static MouseEvent event(ImageInternalFrame iif, int id, Point p) {
        // screen coordinates equal to the local ones, so drags are measured from the same origin
        return new MouseEvent(iif.getDrawPanel(), id, System.currentTimeMillis(), 0, p.x, p.y, p.x, p.y,
                1, false, MouseEvent.BUTTON1);
    }

    /** Places a two-point tool from screen point a to screen point b through the frame's mouse listener. */
    private static MouseEventsListener listener(ImageInternalFrame iif) {
        // Returns the first MouseEventsListener registered on the draw panel, or null if there is
        // none, in which case the first call through it fails.
        for (MouseListener listener : iif.getDrawPanel().getMouseListeners()) {
            if (listener instanceof MouseEventsListener) return (MouseEventsListener) listener;
        }
        return null;
    }

    /**
     * Selects the tool before any event is sent, so the listener handles the clicks with that
     * tool.
     */
    private static SelectionComponent place(ImageInternalFrame iif, String tool, Point a, Point b) throws Exception {
        ToolsProvider.getInstance().setSelectedTool(tool);
        MouseEventsListener clicks = listener(iif);
        MouseEventsListener moves = clicks;
        // All three events run in one invokeAndWait call, in the user's order on the event thread,
        // and finish before the selection list is read.
        SwingUtilities.invokeAndWait(() -> {
            clicks.mouseClicked(event(iif, MouseEvent.MOUSE_CLICKED, a));
            moves.mouseMoved(event(iif, MouseEvent.MOUSE_MOVED, b));
            clicks.mouseClicked(event(iif, MouseEvent.MOUSE_CLICKED, b));
        });
        // The newest selection is taken from the end of the list; if no selection was added,
        // get(size - 1) throws.
        List<SelectionComponent> selections = OperationManager.getInstance().getSelectionComponents(iif);
        return selections.get(selections.size() - 1);
    }

    @Test
    void rectangleSelectionSpansTheAnchorPixels() throws Exception {
        ImageInternalFrame iif = new NewImageUC(image(60, 60), "rect").getIif();
        // The anchors are inclusive pixels: width 29 - 10 + 1 = 20, height 49 - 20 + 1 = 30, and
        // the area is 20 * 30 = 600.
        SelectionComponent selection = place(iif, "SELECT_RECTANGULAR", new Point(10, 20), new Point(29, 49));

        assertEquals(new Point(10, 20), selection.getOrigin());
        assertEquals(20, selection.getSelectionWidth());
        assertEquals(30, selection.getSelectionHeight());
        assertEquals(600d, selection.getSelectionArea());
        // The placed selection is added as a child of the frame's draw panel.
        assertSame(iif.getDrawPanel(), selection.getParent());
    }

    /** A selection dragged from its row onto another image is a copy whose row shows width and height. */
    @Test
    void droppedCopyRowShowsWidthAndHeight() throws Exception {
        ImageInternalFrame iif = new NewImageUC(image(60, 60), "drag").getIif();
        SelectionComponent selection = place(iif, "SELECT_RECTANGULAR", new Point(10, 20), new Point(29, 49));
        // Serializing and deserializing the selection yields a detached copy, whose FX row must
        // still be rebuilt with the measured size.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(selection);
        SelectionComponent copy = (SelectionComponent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // Collects the text of every Label in the copy's FX group, reading it on the FX thread
        // through FxTestSupport.fx.
        Set<String> labels = FxTestSupport.fx(() -> copy.getFxUIGroup().getGroup().lookupAll(".label").stream()
                .map(node -> ((Label) node).getText()).collect(Collectors.toSet()));
        assertTrue(labels.containsAll(Arrays.asList("Width: 20 px", "Height: 30 px")), labels.toString());
    }

    @Test
    void cropToSelectionKeepsTheSelectedPixelsAndUndoRestoresTheImage() throws Exception {
        BufferedImage original = image(40, 30);
        ImageInternalFrame iif = new NewImageUC(original, "crop").getIif();
        // Anchors (5, 7) and (14, 10) give a 10 by 4 pixel rectangle, which sets the expected size
        // of the crop.
        SelectionComponent selection = place(iif, "SELECT_RECTANGULAR", new Point(5, 7), new Point(14, 10));

        // Sends the "crop" action command straight to the selection on the event thread, as its
        // popup menu would.
        SwingUtilities.invokeAndWait(() -> selection.actionPerformed(
                new ActionEvent(selection, ActionEvent.ACTION_PERFORMED, "crop")));
        BufferedImage cropped = OperationManager.getInstance().getFirstImage(iif);
        assertEquals(10, cropped.getWidth());
        assertEquals(4, cropped.getHeight());
        // The crop's corners must map onto the anchors: cropped (0, 0) is original (5, 7), and
        // cropped (9, 3) is original (14, 10).
        assertEquals(original.getRGB(5, 7), cropped.getRGB(0, 0));
        assertEquals(original.getRGB(14, 10), cropped.getRGB(9, 3));
        assertSame(cropped, iif.getImage());

        // Undo must bring back the very same BufferedImage object, both in the history and as the
        // frame's displayed image.
        SwingUtilities.invokeAndWait(() -> OperationManager.getInstance().undo(iif));
        assertSame(original, OperationManager.getInstance().getFirstImage(iif));
        assertSame(original, iif.getImage());
    }

    @Test
    void circleAtTheCornerCropsOnlyTheImagePartOfItsBox() throws Exception {
        ImageInternalFrame iif = new NewImageUC(image(40, 30), "circle").getIif();
        // centre pixel (2, 3), rim 4 pixels to the right
        SelectionComponent selection = place(iif, "SELECT_CIRCLE", new Point(2, 3), new Point(6, 3));

        // A rim 4 pixels from the centre gives radius 4, so the area is π * 4² = 16π.
        assertEquals(Math.PI * 16, selection.getSelectionArea(), 1e-9);
        // The bounding box starts at the centre minus the radius, (2 - 4, 3 - 4) = (-2, -1), and
        // is 2 * 4 + 1 = 9 pixels wide, so it reaches past the image's top-left corner.
        assertEquals(new Point(-2, -1), selection.getOrigin());
        assertEquals(9, selection.getSelectionWidth());
        // a right click below the centre, off the line A-B, finds the selection for the popup
        SelectionComponent beneath = (SelectionComponent) listener(iif).getToolsBeneath(2, 6).get(0);
        assertSame(selection, beneath);

        SwingUtilities.invokeAndWait(() -> selection.actionPerformed(
                new ActionEvent(selection, ActionEvent.ACTION_PERFORMED, "crop")));
        BufferedImage cropped = OperationManager.getInstance().getFirstImage(iif);
        // The box (-2, -1) to (6, 7) clipped to the 40 by 30 image keeps x 0..6 and y 0..7, giving
        // 7 by 8 pixels.
        assertEquals(7, cropped.getWidth());
        assertEquals(8, cropped.getHeight());
        // The clip starts at image pixel (0, 0), so cropped (6, 7) is original (6, 7); the mask
        // drops the alpha byte that getRGB returns.
        assertEquals(6 * 256 + 7, cropped.getRGB(6, 7) & 0xFFFFFF);
    }

    @Test
    void savingPrintsTheSelectionIntoACopyOfTheImage() throws Exception {
        ImageInternalFrame iif = new NewImageUC(image(40, 30), "save").getIif();
        // Takes a snapshot of every pixel before the selection exists, to compare against both the
        // printed image and the frame's own image.
        int[] pixels = iif.getImage().getRGB(0, 0, 40, 30, null, 0, 40);
        place(iif, "SELECT_RECTANGULAR", new Point(5, 7), new Point(14, 10));

        BufferedImage[] saved = new BufferedImage[1];
        // The one-element array carries the result out of the lambda, which cannot assign to a
        // local variable.
        SwingUtilities.invokeAndWait(() -> saved[0] = iif.printAllWithWComponents());

        // The printed image has the selection drawn into it, while the frame's image stays
        // unchanged.
        assertFalse(Arrays.equals(pixels, saved[0].getRGB(0, 0, 40, 30, null, 0, 40)));
        assertArrayEquals(pixels, iif.getImage().getRGB(0, 0, 40, 30, null, 0, 40));
    }
}
