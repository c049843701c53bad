package com.telnorix.ui.components.edges;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnorix.FxTestSupport;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.utils.EdgeComponentUtils;
import com.telnorix.ui.components.utils.comparators.EdgeComponentClockwiseComparator;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Edges combined as the Features menu combines the selected ones.
 */
class EdgeComponentUtilsTest {

    @BeforeAll
    static void startFx() {
        FxTestSupport.startFx();
    }

    private static EdgeComponent edge(Point... points) {
        // The edge is 100 by 100 like the frame. The points are put in an ArrayList so the list is
        // not fixed-size, as Arrays.asList's is.
        return new EdgeComponent(100, 100, new ArrayList<>(Arrays.asList(points)));
    }

    /** Runs the combination on an active frame and returns the edge it adds last. */
    private static List<Point> combined(Runnable combination) {
        ImageInternalFrame iif = new NewImageUC(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB)).getIif();
        // The combination works on the active frame, so the frame is made active before running
        // it.
        OperationManager.getInstance().setActiveFrame(iif);
        combination.run();
        List<AbstractWComponent> features = OperationManager.getInstance().getEdgesSubList(iif);
        // The combined edge is the last one added to the frame's edges.
        return ((EdgeComponent) features.get(features.size() - 1)).getEdgePoints();
    }

    /** A short edge starting on a corner of a V is chained by its own ends, not the V's corner. */
    @Test
    void connectChainsByEndpointsWhenAnEdgeStartsInsideAnother() {
        EdgeComponent v = edge(new Point(20, 0), new Point(1, 1), new Point(0, 20));
        EdgeComponent stub = edge(new Point(1, 1), new Point(1, 10));
        List<Point> chain = combined(() -> EdgeComponentUtils.connectEdges(new ArrayList<>(Arrays.asList(v, stub))));
        // The stub runs (1, 1) to (1, 10). The chain then joins the V at its (0, 20) end and walks
        // it backwards to (20, 0).
        assertEquals(Arrays.asList(new Point(1, 1), new Point(1, 10), new Point(0, 20), new Point(1, 1), new Point(20, 0)), chain);
    }

    /** Two arcs of a circle, each stored against the clockwise order, merge into one running arc. */
    @Test
    void mergeFollowsTheClockwiseOrderWhicheverWayTheEdgesRun() {
        EdgeComponent first = edge(new Point(70, 85), new Point(85, 70), new Point(90, 50));
        EdgeComponent second = edge(new Point(30, 85), new Point(40, 89), new Point(50, 90));
        List<Point> merged = combined(() -> EdgeComponentUtils.mergeEdges(new ArrayList<>(Arrays.asList(first, second))));
        // Around (50, 50) with y downward, (90, 50) to (50, 90) runs clockwise. Each arc is
        // reversed, and the first arc comes before the second.
        assertEquals(Arrays.asList(new Point(90, 50), new Point(85, 70), new Point(70, 85),
                new Point(50, 90), new Point(40, 89), new Point(30, 85)), merged);
    }

    /** Components compare by where each ends, so swapping them turns the result. */
    @Test
    void clockwiseComparatorReadsBothComponents() {
        // The centre of the 100 by 100 frame.
        EdgeComponentClockwiseComparator comparator = new EdgeComponentClockwiseComparator(new Point2D.Double(50, 50));
        EdgeComponent right = edge(new Point(90, 40), new Point(90, 60));
        EdgeComponent below = edge(new Point(60, 90), new Point(40, 90));
        // Swapping the two operands must flip the sign.
        assertEquals(-comparator.compare(right, below), comparator.compare(below, right));
        // A component compared with itself gives 0.
        assertEquals(0, comparator.compare(right, right));
    }
}
