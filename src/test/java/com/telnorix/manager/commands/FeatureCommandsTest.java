/*
 * Tests feature commands on OperationManager: tracing an edge with EdgeFollowUC, adding point
 * clouds and edges, merging edges, and undo and redo over all of them. Each test builds a frame
 * from a black image with white drawn on it, runs commands on that frame, and reads the features
 * back through getEdgesSubList. Other tests check geometry on EdgeComponent and
 * PointCloudComponent directly, without a frame. The JavaFX toolkit is started once for the whole
 * class before any test runs.
 */
package com.telnorix.manager.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.imaging.tools.WeightedPoint;
import com.telnorix.imaging.utils.Constants;
import com.telnorix.manager.OperationManager;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.PointCloudComponent;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javafx.embed.swing.JFXPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Edge and point cloud features as the toolbar, the filters and the Features menu add them.
 */
class FeatureCommandsTest {

    @BeforeAll
    static void startFx() {
        // Creating a JFXPanel starts the JavaFX runtime.
        new JFXPanel();
    }

    /** A frame showing a black image with white drawn on it. */
    private static ImageInternalFrame frameWithWhite(int width, int height, Consumer<Graphics2D> draw) {
        // A new TYPE_INT_RGB image is all zero, i.e. black, so only what draw paints is white.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        draw.accept(g);
        g.dispose();
        return new NewImageUC(image).getIif();
    }

    /** An edge traced, undone and redone is listed again, and a selected point cloud is no edge. */
    @Test
    void redoneFeaturesAreListedAndPointCloudsAreLeftOutOfEdgeCommands() {
        // A white line along y = 10 from x = 5 to 30; the seed (15, 10) lies on it.
        ImageInternalFrame iif = frameWithWhite(40, 30, g -> g.drawLine(5, 10, 30, 10));
        OperationManager manager = OperationManager.getInstance();
        manager.setActiveFrame(iif);

        manager.executeCommand(iif, new EdgeFollowUC(iif, new Point(15, 10), Constants.Direction.CLOCKWISE,
                Constants.Neighbor.values()[0], true));
        // This reference is kept, and the size check after undo reads it again, so the list
        // returned here is live and undo empties it.
        List<AbstractWComponent> features = manager.getEdgesSubList(iif);
        AbstractWComponent edge = features.get(0);
        manager.undo(iif);
        assertEquals(0, features.size());
        manager.redo(iif);
        // Redo must bring back the same edge object, not a new trace.
        assertEquals(Arrays.asList(edge), manager.getEdgesSubList(iif));

        PointCloudComponent cloud = new PointCloudComponent(40, 30, new ArrayList<>(Arrays.asList(new WeightedPoint(3, 4, 1f))));
        manager.executeCommand(iif, new AddPointCloudUC(iif, cloud));
        manager.undo(iif);
        manager.redo(iif);
        assertEquals(Arrays.asList(edge, cloud), manager.getEdgesSubList(iif));

        manager.setSelectedFeaturesIndex(Arrays.asList(0, 1));
        // Indices 0 and 1 select the edge and the cloud, but only the edge comes back, so point
        // clouds are left out of the selection.
        assertEquals(Arrays.asList(edge), manager.getSelectedFeatures());

        EdgeComponent line = new EdgeComponent(40, 30, new ArrayList<>(Arrays.asList(new Point(2, 20), new Point(9, 20))));
        manager.executeCommand(iif, new AddEdgeUC(iif, line));
        manager.undo(iif);
        manager.redo(iif);
        manager.executeCommand(iif, new MergeEdgesUC(iif, Arrays.asList(line, (EdgeComponent) edge)));
        // The merged edge is appended at index 3, after edge, cloud and line.
        AbstractWComponent merged = features.get(3);
        List<Point> joined = new ArrayList<>(line.getEdgePoints());
        joined.addAll(((EdgeComponent) edge).getEdgePoints());
        // The merged points are line's points followed by edge's, in the order the two edges were
        // passed.
        assertEquals(joined, ((EdgeComponent) merged).getEdgePoints());
        manager.undo(iif);
        manager.redo(iif);
        // The two edges that were merged stay listed next to their result after undo and redo.
        assertEquals(Arrays.asList(edge, cloud, line, merged), manager.getEdgesSubList(iif));
    }

    /** A command run after an undo replaces the undone one: redo then brings nothing back. */
    @Test
    void redoAfterANewCommandAddsNothing() {
        ImageInternalFrame iif = frameWithWhite(40, 30, g -> { });
        OperationManager manager = OperationManager.getInstance();
        PointCloudComponent undone = new PointCloudComponent(40, 30, new ArrayList<>(Arrays.asList(new WeightedPoint(3, 4, 1f))));
        PointCloudComponent added = new PointCloudComponent(40, 30, new ArrayList<>(Arrays.asList(new WeightedPoint(5, 6, 1f))));
        manager.executeCommand(iif, new AddPointCloudUC(iif, undone));
        manager.undo(iif);
        manager.executeCommand(iif, new AddPointCloudUC(iif, added));
        // The new command cleared the undone one, so redo has nothing to restore.
        manager.redo(iif);
        assertEquals(Arrays.asList(added), manager.getEdgesSubList(iif));
    }

    /** A closed outline traced both ways is the one loop the first trace went round, closed. */
    @Test
    void closedOutlineTracedBothWaysIsOneClosedLoop() {
        // The circle has diameter 40 and its leftmost point is at (10, 30), where the seed is
        // placed.
        ImageInternalFrame iif = frameWithWhite(60, 60, g -> g.drawOval(10, 10, 40, 40));
        OperationManager manager = OperationManager.getInstance();
        // The one-way trace becomes feature 0 and the both-ways trace becomes feature 1.
        for (boolean both : new boolean[] { false, true }) {
            manager.executeCommand(iif, new EdgeFollowUC(iif, new Point(10, 30), Constants.Direction.CLOCKWISE,
                    Constants.Neighbor.values()[0], both));
        }
        EdgeComponent oneWay = (EdgeComponent) manager.getEdgesSubList(iif).get(0);
        EdgeComponent bothWays = (EdgeComponent) manager.getEdgesSubList(iif).get(1);
        assertTrue(bothWays.isShapeClosed());
        assertEquals(oneWay.getEdgePoints(), bothWays.getEdgePoints());
        // Circumference is pi * 40, about 125.7, within 10 pixels.
        assertEquals(Math.PI * 40, bothWays.getEdgeLengthInPixels(), 10);
    }

    /** Rotate on a Features row turns an edge and a point cloud about their first point. */
    @Test
    void rotateTurnsEdgesAndPointCloudsAboutTheirFirstPoint() {
        EdgeComponent edge = new EdgeComponent(40, 40, new ArrayList<>(Arrays.asList(new Point(10, 10), new Point(20, 10))));
        edge.setRotationAngle(90);
        // Turning (20, 10) by 90 degrees about (10, 10) gives (10, 20).
        assertEquals(Arrays.asList(new Point(10, 10), new Point(10, 20)), edge.getEdgePoints());
        assertEquals(10, edge.getShapeBoundHeight(), 1e-9);

        List<WeightedPoint> points = new ArrayList<>(Arrays.asList(new WeightedPoint(10, 10, 1f), new WeightedPoint(20, 10, 1f)));
        new PointCloudComponent(40, 40, points).setRotationAngle(90);
        // The list passed to the constructor is itself rotated, and its points are compared by
        // coordinates with plain Points.
        assertEquals(Arrays.asList(new Point(10, 10), new Point(10, 20)), points);
    }

    /** A closed edge (the quick hull) counts its closing side in length and area. */
    @Test
    void closedEdgeCountsItsClosingSide() {
        EdgeComponent square = new EdgeComponent(20, 20,
                new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10))), false, true);
        // The four sides including the closing side from (0, 10) back to (0, 0) give 40; without
        // that side the length would be 30.
        assertEquals(40, square.getEdgeLengthInPixels(), 1e-9);
        assertEquals(100, square.getShapeArea(), 1e-9);
    }
}
