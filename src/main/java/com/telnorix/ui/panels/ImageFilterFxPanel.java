/*
 * Builds a filter palette of collapsible groups from FiltersProvider, adds a progress bar for the
 * running filter process, and follows the active image frame through OperationManager listeners. A
 * change of frame and any change to OperationManager.filters both rebuild the frame's filter list
 * on the JavaFX thread. Closing the last frame clears activeFrame and empties the properties and
 * filter areas. Adding or removing a filter is wrapped in an AddFilterUC or DeleteFilterUC
 * command, which OperationManager executes against the frame.
 */
package com.telnorix.ui.panels;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.AddFilterUC;
import com.telnorix.manager.commands.DeleteFilterUC;
import com.telnorix.manager.events.ActiveFrameAdapter;
import com.telnorix.manager.events.ActiveFrameChangeEvent;
import com.telnorix.manager.events.ProgressChangeEvent;
import com.telnorix.manager.events.ProgressChangeListener;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.services.FilterGroup;
import com.telnorix.services.FiltersProvider;

import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class ImageFilterFxPanel extends FiltersFxPanelTools implements ProgressChangeListener{
	private Logger logger = Logger.getLogger(this.getClass());
        /**
         * The bar starts at 1, which the Stop menu and the right-click handler treat as idle; any
         * value below 1 means a filter process is running.
         */
        private ProgressBar progressBar = new ProgressBar(1);
        
        public ImageFilterFxPanel(){
           super();
           progressBar.setPrefSize(preferredWidth,progressBarHeight);
           progressBar.setMinHeight(progressBarHeight);
           progressBar.setMaxHeight(progressBarHeight);
           VBox.setMargin(progressBar, new Insets(0, 0, 0, 5));
           // Inserted at index 1 so it sits right after rootBox's first child instead of at the
           // end.
           rootBox.getChildren().add(1,progressBar);
           
           final ContextMenu progressBarContextMenu = new ContextMenu();
           MenuItem progressBarContextMenuItemStop = new MenuItem("Stop");
           progressBarContextMenuItemStop.setOnAction(e->{
              // Stop reaches OperationManager only while progress is below 1, so a finished bar
              // does nothing even if the menu was opened before the process completed.
              if (progressBar.getProgress()<1) OperationManager.getInstance().stopFilterProcess();
           });       
           progressBarContextMenu.getItems().add(progressBarContextMenuItemStop);
           progressBar.addEventHandler(MouseEvent.MOUSE_CLICKED, e->{
              // Only a right click on an unfinished bar opens the menu, which is anchored at the
              // click's screen coordinates.
              if(e.getButton() == MouseButton.SECONDARY && progressBar.getProgress()<1) {
                 progressBarContextMenu.show(progressBar,e.getScreenX(),e.getScreenY());
              }
           });
           
           // register active frame event listener
           OperationManager.getInstance().addActiveFrameChangeListener(new ActiveFrameAdapter(){

                 @Override
                 public void activeFrameChanged(ActiveFrameChangeEvent evt) {
                     // activeFrame is set at once on the listener's thread, while the rebuild that
                     // reads it is queued on the FX thread. The event source must be an
                     // ImageFrame, or the cast throws.
                     activeFrame = (ImageFrame) evt.getSource();
                     Platform.runLater(() -> {
                        createFilterList();
                     });
                 }

                 @Override
                 public void activeFrameClosed(ActiveFrameChangeEvent evt) {
                    noActiveFramePresented();
                 }

                 @Override
                 public void noImageFrameOpened() {
                    noActiveFramePresented();
                 }

            });
           
           // listen to the filter process
           OperationManager.getInstance().addProgressListener(this);
           
           // Any change to the shared filters collection, for any frame, triggers a full rebuild
           // of the list for the active frame.
           OperationManager.getInstance().filters.addListener(event -> {
              Platform.runLater(()->{
                 try{
              	    createFilterList();
                 } catch(Exception ex){
                    
                 }
              });
           });

	}
        
        @Override
	public void listFilters() {
           // Cleared first so that calling listFilters again rebuilds the palette instead of
           // duplicating the groups.
           listBox.getChildren().clear();
           List<FilterGroup> filterGroups = FiltersProvider.getInstance().getFilterGroups();
           Iterator<FilterGroup> it = filterGroups.iterator();

                while(it.hasNext()){
                   FilterGroup filterGroup = it.next();
                   // add sections with filters by groups

                   TitledPane titlePane = new TitledPane();
                   GridPane grid = new GridPane();
                   grid.setVgap(2);
                   grid.setPadding(new Insets(1, 5, 1, 20));

                   // Row counter: each filter of the group takes the next grid row, starting at 0,
                   // in the order getFilters returns them.
                   int index = 0;

                   List<Filter> filters = filterGroup.getFilters();
                   Iterator<Filter> it1 = filters.iterator();

                   while(it1.hasNext()){
                      Filter filter = it1.next();
                      grid.add(createFilterDescription(filter, filter.getLabel(), filter.getDescription()),0, index++);
                   }

                   titlePane.setText(filterGroup.getName());
                   titlePane.setContent(grid);
                   // Groups start collapsed, and every pane gets the same shared drag and release
                   // handlers.
                   titlePane.setExpanded(false);
                   
                   titlePane.setOnMouseDragged(mouseDragEvent);
                   titlePane.setOnMouseReleased(mouseReleaseEvent);
                   listBox.getChildren().add(titlePane);
                }
	}
        
        private Group createFilterDescription(Filter filter, String label, String description){
           Group filterGroup = new Group();
           FilterBox fb = new FilterBox(filter);
           Text t2 = new Text(label);
           t2.getStyleClass().add("filterNameLabel");
           // The name at y 15 and the description at y 35 share x 50, so they stack as two lines
           // of text.
           t2.setX(50d);
           t2.setY(15d);
           Text t3 = new Text(description);
           t3.getStyleClass().add("filterDescriptionLabel");
           t3.setX(50d);
           t3.setY(35d);
           filterGroup.getChildren().add(t2);
           filterGroup.getChildren().add(t3);
           // Added last, the FilterBox is drawn above the two texts, because a Group paints its
           // children in list order.
           filterGroup.getChildren().add(fb);
           return filterGroup;
        }

        @Override
        public List<Filter> getFilterList(){
           // Only the filters applied to the active frame are returned; activeFrame may be null
           // once no frame is presented, and then there are none.
           return activeFrame == null ? null : OperationManager.getInstance().getFiltersSubList(activeFrame);
        }
        
        @Override
	public void progressChanged(ProgressChangeEvent evt) {
           Platform.runLater(()->{
              // evt is captured by the lambda; the event may come from a non-FX thread, so the bar
              // is updated through runLater.
              progressBar.setProgress(evt.getProgress());
           });
	}
	
        /**
         * activeFrame is cleared at once, as activeFrameChanged sets it, so a frame made active
         * before the FX thread runs this reset keeps its place.
         */
        private void noActiveFramePresented(){
            activeFrame = null;
            Platform.runLater(() -> {
               propertiesTitlePane.setContent(null);
               propertiesTitlePane.setExpanded(false);
               filterHBox.getChildren().clear();
            });
        }
        
        @Override
        public void addFilter(ImageFrame frame, Filter filter){
           // frame must also be an InternalFrame, or the cast throws ClassCastException.
           OperationManager.getInstance().executeCommand((InternalFrame)frame, new AddFilterUC(frame, filter));
        }
        
        @Override
        public void deleteFilter(ImageFrame frame, Filter filter){
           OperationManager.getInstance().executeCommand((InternalFrame)frame, new DeleteFilterUC(frame, filter));
        }
}
