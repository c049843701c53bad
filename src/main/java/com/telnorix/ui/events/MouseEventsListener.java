/*
 * Handles mouse input on one image frame: a popup trigger opens a context menu, clicks run the
 * selected tool, and mouse movement reports the pixel under the cursor. The context menu always
 * offers zoom and frame items, and adds crop, duplicate and remove items only when the click lies
 * inside a selection, wiring them straight to that selection. A click either runs a one-shot
 * command (flood fill, edge follow) or starts placing a tool. For tools with two or more anchor
 * points, each later click fixes the point that follows the mouse and starts the next one, so
 * toolComponent, isToolAddingInProgress and currentlyDraggingIndex carry state from click to
 * click. firstCoordinateShift is read from preferences and kept current by a listener.
 */
package com.telnorix.ui.events;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.utils.Constants;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddToolUC;
import com.telnorix.manager.commands.EdgeFollowUC;
import com.telnorix.manager.commands.FloodFillUC;
import com.telnorix.services.AppConfig;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.SelectionComponent;
import com.telnorix.ui.components.ToolComponent;
import com.telnorix.ui.panels.DrawPanel;
import com.telnorix.ui.panels.LoupeFxPanel;
import com.telnorix.ui.panels.ZoomBarFxPanel;
import com.telnorix.ui.tools.Utils;
import com.telnorix.ui.tools.WFxUtils;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javafx.scene.paint.Color;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MouseEventsListener extends MouseAdapter implements ActionListener {

    private Logger logger = Logger.getLogger(getClass());
    private JPopupMenu popup = new JPopupMenu();
    /**
     * The crop, duplicate and remove items never get this class as listener; their listeners are
     * set in maybeShowPopup.
     */
    JMenuItem menuItemFitToFrame, menuItemShowOriginal, menuItemShowFiltered, menuItemZoomReset;
    JMenuItem menuItemCrop, menuItemDuplicate, menuItemRemove;
    private ImageInternalFrame iif;
    private ToolComponent toolComponent = null;
    private boolean isToolAddingInProgress = false;
    /**
     * Stays -1 until a tool with two or more points is being placed; then holds the index of the
     * anchor point that follows the mouse.
     */
    private int currentlyDraggingIndex = -1;
    private SelectionComponent lastSelection = null;
    /**
     * Offset added to the pixel coordinates shown to the user: with the default 1 the first pixel
     * reads as 1, and a preference of 0 makes them zero-based.
     */
    private double firstCoordinateShift = 1;

    public MouseEventsListener(ImageInternalFrame iif) {
        this.iif = iif;
        menuItemFitToFrame = new JMenuItem("Adjust frame to image");
        menuItemFitToFrame.setActionCommand("fit_toframe");
        menuItemFitToFrame.addActionListener(this);
        menuItemShowOriginal = new JMenuItem("Show original");
        menuItemShowOriginal.setActionCommand("show_original");
        menuItemShowOriginal.addActionListener(this);
        menuItemShowFiltered = new JMenuItem("Show filtered");
        menuItemShowFiltered.setActionCommand("show_filtered");
        menuItemShowFiltered.addActionListener(this);
        menuItemZoomReset = new JMenuItem("Reset zoom");
        menuItemZoomReset.setActionCommand("zoom_reset");
        menuItemZoomReset.addActionListener(this);
        popup.add(menuItemFitToFrame);
        popup.add(menuItemShowOriginal);
        popup.add(menuItemShowFiltered);
        popup.add(menuItemZoomReset);

        menuItemCrop = new JMenuItem("Crop to selection");
        menuItemCrop.setActionCommand("crop");
        menuItemDuplicate = new JMenuItem("Duplicate selected");
        menuItemDuplicate.setActionCommand("duplicate");
        menuItemRemove = new JMenuItem("Remove selection");
        menuItemRemove.setActionCommand("remove");
        // Read once here; the listener below updates it when the preference changes.
        firstCoordinateShift = AppConfig.getInstance().getPreferences().getDouble("FirstPixelValue", 1);
        AppConfig.getInstance().getPreferences().addPreferenceChangeListener(new PreferenceChangeListener() {
            @Override
            public void preferenceChange(PreferenceChangeEvent evt) {
                // A key removed from the preferences (null new value) leaves the offset unchanged.
                if (evt.getKey().equals("FirstPixelValue") && evt.getNewValue() != null) {
                    try {
                        // A value that does not parse leaves the offset unchanged.
                        firstCoordinateShift = Double.parseDouble(evt.getNewValue());
                    } catch (NumberFormatException ex) {
                        //keep the previous value
                    }
                }
            }
        });
    }

    /**
     * Swing platforms differ on whether press or release is the popup trigger, so both events are
     * checked.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        maybeShowPopup(me);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            List<Filter> list = OperationManager.getInstance().getFiltersSubList(iif);
            // The show original and show filtered items appear only when at least one filter has
            // been applied to this frame.
            if (list != null && list.size() > 0) {
                menuItemShowOriginal.setVisible(true);
                menuItemShowFiltered.setVisible(true);
            } else {
                menuItemShowOriginal.setVisible(false);
                menuItemShowFiltered.setVisible(false);
            }
            // Selection items are removed on every popup so they reappear only when the click is
            // over a selection.
            removeAllContextMenuItems();
            if (e.getComponent() instanceof DrawPanel) {
                // Uses the event's own x and y, so this branch is limited to events from the
                // DrawPanel.
                List<ToolComponent> tc = getToolsBeneath(e.getX(), e.getY());
                logger.debug("Components under :: " + tc.size());
                // When several selections overlap, each pass removes the previous listeners, so
                // the last selection in the list ends up receiving the crop, duplicate and remove
                // actions; re-adding an item already in the popup does not duplicate it.
                for (int i = 0; i < tc.size(); i++) {
                    if (tc.get(i) instanceof SelectionComponent) {
                        //disable listeners if already there
                        removeAllListeners(menuItemCrop);
                        removeAllListeners(menuItemDuplicate);
                        removeAllListeners(menuItemRemove);
                        //add new ones
                        SelectionComponent selectionComponent = (SelectionComponent) tc.get(i);
                        menuItemCrop.addActionListener(selectionComponent);
                        menuItemDuplicate.addActionListener(selectionComponent);
                        menuItemRemove.addActionListener(selectionComponent);
                        popup.add(menuItemCrop);
                        popup.add(menuItemDuplicate);
                        popup.add(menuItemRemove);
                    }
                }
            }
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    private void removeAllContextMenuItems() {
        popup.remove(menuItemCrop);
        popup.remove(menuItemDuplicate);
        popup.remove(menuItemRemove);
    }

    private void removeAllListeners(AbstractButton comp) {
        for (ActionListener al : comp.getActionListeners()) {
            comp.removeActionListener(al);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The crop, duplicate and remove commands reach only the selection listening on those
        // items, so here they fall to the default case and are ignored.
        switch (ae.getActionCommand()) {
            case "zoom_reset":
                iif.layeredPanel.zoomReset();
                break;
            case "show_original":
                // Index 0 shows the image before any filter.
                OperationManager.getInstance().showImage(iif, 0);
                break;
            case "show_filtered":
                OperationManager.getInstance().showLastImage(iif);
                break;
            case "fit_toframe":
                iif.fitFrameToImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        double zoom = iif.layeredPanel.getZoomValue();
        //calculate pixel coordinates
        Point pixelCoordinates = new Point((int) (me.getPoint().x / zoom + firstCoordinateShift), (int) (me.getPoint().y / zoom + firstCoordinateShift));
        logger.debug("Clicked on :: " + me.getPoint() + " zoom :: " + zoom + " pixelcoordiantes :: " + pixelCoordinates);
        String toolSelected = ToolsProvider.getInstance().getSelectedToolCommand();
        // A right click cancels any tool being placed and clears the tool selection before any
        // command runs.
        if (SwingUtilities.isRightMouseButton(me)) {
            isToolAddingInProgress = false;
            toolComponent = null;
            ToolsProvider.getInstance().clearToolSelection();
            me.consume();
            return;
        }
        // index of the clicked pixel in the image (pixel coordinates less the first pixel value)
        Point pixelIndex = new Point((int) (me.getPoint().x / zoom), (int) (me.getPoint().y / zoom));
        //flood fill
        if (toolSelected.equals("FLOOD_FILL")) {
            // The property map must hold a javafx Color under "color" and an Integer under
            // "tolerance"; other types fail the casts.
            HashMap<String, Object> propertyMap = ToolsProvider.getInstance().getSelectedToolProperties();
            OperationManager.getInstance().executeCommand(iif,
                    new FloodFillUC(iif, WFxUtils.convertToAwtColor((Color) propertyMap.get("color")),
                            pixelIndex, (Integer) propertyMap.get("tolerance")));
            //edge follow
        } else if (toolSelected.equals("EDGE_FOLLOW")) {
            HashMap<String, Object> propertyMap = ToolsProvider.getInstance().getSelectedToolProperties();
            OperationManager.getInstance().executeCommand(iif,
                    new EdgeFollowUC(iif, pixelIndex, (Constants.Direction) propertyMap.get("direction"),
                            (Constants.Neighbor) propertyMap.get("neighbor"), (Boolean) propertyMap.get("both")));
        } else if (!toolSelected.equals("null") && !isToolAddingInProgress) {
            toolComponent = ToolsProvider.getInstance().getToolComponent(iif, toolSelected);
            // anchors are placed in screen coordinates of the current zoom
            toolComponent.setZoom(zoom);
            // Tools without anchor points need no further clicks and are added at once.
            if (toolComponent.getNumberOfPoints() == 0) {
                OperationManager.getInstance().executeCommand(iif, new AddToolUC(iif, toolComponent));
                isToolAddingInProgress = false;
                toolComponent = null;
            } else {
                //tools with anchor points start here
                for (int i = 0; i < toolComponent.getNumberOfPoints(); i++) {
                    toolComponent.addPoint(pixelCoordinates);
                    toolComponent.getAnchorPoint(i).setLocation(me.getPoint());
                }
                // The first point is fixed where clicked, greyed, and made editable by mouse.
                toolComponent.getAnchorPoint(0).setColor(java.awt.Color.GRAY);
                toolComponent.getAnchorPoint(0).activateMouseListener();
                //remaining points are placed one by one by following the mouse
                if (toolComponent.getNumberOfPoints() >= 2) {
                    currentlyDraggingIndex = 1;
                    toolComponent.getAnchorPoint(currentlyDraggingIndex).setLocation(me.getPoint());
                    // The dragged point starts at the previous point's position, so the
                    // shape begins collapsed at the click position and grows as the mouse moves.
                    toolComponent.getAnchorPoint(currentlyDraggingIndex).updatePixelCoordinates(toolComponent.getAnchorPoint(currentlyDraggingIndex - 1).getLocation());
                    toolComponent.getAnchorPoint(currentlyDraggingIndex).startDragging(me.getLocationOnScreen());
                    toolComponent.getAnchorPoint(currentlyDraggingIndex).addMouseListener(this);
                    // The tool is added as a command before its points are finished, so it is
                    // drawn while the user places them.
                    OperationManager.getInstance().executeCommand(iif, new AddToolUC(iif, toolComponent));
                    isToolAddingInProgress = true;
                } else {
                    //use generic add command
                    OperationManager.getInstance().executeCommand(iif, new AddToolUC(iif, toolComponent));
                    isToolAddingInProgress = false;
                    toolComponent = null;
                }
            }
        } else if (isToolAddingInProgress) {
            toolComponent.getAnchorPoint(currentlyDraggingIndex).stopDragging();
            toolComponent.getAnchorPoint(currentlyDraggingIndex).removeMouseListener(this);
            toolComponent.getAnchorPoint(currentlyDraggingIndex).activateMouseListener();
            currentlyDraggingIndex++;
            if (currentlyDraggingIndex >= toolComponent.getNumberOfPoints()) {
                isToolAddingInProgress = false;
                toolComponent = null;
            } else {
                // The next point starts on the point just fixed, so the new segment grows from
                // there.
                Point previousPointPosition = toolComponent.getAnchorPoint(currentlyDraggingIndex - 1).getLocation();
                toolComponent.getAnchorPoint(currentlyDraggingIndex).setLocation(previousPointPosition);
                toolComponent.getAnchorPoint(currentlyDraggingIndex).updatePixelCoordinates(toolComponent.getAnchorPoint(currentlyDraggingIndex - 1).getLocation());
                toolComponent.getAnchorPoint(currentlyDraggingIndex).startDragging(me.getLocationOnScreen());
                toolComponent.getAnchorPoint(currentlyDraggingIndex).addMouseListener(this);
            }
        }
        // Consumed so the click is not handled again by other listeners.
        me.consume();
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        // A cross cursor with its hotspot at (17, 17) marks that a tool is selected; a failure to
        // build the cursor is only logged.
        String toolSelected = ToolsProvider.getInstance().getSelectedToolCommand();
        try {
            if (!toolSelected.equals("null")) {
                iif.layeredPanel.setCursor(Utils.getCursorFromImage("cross", new Point(17, 17)));
            } else {
                iif.layeredPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        try {
            //drag point showing how tool component is meant to be after click
            if (isToolAddingInProgress && toolComponent != null) {
                // Moves the anchor being placed with the mouse, giving a preview of the tool's
                // shape; errors are logged so the pixel position is still updated.
                toolComponent.dragAP(toolComponent.getAnchorPoint(currentlyDraggingIndex), me);
            }
        } catch (Exception e) {
            logger.error(e);
        }
        updateControls(me);
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        updateControls(me);
    }

    private void updateControls(MouseEvent me) {
        // Events can come from other components, such as anchor points, so the point is first
        // converted into DrawPanel coordinates before zoom and offset are applied.
        Point converted = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), iif.getDrawPanel());
        double zoom = iif.layeredPanel.getZoomValue();
        int x = (int) (converted.x / zoom + firstCoordinateShift);
        int y = (int) (converted.y / zoom + firstCoordinateShift);
        LoupeFxPanel.getInstance().setCurrentPixelPosition(x, y);
        ZoomBarFxPanel.getInstance().setCurrentPixelPosition(x, y);
    }

    /**
     * Collects every tool whose polygon contains the point, in the order the operation manager
     * lists them; returns an empty list when there are no tools or none contain it.
     */
    public List<ToolComponent> getToolsBeneath(int x, int y) {
        List<ToolComponent> intersects = new ArrayList<>();
        List<ToolComponent> tools = OperationManager.getInstance().getToolsSubList(iif);
        if (tools != null) {
            for (int i = 0; i < tools.size(); i++) {
                if (tools.get(i).polygonContainsPoint(x, y)) {
                    intersects.add(tools.get(i));
                }
            }
        }
        return intersects;
    }
}
