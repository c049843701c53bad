/*
 * Builds an abstract JavaFX panel that chains filters onto the active image by drag and drop. A
 * horizontal strip shows the applied chain, a Properties pane shows the clicked filter's settings,
 * and a scrolling Filters pane holds the list that subclasses fill in listFilters. A box dragged
 * from the list becomes a semi-transparent copy, which is handed to addFilter when dropped on the
 * strip while a frame is active. Boxes dragged inside the strip are reordered by their x position,
 * and the new order is written back into getFilterList. The handlers share draggedBox as the one
 * drag in progress, and the list height is recomputed from preferredHeight whenever the panel
 * height or the Properties pane height changes.
 */
package com.telnorix.ui.panels;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.services.FiltersProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextBoundsType;

import org.apache.log4j.Logger;

public abstract class FiltersFxPanelTools extends HightAdjustableFxPanel {
	private Logger logger = Logger.getLogger(getClass());

	protected Group root;
	protected VBox rootBox;
	protected VBox listBox;
	/**
	 * The drag in progress, or null when there is none: during a drag from the list it is a copy
	 * added to root, and during a drag inside the strip it is the strip's own box.
	 */
	protected FilterBox draggedBox;
	protected HBox filterHBox;
	/**
	 * Gives the strip a width of 360 - 5 - 5 = 350 and its scroll pane a width of 355.
	 */
	protected int preferredWidth = 360;
	protected final int dropBoxHeight = 44;
	protected final int filterBoxSize = 44;
	protected final int filterBoxSpace = 2;
	/**
	 * 65 pixels, the strip height plus 21, used as the fixed height of the strip's scroll pane.
	 */
	protected final int dropBoxScrollPaneHeight = dropBoxHeight + 21;
	protected final int progressBarHeight = 12;
	protected final int widthPadding = 5;
	protected ImageFrame activeFrame = null;
	protected TitledPane propertiesTitlePane = new TitledPane();
	/**
	 * Height handed to the Filters pane; both the Properties height listener and
	 * heightAvailableChanged set it.
	 */
	protected int filterListScrollPaneHeight;
	/**
	 * Shared by every box's Lock view item; while it is true, primary clicks on a box do not call
	 * showImage.
	 */
	protected boolean lockImageView = false;

	/**
	 * Single handler instances that can be attached to many nodes; both read and clear draggedBox,
	 * so the release handler removes the same copy that the drag handler created.
	 */
	protected MouseDragOnFilterBoxFromListEvent mouseDragEvent = new MouseDragOnFilterBoxFromListEvent();
	protected MouseReleaseOnFilterBoxFromListEvent mouseReleaseEvent = new MouseReleaseOnFilterBoxFromListEvent();

	public abstract void listFilters();

	public abstract void addFilter(ImageFrame iframe, Filter filter);

	public abstract void deleteFilter(ImageFrame iframe, Filter filter);

	public abstract List<Filter> getFilterList();

	public FiltersFxPanelTools() {

		// Starts at zero before initCommon binds the list pane heights to this property.
		heightAvailableProperty.set(0);
		// initCommon calls the abstract listFilters, so it runs before any subclass constructor
		// body and sees subclass fields still unassigned.
		initCommon();

	}

	private void initCommon() {
		// Hlavny koren
		root = new Group();

		rootBox = new VBox();
		rootBox.setAlignment(Pos.TOP_CENTER);
		rootBox.setSpacing(widthPadding);

		filterHBox = new HBox();
		// Pref, min and max all pin the strip's height to 44, so its content never changes that
		// height.
		filterHBox.setPrefSize((preferredWidth - widthPadding - widthPadding), dropBoxHeight);
		filterHBox.setMinHeight(dropBoxHeight);
		filterHBox.setMaxHeight(dropBoxHeight);
		filterHBox.getStyleClass().add("filterDropBox");

		filterHBox.setSpacing(filterBoxSpace);
		// These three handlers on the strip reorder boxes already in the chain; drags that start
		// in the list go through the separate list handlers.
		filterHBox.setOnDragDetected(new MouseDragDetectedOnFilterBoxFromHorizontalBoxEvent());
		filterHBox.setOnMouseDragged(new MouseDragOnFilterBoxFromHorizontalBoxEvent());
		filterHBox.setOnMouseReleased(new MouseReleaseOnFilterBoxFromHorizontalBoxEvent());

		final ScrollPane sp = new ScrollPane();
		sp.getStyleClass().add("defaultPanel");
		sp.setPrefSize((preferredWidth - widthPadding), dropBoxScrollPaneHeight);
		sp.setMinHeight(dropBoxScrollPaneHeight);
		sp.setMaxHeight(dropBoxScrollPaneHeight);
		sp.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		// Only a horizontal bar is allowed, because the boxes sit in one row.
		sp.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		sp.setContent(filterHBox);
		HBox.setHgrow(sp, Priority.ALWAYS);
		VBox.setMargin(sp, new Insets((widthPadding * 2), 0, 0, (widthPadding * 2)));
		VBox.setVgrow(sp, Priority.NEVER);

		propertiesTitlePane.setText("Properties");
		propertiesTitlePane.setExpanded(false);
		propertiesTitlePane.setPrefWidth(preferredWidth - widthPadding);
		propertiesTitlePane.setMaxWidth(preferredWidth - widthPadding);
		VBox.setMargin(propertiesTitlePane, new Insets(0, 0, 0, 0));
		// Recomputes the Filters pane height whenever the Properties pane resizes, for example on
		// expand or collapse. filterBoxSize here and dropBoxHeight in heightAvailableChanged are
		// both 44, so the two formulas agree.
		propertiesTitlePane.heightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				filterListScrollPaneHeight = preferredHeight - filterBoxSize - dropBoxScrollPaneHeight
						- progressBarHeight - newValue.intValue();
				heightAvailableProperty.set(filterListScrollPaneHeight);
			}
		});

		final ScrollPane spList = new ScrollPane();
		spList.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		spList.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		// Binding min, max and pref fixes the list's scroll pane at 30 pixels less than the
		// Filters pane; an available height of 454 gives 424.
		spList.minHeightProperty().bind(heightAvailableProperty.subtract(30));
		spList.maxHeightProperty().bind(heightAvailableProperty.subtract(30));
		spList.prefHeightProperty().bind(heightAvailableProperty.subtract(30));

		TitledPane filtersTitlePane = new TitledPane();
		filtersTitlePane.setText("Filters");
		filtersTitlePane.setContent(spList);
		filtersTitlePane.setExpanded(true);

		// The Filters pane takes exactly the available height, so it follows every change to
		// heightAvailableProperty.
		filtersTitlePane.minHeightProperty().bind(heightAvailableProperty);
		filtersTitlePane.maxHeightProperty().bind(heightAvailableProperty);
		filtersTitlePane.prefHeightProperty().bind(heightAvailableProperty);

		// runLater queues the list rebuild on the JavaFX application thread, so listFilters
		// changes the scene there whatever thread fires the provider event.
		FiltersProvider.getInstance().filterListeners.addChangeListener(new WChangeListener() {
			@Override
			public void onChanged(WChangeEvent event) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						listFilters();
					}
				});
			}
		});

		listBox = new VBox();
		listBox.setSpacing(0);
		spList.setContent(listBox);

		// Vytvorí zoznam filtrov
		listFilters();

		// ScrollPane s zoznamova aktuálne pridaných filtrov
		rootBox.getChildren().addAll(sp, propertiesTitlePane, filtersTitlePane);
		root.getChildren().add(rootBox);
		getChildren().add(root);
	}

	/**
	 * Event handle for MouseDraggedEvent on event source (Nodes in
	 * listFilters())
	 * 
	 */
	public class MouseDragOnFilterBoxFromListEvent implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent event) {

			// Inicializovanie drag and drop
			if (draggedBox == null) {
				FilterBox fb = null;

				// Ak existuje kreslo zdroja a je typu Shape alebo Text, začni drag
				if (isDragEventOnFilterBox(event)) {
					// isDragEventOnFilterBox has confirmed that the target is a Rectangle or Text
					// whose parent is a FilterBox, so this cast holds.
					fb = (FilterBox) ((Node) event.getTarget()).getParent();
					draggedBox = copyFilterBox(fb);
					draggedBox.setOpacity(0.5);
					// The copy goes into root, above the whole panel, not into the strip.
					root.getChildren().add(draggedBox);
				}

			} else {
				// Pokracovanie drag and drop
				Bounds fbb = filterHBox.localToScene(filterHBox.getBoundsInLocal());

				// Offset from the strip's top-left corner in scene space, minus 21 (44 / 2 - 1 in
				// integer maths), so the box sits roughly centred on the pointer; a pointer 100
				// pixels right of the strip gives x = 79.
				double x = (event.getSceneX() - fbb.getMinX() - (filterBoxSize / 2 - 1));
				double y = (event.getSceneY() - fbb.getMinY() - (filterBoxSize / 2 - 1));

				// x is clamped to 0..276, and y is clamped only from below, at 0.
				if (x < 0) {
					x = 0;
				} else if (x > 276.0) {
					x = 276.0;
				}
				if (y < 0) {
					y = 0;
				}

				draggedBox.setLayoutX(x);
				draggedBox.setLayoutY(y);

				// Border feedback: red if the copy overlaps the strip while no frame is active,
				// green if a drop would be accepted, and #494949 otherwise. The copy is fully
				// opaque only in the green case.
				if (filterHBox.intersects(draggedBox.getBoundsInParent())) {
					if (activeFrame == null) {
						logger.debug("activeFrame == null");
						draggedBox.setOpacity(0.5);
						filterHBox.setStyle("-fx-border-color: #ff0000;");
					} else {
						draggedBox.setOpacity(1);
						filterHBox.setStyle("-fx-border-color: #00ff00;");
					}
				} else {
					draggedBox.setOpacity(0.5);
					filterHBox.setStyle("-fx-border-color: #494949;");
				}
			}
			event.consume();
		}
	}

	/**
	 * Event handle for MouseReleasedEvent on event source (Nodes in
	 * listFilters())
	 * 
	 */
	public class MouseReleaseOnFilterBoxFromListEvent implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent event) {
			// When no drag from the list is active, the handler only consumes the event.
			if (draggedBox != null) {
				// A drop applies only when the copy overlaps the strip and a frame is active. Any
				// exception from setting the position or from addFilter is logged at debug level
				// and dropped, and the cleanup below still runs.
				if (filterHBox.intersects(draggedBox.getBoundsInParent()) && activeFrame != null) {
					try {
						// The position is the current child count: it is read before addFilter runs,
						// so the strip does not hold the new box yet and the count is its index.
						draggedBox.getFilter().setPositionInChain(filterHBox.getChildren().size());

						addFilter(activeFrame, draggedBox.getFilter());
					} catch (Exception ex) {
						logger.debug("Could not execute drop :: " + ex);
					}
				}
				// Cleanup always runs: the border is reset, the copy is removed from root, and
				// draggedBox is cleared so the next drag starts fresh.
				filterHBox.setStyle("-fx-border-color: #494949;");
				root.getChildren().remove(draggedBox);

				draggedBox = null;
			}
			event.consume();
		}
	}

	/**
	 * Event handle for MouseDragDetectedEvent on event source (Nodes in
	 * horizontalBox)
	 * 
	 */
	public class MouseDragDetectedOnFilterBoxFromHorizontalBoxEvent implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent event) {

			// Inizializovanie drag and drop
			if (draggedBox == null) {

				// Ak existuje kreslo zdroja a je typu Shape alebo Text, začni drag
				if (isDragEventOnFilterBox(event)) {
					draggedBox = (FilterBox) ((Node) event.getTarget()).getParent();
				}
			}
			event.consume();
		}
	}

	/**
	 * Event handle for MouseDraggedEvent on event source (Nodes in
	 * horizontalBox)
	 * 
	 */
	public class MouseDragOnFilterBoxFromHorizontalBoxEvent implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent event) {

			// rozkladanie drag
			if (draggedBox != null) {
				Bounds fbb = filterHBox.localToScene(filterHBox.getBoundsInLocal());

				// Brings the box to the front and sets its x from the pointer with the same
				// 21-pixel offset as the list drag, but without clamping.
				draggedBox.toFront();
				draggedBox.setLayoutX(event.getSceneX() - fbb.getMinX() - (filterBoxSize / 2 - 1));

				ObservableList children = filterHBox.getChildren();

				// Sorts the strip's children with FilterBox.compareTo, which orders by layoutX, so
				// the row reorders as the box passes a neighbour; every child must be a FilterBox
				// or compareTo throws.
				FXCollections.sort(children);
			}
			event.consume();
		}
	}

	/**
	 * Event handle for MouseReleasedEvent on event source (Nodes in
	 * horizontalBox)
	 * 
	 */
	public class MouseReleaseOnFilterBoxFromHorizontalBoxEvent implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent event) {
			// Runs on every release in the strip, whether it ends a drag or a plain click.
			draggedBox = null;
			event.consume();
			filterHBox.requestLayout();

			// Writes the strip order back into the filter list: for each index i, the i-th box's
			// filter gets position i and replaces list entry i. Boxes A, B swapped to B, A make
			// the list B, A with positions 0 and 1. The list must be non-null and the strip must
			// hold at least as many boxes as the list has entries, or get(i) throws.
			List<Filter> filterList = getFilterList();
			ListIterator<Filter> listIterator = filterList.listIterator();

			while (listIterator.hasNext()) {
				int i = listIterator.nextIndex();
				FilterBox fb = (FilterBox) filterHBox.getChildren().get(i);

				fb.filter.setPositionInChain(i);

				logger.debug(i + " :: " + fb.filter.getLabel());

				listIterator.next();
				listIterator.set(fb.filter);
			}

			// Ak dojde len ku kliku
			if (!event.isDragDetect() && activeFrame instanceof ImageInternalFrame) {
				// When no drag was detected, the active frame is passed to
				// OperationManager.filter; frames of other types are skipped.
				OperationManager.getInstance().filter((ImageInternalFrame) activeFrame);
			}
		}
	}

	/**
	 * Jedno konkretne kreslo vo filterHBox (jeden konkretny filter)
	 * 
	 */
	public class FilterBox extends Parent implements Comparable {

		/**
		 * Dark vertical gradient for the box background, with proportional coordinates running
		 * from top to bottom.
		 */
		private LinearGradient bgGradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, new Stop[] {
				new Stop(0, Color.web("#212121")), new Stop(1, Color.web("#000000")) });

		private Rectangle frame;
		private Text t;
		private Color frameColor;
		private String label;
		private Filter filter;
		/**
		 * A box ignores clicks until setActive(true); createFilterList activates strip boxes,
		 * while copies made by copyFilterBox stay inactive.
		 */
		private boolean active = false;

		public FilterBox(Filter filter) {

			getStyleClass().add("filterBox");

			this.filter = filter;

			// The stroke uses the filter's own colour, and the click handler restores it when
			// another box is selected.
			frameColor = Color.web(filter.getColor());
			label = filter.getLetter();

			// Ramček (hrana) s gradientom
			frame = new Rectangle(filterBoxSize, filterBoxSize, bgGradient);
			frame.setStrokeWidth(3);
			frame.setStrokeType(StrokeType.INSIDE);
			frame.setStroke(frameColor);

			// Text s hodnotou kresla
			t = new Text(label);
			t.setFont(Font.font("Vani", 24));
			t.setFill(Color.web("#ffffff"));
			t.setTextAlignment(TextAlignment.CENTER);
			// The baseline sits 30 pixels down and the label is centred across the 44-pixel box: a
			// 14-pixel-wide label gets x = (44 - 14) / 2 = 15. The width is measured before the
			// bounds type switches to LOGICAL.
			t.setLayoutY(frame.getLayoutY() + 30);
			t.setLayoutX(frame.getLayoutX() + ((filterBoxSize - t.getBoundsInLocal().getWidth()) / 2));
			t.setBoundsType(TextBoundsType.LOGICAL);

			// Pridanie vyskakovnoca
			final ContextMenu cm = new ContextMenu();

			cm.getStyleClass().add("filterBoxContextMenu");

			MenuItem cmItemRemove = new MenuItem("Remove");
			cmItemRemove.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
					// Removes this box's filter from whichever frame is active when the menu item
					// is chosen.
					deleteFilter(activeFrame, filter);
				}
			});

			final MenuItem cmItemLockView = new MenuItem("Lock view");
			cmItemLockView.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
					// The lock flag belongs to the panel, so it applies to every box, while only
					// this box's menu item text changes.
					lockImageView = !lockImageView;
					if (lockImageView) {
						cmItemLockView.setText("Unlock view");
					} else {
						cmItemLockView.setText("Lock view");
					}
				}
			});
			cm.getItems().addAll(cmItemRemove, cmItemLockView);

			// Interakcia kliknutia
			addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent e) {
					// Inactive boxes ignore all clicks.
					if (active) {
						if (e.getButton() == MouseButton.SECONDARY) {
							cm.show(FilterBox.this, e.getScreenX(), e.getScreenY());
						} else if (e.getButton() == MouseButton.PRIMARY) {
							// A primary click outlines this box in green and restores every other
							// strip box to its own colour; each strip child is cast to FilterBox.
							frame.setStroke(Color.GREEN);

							ObservableList<Node> children = filterHBox.getChildren();

							for (int i = 0; i < children.size(); i++) {
								if (!children.get(i).equals(FilterBox.this)) {
									FilterBox fba = (FilterBox) children.get(i);
									fba.getFrame().setStroke(fba.getFrameColor());
								} else {
									// Calls showImage with this box's one-based position in the
									// strip (index 0 passes 1), unless the view is locked or the
									// frame is of another type.
									if (!lockImageView && activeFrame instanceof ImageInternalFrame) {
										OperationManager.getInstance().showImage((ImageInternalFrame) activeFrame,
												i + 1);
									}
								}
							}

							// Fills the Properties pane for this filter and expands it.
							parseFilterProperties(filter);
							propertiesTitlePane.setExpanded(true);
						}
					}
				}
			});

			// Interakia myš
			setOnMouseEntered(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					setCursor(Cursor.HAND);
				}
			});
			setOnMouseExited(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent me) {
					setCursor(Cursor.DEFAULT);
				}
			});

			getChildren().add(frame);
			getChildren().add(t);
		}

		public Filter getFilter() {
			return filter;
		}

		public Color getFrameColor() {
			return frameColor;
		}

		public void setFrameColor(Color frameColor) {
			this.frameColor = frameColor;
		}

		public Rectangle getFrame() {
			return frame;
		}

		public void setFrame(Rectangle frame) {
			this.frame = frame;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
			t.setText(label);
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		@Override
		public int compareTo(Object other) {
			// Orders boxes by layoutX alone, so boxes at equal x compare as 0; any object other
			// than a FilterBox throws ClassCastException.
			if (!(other instanceof FilterBox)) {
				throw new ClassCastException("Invalid object");
			}
			FilterBox otherFilterBox = (FilterBox) other;

			if (getLayoutX() > otherFilterBox.getLayoutX()) {
				return 1;
			} else if (getLayoutX() < otherFilterBox.getLayoutX()) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	public void createFilterList() {
		// Rebuilds the strip from getFilterList in list order, first clearing the Properties pane,
		// whose content may belong to a box being removed; a null list leaves the strip empty.
		propertiesTitlePane.setContent(null);
		propertiesTitlePane.setExpanded(false);

		List<Filter> filterList = getFilterList();

		filterHBox.getChildren().clear();

		if (filterList != null) {
			Iterator<Filter> iter = filterList.iterator();
			while (iter.hasNext()) {
				FilterBox fb = new FilterBox(iter.next());
				// Strip boxes are made active so that they respond to clicks.
				fb.setActive(true);
				filterHBox.getChildren().add(fb);
			}
		}
	}

	public void parseFilterProperties(Filter filter) {
		// Replaces the Properties content with a new box holding the filter label, followed by the
		// parser's group when both the parser and its group are non-null.
		VBox propBox = new VBox();
		propBox.setPadding(new Insets(0, 10, 10, 15));
		propBox.setSpacing(10);
		propBox.setPrefWidth(preferredWidth - 20);

		propBox.getChildren().add(new Label(filter.getLabel()));

		InjectableFxUIGroup injectableFxUIGroup = filter.getFilterPropertyParser();
		if (injectableFxUIGroup != null && injectableFxUIGroup.getGroup() != null) {
			Group parserGroup = injectableFxUIGroup.getGroup();
			propBox.getChildren().add(parserGroup);
		}

		propertiesTitlePane.setContent(propBox);
	}

	public boolean isDragEventOnFilterBox(MouseEvent event) {
		// Returns true only when the target is a Rectangle or Text whose direct parent is a
		// FilterBox, the two node types a box contains; callers rely on this to cast the target's
		// parent.
		if (event.getTarget() instanceof Rectangle) {
			Rectangle target = (Rectangle) event.getTarget();
			if (target.getParent() instanceof FilterBox) {
				return true;

			}
			return false;
		} else if (event.getTarget() instanceof Text) {
			Text target = (Text) event.getTarget();
			if (target.getParent() instanceof FilterBox) {
				return true;

			}
			return false;
		}
		return false;
	}

	public FilterBox copyFilterBox(FilterBox fb) {
		// Wraps a copy of the filter, so a drop adds a separate instance to the chain; the new box
		// starts inactive.
		return new FilterBox(fb.getFilter().copy());
	}

	@Override
	protected void heightAvailableChanged() {
		// Runs through setNewHeightAvailable and uses the same formula as the Properties listener:
		// preferredHeight 500 with a 25-pixel Properties pane gives 500 - 44 - 65 - 12 - 25 = 354.
		filterListScrollPaneHeight = preferredHeight - dropBoxHeight - dropBoxScrollPaneHeight - progressBarHeight
				- (int) propertiesTitlePane.getHeight();
		heightAvailableProperty.set(filterListScrollPaneHeight);
	}

}
