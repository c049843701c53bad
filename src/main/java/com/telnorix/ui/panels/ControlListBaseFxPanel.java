package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.DeleteFeaturesUC;
import com.telnorix.manager.commands.DeleteToolsUC;
import com.telnorix.manager.events.ActiveFrameAdapter;
import com.telnorix.manager.events.ActiveFrameChangeEvent;
import com.telnorix.plugin.common.WComponent;
import com.telnorix.services.data.DataProvider;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.ToolComponent;
import com.telnorix.ui.components.fx.ColorChooser;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.tools.WFxUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import org.apache.log4j.Logger;

/**
 * Abstract base class for a control list user interface panel in the framework.
 * It extends {@link HightAdjustableFxPanel} to support heights adjustable to
 * available height of the parent container.
 * 
 * <p>
 * {@link ControlListBaseFxPanel} provides a common base for panels that display
 * and manage a list of items (e.g., drawing tools or features).
 *
 * @param <T> Type of the items managed in the list
 */
@SuppressWarnings("hiding")
public abstract class ControlListBaseFxPanel<T> extends HightAdjustableFxPanel {

	private Logger logger = Logger.getLogger(getClass());

	/** JavaFX container that holds additional control buttons at the top of the panel. */
	protected HBox hBoxMenu;

	/** Main {@link ListView} displaying the list of items. */
	protected ListView<T> list = new ListView<>();

	/** Observable list containing indices of currently selected items. */
	protected ObservableList<Integer> selectedIndices = FXCollections.observableArrayList();

	/** Context menu shown when right-clicking inside the list. */
	final protected ContextMenu contextMenu = new ContextMenu();

	/** Reference to the currently active image frame. */
	protected ImageInternalFrame activeImageInternalFrame;

	/** Default opacity applied to control icons when no item is selected. */
	protected double defaultIconOpacity = 0.3;

	/** True while setIconsOpacity puts the first selected item's color in the chooser; that recolors nothing. */
	private boolean showingSelectedColor;

	/**
	 * Constructs a generic list-based panel used for managing collections of items
	 * within the image area (e.g., vector tools or features).
	 * <p>
	 * This panel extends {@link HightAdjustableFxPanel}, meaning it can
	 * automatically adjust its height to fit the available height of its parent.
	 * It listens to active frame changes to refresh the list.
	 */
	public ControlListBaseFxPanel() {
		// init runs before the listener is registered, so the list, menu bar and selectedIndices
		// exist before any frame change event can call createList.
		init();

		// Register for active frame changes to refresh the list
		OperationManager.getInstance().addActiveFrameChangeListener(new ActiveFrameAdapter() {
			@Override
			public void activeFrameChanged(ActiveFrameChangeEvent ev) {
				// The event source is taken to be the frame itself; createList receives it and any
				// later menu action uses it as the target frame.
				activeImageInternalFrame = (ImageInternalFrame) ev.getSource();
				createList(activeImageInternalFrame);
			} // Subclass is responsible for creating the list content

			@Override
			public void noImageFrameOpened() {
				// The clear is deferred to the JavaFX thread because this callback may arrive from
				// another thread; activeImageInternalFrame is reset in the same deferred step.
				Platform.runLater(() -> {
					list.getItems().clear();
					activeImageInternalFrame = null;
				});
			}
		});
	}

	/**
	 * Creates and populates the list content (to be defined by the concrete
	 * subclass). This method is typically called when the active image frame
	 * changes. Implementations should update the list items accordingly.
	 * 
	 * @param active the currently active {@link ImageInternalFrame}
	 */
	abstract protected void createList(ImageInternalFrame active);

	/**
	 * Creates a graphical representation of each list cell. Subclasses can override
	 * to customize how individual list items are rendered.
	 * 
	 * @param item the list item of generic type {@code T}
	 * @return the JavaFX {@link Group} representing the item
	 */
	@SuppressWarnings("unchecked") protected Group createCellContent(T item) {
		// Every item is cast to AbstractWComponent here, so subclasses whose T is not that type
		// must override this method.
		InjectableFxUIGroup inj = ((AbstractWComponent) item).getFxUIGroup();
		return inj.getGroup();
	}

	/**
	 * Initializes the user interface components of the panel, including the list
	 * view, control buttons, and context menu.
	 */
	@SuppressWarnings("rawtypes") protected void init() {
		hBoxMenu = new HBox();
		hBoxMenu.setSpacing(5);
		VBox vBox = new VBox();
		vBox.setAlignment(Pos.TOP_CENTER);
		vBox.setSpacing(5);

		list.setMinWidth(360);
		list.setMaxWidth(360);
		// Preferred, minimum and maximum height are all bound to the same value, so the list
		// always takes exactly the height set in heightAvailableChanged.
		list.prefHeightProperty().bind(heightAvailableProperty);
		list.minHeightProperty().bind(heightAvailableProperty);
		list.maxHeightProperty().bind(heightAvailableProperty);

		list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		list.getStyleClass().add("ws-list-control");
		list.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<T>() {
			@Override
			public void onChanged(Change<? extends T> arg0) {
				// A leading -1 is treated as no selection, so selectedIndices stays empty rather
				// than holding an index that cannot be looked up in the items.
				if (list.getSelectionModel().getSelectedIndices().isEmpty()
						|| list.getSelectionModel().getSelectedIndices().get(0) == -1) {
					selectedIndices.clear();
				} else {
					// setAll copies the indices into this separate list; menu handlers iterate
					// this copy, not the live selection model.
					selectedIndices.setAll(list.getSelectionModel().getSelectedIndices());
				}
			}
		});

		list.setCellFactory(new Callback<ListView<T>, ListCell<T>>() {
			@SuppressWarnings("synthetic-access") @Override public ListCell<T> call(ListView<T> arg0) {
				return new CustomListCell();
			}
		});

		/* Adjust icon opacity based on selection state */
		selectedIndices.addListener(new ListChangeListener<Integer>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends Integer> arg0) {
				double opacity = 1.0;
				if (selectedIndices.isEmpty()) {
					// An empty selection dims the icons to 0.3; any selection brings them to full
					// opacity, which also enables the hand cursor.
					opacity = defaultIconOpacity;
				}
				// With opacity 1.0, setIconsOpacity reads selectedIndices.get(0), which this
				// listener only passes when the list is non-empty.
				setIconsOpacity(opacity);
			}
		});

		/* Context menu setup */
		MenuItem ciSelectAll = new MenuItem("Select all");
		ciSelectAll.setOnAction(e -> list.getSelectionModel().selectAll());
		contextMenu.getItems().add(ciSelectAll);

		list.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
			if (e.getButton() == MouseButton.SECONDARY) {
				contextMenu.show(list, e.getScreenX(), e.getScreenY());
			}
		});

		vBox.getChildren().addAll(hBoxMenu, list);

		getChildren().add(vBox);
	}

	/**
	 * Adds common control features (e.g., color picker, delete button) to the menu
	 * bar.
	 */
	protected void addCommonControlFeatures() {

		ColorChooser colorChooser = new ColorChooser();
		hBoxMenu.getChildren().add(colorChooser);

		colorChooser.selectedColor.addListener(new ChangeListener<Color>() {
			@Override
			public void changed(ObservableValue<? extends Color> observable, Color oldValue, Color newValue) {
				// The chosen color is applied to every selected item, not only the first one; showing
				// the first selected item's color is no choice.
				if (showingSelectedColor) {
					return;
				}
				for (Integer selectedIndex : selectedIndices) {
					AbstractWComponent comp = (AbstractWComponent) list.getItems().get(selectedIndex);
					comp.setColor(WFxUtils.convertToAwtColor(newValue));
					comp.repaint();
				}
			}
		});

		ImageView imvEDelete = createImageView("edges_delete.png", "Delete");
		imvEDelete.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@SuppressWarnings({
					"rawtypes", "unchecked"
			}) @Override public void handle(MouseEvent event) {
				List<ToolComponent> tools = new ArrayList<>();
				List<AbstractWComponent> features = new ArrayList<>();
				// Selected items are split by type because tools and features are removed through
				// different commands.
				for (Integer selectedIndex : selectedIndices) {
					AbstractWComponent component = (AbstractWComponent) list.getItems().get(selectedIndex);
					if (component instanceof ToolComponent) {
						tools.add((ToolComponent) component);
					} else {
						features.add(component);
					}
				}
				// Tools are deleted on the frame stored by this panel, while features go to
				// whatever frame OperationManager treats as active.
				if (!tools.isEmpty()) {
					OperationManager.getInstance().executeCommand(activeImageInternalFrame,
							new DeleteToolsUC(activeImageInternalFrame, tools));
				}
				if (!features.isEmpty()) {
					OperationManager.getInstance().executeCommandOnActiveFrame(new DeleteFeaturesUC(features));
				}
			}
		});

		ImageView imvEReport = createImageView("edges_report.png", "Add to data viewer");
		imvEReport.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@SuppressWarnings("unchecked") @Override public void handle(MouseEvent event) {
				for (Integer selectedIndex : selectedIndices) {
					AbstractWComponent component = (AbstractWComponent) list.getItems().get(selectedIndex);
					// The simple class name, e.g. "EdgeComponent" from "a.b.EdgeComponent",
					// becomes the data set name.
					String name = component.getClass().getName();
					DataProvider.getInstance().addData(component.getCollectedData(),
							name.substring(name.lastIndexOf(".") + 1), component.getDataLabels());
				}
			}
		});

		ImageView imvRotateRight = createImageView("edges_rotate_right.png", "Rotate right");
		imvRotateRight.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				for (Integer selectedIndex : selectedIndices) {
					AbstractWComponent component = (AbstractWComponent) list.getItems().get(selectedIndex);
					// Each click passes 5 to setRotationAngle, and the left button passes -5.
					component.setRotationAngle(5);
					component.repaint();
				}
			}
		});
		
		ImageView imvRotateLeft = createImageView("edges_rotate_left.png", "Rotate left");
		imvRotateLeft.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				for (Integer selectedIndex : selectedIndices) {
					AbstractWComponent component = (AbstractWComponent) list.getItems().get(selectedIndex);
					component.setRotationAngle(-5);
					component.repaint();
				}
			}
		});
		
		ImageView imvEShowHide = createImageView("edges_show.png", "Change visibility");
		imvEShowHide.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@SuppressWarnings("rawtypes") @Override public void handle(MouseEvent event) {
				// Each selected item's visibility is toggled on its own, so a mixed selection
				// stays mixed.
				for (int i = 0; i < selectedIndices.size(); i++) {
					WComponent comp = (WComponent) list.getItems().get(selectedIndices.get(i));
					comp.setVisible(!comp.isVisible());
				}
			}
		});
	}

	/**
	 * Updates the opacity of all menu icons.
	 * 
	 * @param opacity the opacity value to apply (0.0-1.0)
	 */
	protected void setIconsOpacity(double opacity) {
		ObservableList<Node> elements = hBoxMenu.getChildren();
		for (Node node : elements) {
			node.setOpacity(opacity);
			// When icons become active, the color chooser is set to the first selected item's
			// color; without this it would show the last chosen color.
			if (node instanceof ColorChooser && opacity == 1.0) {
				@SuppressWarnings("unchecked")
				AbstractWComponent comp = (AbstractWComponent) list.getItems().get(selectedIndices.get(0));
				showingSelectedColor = true;
				((ColorChooser) node).selectedColor.setValue(WFxUtils.convertToFxColor(comp.getColor()));
				showingSelectedColor = false;
			}
		}
	}

	/**
	 * Creates a JavaFX {@link ImageView} to be used as a clickable menu icon.
	 * Supports hover and tooltip display
	 * 
	 * @param icon        name of the icon file (located in /com/telnorix/resources/icons/)
	 * @param toolTipText text displayed as tooltip
	 * @return a configured {@link ImageView} instance
	 */
	protected ImageView createImageView(String icon, String toolTipText) {
		// Icons are loaded from the classpath folder below; a missing file leaves the stream null
		// before the Image is built.
		Image imageIcon = new Image(
				this.getClass().getResourceAsStream("/com/telnorix/resources/icons/" + icon));

		final ImageView imv = new ImageView(imageIcon);
		// Picking on bounds makes transparent pixels of the icon clickable as well.
		imv.setPickOnBounds(true);

		final Tooltip toolTip = new Tooltip(toolTipText);
		Tooltip.install(imv, toolTip);
		imv.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				// The hand cursor appears only on fully opaque icons, so dimmed icons do not look
				// clickable, though their click handlers still run.
				if (imv.getOpacity() == 1.0) {
					imv.setCursor(Cursor.HAND);
				}
			}
		});
		imv.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				imv.setCursor(Cursor.DEFAULT);
			}
		});

		// Icons are inserted at index 1, so an earlier child such as the color chooser must
		// already be present; each new icon goes in front of the ones added before.
		hBoxMenu.getChildren().add(1, imv);
		return imv;
	}

	@Override
	protected void heightAvailableChanged() {
		// 50 pixels are subtracted for the menu bar above the list, e.g. a preferred height of 600
		// gives the list 550.
		heightAvailableProperty.set((super.preferredHeight - 50));

	}

	// ===========================================================
	// Inner List Cell with Threading-safe UI Updates
	// ===========================================================

	/**
	 * Custom {@link ListCell} implementation for rendering {@code T} items.
	 * Ensures that cell updates are performed on the JavaFX Application Thread.
	 */
	protected class CustomListCell extends ListCell<T> {

		@SuppressWarnings("unchecked") @Override public void updateItem(T item, boolean empty) {
			// The list calls this on the JavaFX thread; the cell is updated during the call, as a
			// deferred update could hand an item's group to a cell that has moved on to another item.
			{
				super.updateItem(item, empty);

				if (empty) {
					setText(null);
					setGraphic(null);
				} else if (item != null) {

					setText(null);
					// Each cell is fixed at 360 pixels, matching the list width set in init.
					super.setMaxWidth(360.0);
					super.setMinWidth(360.0);

					// createCellContent returns the group held by the item, so the same node is
					// reused and not rebuilt for each update.
					Group cellContent = createCellContent(item);

					setGraphic(cellContent);
				}
			}
		}
	}

}
