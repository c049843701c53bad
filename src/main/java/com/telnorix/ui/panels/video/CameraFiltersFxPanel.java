/*
 * Lists the filters usable on a video stream as collapsed titled panes, one per filter group from
 * FiltersProvider, with a row per filter holding a FilterBox, its label and its description. The
 * drag and release handlers inherited from the base class are attached to each pane. Adding,
 * removing and listing a frame's filters all go through OperationManager. A listener on
 * OperationManager's filter changes rebuilds the list on the FX thread, but only for changes whose
 * source equals the current active frame.
 */
package com.telnorix.ui.panels.video;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.services.FilterGroup;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.panels.FiltersFxPanelTools;

import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

/**
 * This panel lists all the filters that can be used in a video stream.
 */
public class CameraFiltersFxPanel extends FiltersFxPanelTools {

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Singleton design pattern for the CameraFiltersFxPanel class.
     */
    private static class SingletonHolder {
        /**
         * The instance is built on the first getInstance call, so the change listener below is
         * registered once.
         */
        public static final CameraFiltersFxPanel SINGLETONINSTANCE = new CameraFiltersFxPanel();
    }

    /**
     * Singleton design pattern for the CameraFiltersFxPanel class.
     */
    public static CameraFiltersFxPanel getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    /**
     * private constructor
     */
    private CameraFiltersFxPanel() {

        OperationManager.getInstance().filters.addListener(new WChangeListener() {
            @Override
            public void onChanged(WChangeEvent event) {
                // Until setActiveFrame is called, activeFrame is null and equals returns false, so
                // every change is ignored.
                if (event.getSource().equals(activeFrame)) {
                    // The rebuild runs on the FX thread, because the event may arrive on another
                    // thread. Exceptions are caught inside the runnable and logged, so a failed
                    // rebuild does not reach the FX thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                createFilterList();
                            } catch (Exception ex) {
                                logger.error(ex);
                            }
                        }
                    });
                }
            }
        });

        init();

    }

    /**
     * perform initialization operations for the tools panel
     */
    private void init() {
    }

    /**
     * Lists the filter groups and there filters
     */
    @Override
    public void listFilters() {
        // Clearing first lets this be called again without duplicating the group panes.
        listBox.getChildren().clear();
        List<FilterGroup> filterGroups = FiltersProvider.getInstance().getFilterGroups();
        Iterator<FilterGroup> it = filterGroups.iterator();
        while (it.hasNext()) {
            FilterGroup filterGroup = it.next();
            TitledPane titlePane = new TitledPane();
            GridPane grid = new GridPane();
            grid.setVgap(2);
            grid.setPadding(new Insets(1, 5, 1, 20));
            // Filters go down column 0, one row each, so a group of three filters fills rows 0, 1
            // and 2.
            int index = 0;
            List<Filter> filters = filterGroup.getFilters();
            Iterator<Filter> it1 = filters.iterator();
            while (it1.hasNext()) {
                Filter filter = it1.next();
                grid.add(createFilterDescription(filter, filter.getLabel(), filter.getDescription()), 0, index++);
            }
            titlePane.setText(filterGroup.getName());
            titlePane.setContent(grid);
            // Panes start collapsed, so only the group names show until one is opened.
            titlePane.setExpanded(false);
            // The shared mouse handlers let filters be dragged out of any group pane.
            titlePane.setOnMouseDragged(mouseDragEvent);
            titlePane.setOnMouseReleased(mouseReleaseEvent);
            listBox.getChildren().add(titlePane);
        }

    }

    /**
     * Creates the description for the filters that belong to each filter group
     */
    private Group createFilterDescription(Filter filter, String label, String description) {
        Group filterGroup = new Group();
        FilterBox fb = new FilterBox(filter);
        Text t2 = new Text(label);
        t2.getStyleClass().add("filterNameLabel");
        // Both texts start at x 50; the name sits at y 15 and the description at y 35, below it.
        t2.setX(50);
        t2.setY(15);
        Text t3 = new Text(description);
        t3.getStyleClass().add("filterDescriptionLabel");
        t3.setX(50);
        t3.setY(35);
        filterGroup.getChildren().add(t2);
        filterGroup.getChildren().add(t3);
        // In a Group, later children are drawn above earlier ones, so the FilterBox is drawn over
        // the texts.
        filterGroup.getChildren().add(fb);

        return filterGroup;
    }


    /**
     * Adds a filter to the given frame
     */
    @Override
    public void addFilter(ImageFrame frame, Filter filter) {
        // The panel keeps no filter list of its own; adding goes through OperationManager for the
        // given frame.
        OperationManager.getInstance().addFilter(frame, filter);
    }

    /**
     * Deletes a filter from the given frame
     */
    @Override
    public void deleteFilter(ImageFrame frame, Filter filter) {
        // Removal also goes through OperationManager; the displayed list is rebuilt only by the
        // change listener above.
        OperationManager.getInstance().removeFilter(frame, filter);
    }

    /**
     * Gets the filters of the active frame
     */
    @Override
    public List<Filter> getFilterList() {
        // Before setActiveFrame is called, this asks OperationManager for the sublist of a null
        // frame.
        return OperationManager.getInstance().getFiltersSubList(activeFrame);
    }

    /**
     * Set the current active frame to be worked upon.
     */
    public void setActiveFrame(ImageFrame activeFrame) {
        // Setting the frame does not rebuild the list itself; only later change events whose
        // source equals this frame do.
        this.activeFrame = activeFrame;
    }

}
