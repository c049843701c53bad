/*
 * Traces an edge in the frame's last image from a start point and adds it as an edge feature. The
 * trace runs in the given direction. Unless the trace closed on itself or only one direction was
 * asked for, it also runs in the opposite direction with the opposite first neighbour, and the two
 * runs are merged. Undo and redo remove and re-add the single component that execute built.
 */
package com.telnorix.manager.commands;

import com.telnorix.imaging.edgedetectors.EdgeUtils;
import com.telnorix.imaging.morphologic.EdgeFollow;
import com.telnorix.imaging.utils.Constants;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.List;

public class EdgeFollowUC extends AbstractCommand<LayeredInternalFrame> {

    private static final long serialVersionUID = 1L;

    private Point point;
    private Constants.Direction direction;
    private Constants.Neighbor firstNeighbor;
    private EdgeComponent ec = null;
    /**
     * It defaults to true, but the only constructor always overwrites it.
     */
    private boolean bothDirection = true;

    public EdgeFollowUC(LayeredInternalFrame iif, Point point, Constants.Direction direction,
            Constants.Neighbor firstNeighbor, boolean bothDirection) {
        super(iif, "Edge follow", "com_edgefollow.png");

        this.point = point;
        this.direction = direction;
        this.firstNeighbor = firstNeighbor;
        this.bothDirection = bothDirection;
    }

    @Override
    public void execute() {
        BufferedImage bif = OperationManager.getInstance().getLastImage(iif);

        List<Point> edgePoints = EdgeFollow.followBinaryEdgesFrom(bif, point, direction, firstNeighbor);
        // A trace that went round a closed outline stops at most two pixels from its start: that
        // loop is the whole edge, closed.
        boolean closed = edgePoints.size() > 2 && point.distance(edgePoints.get(edgePoints.size() - 1)) < 3;
        // Example: a trace from (10,10) that ends at (11,12) lies about 2.24 away, which is under
        // 3, so with more than two points the edge counts as closed and the second trace is
        // skipped.
        if (bothDirection && !closed) {
            List<Point> edgePointsOtherWay = EdgeFollow.followBinaryEdgesFrom(bif, point, direction.getOpposite(),
                    firstNeighbor.getOpposite());
            edgePoints = EdgeUtils.mergeEdgesPoints(edgePoints, edgePointsOtherWay);
        }

        // With fewer than two points nothing is added to the frame or the manager, and ec keeps
        // its earlier value.
        if (edgePoints.size() >= 2) {
            ec = new EdgeComponent(iif.getImageWidth(), iif.getImageHeight(), edgePoints, false, closed);

            iif.addWComponent(ec);
            OperationManager.getInstance().addFeature(iif, ec);
        }
    }

    @Override
    public void undo() {
        logger.debug("undo");
        iif.removeWComponent(ec);
        OperationManager.getInstance().removeFeature(iif, ec);
    }

    @Override
    public void redo() {
        iif.addWComponent(ec);
        OperationManager.getInstance().addFeature(iif, ec);
    }

}
