/*
 * Gives a component's control row drag-and-drop, a hand cursor on hover and a right-click context
 * menu. The constructor stores the component, then defers the menu's creation and all handler
 * wiring to the JavaFX application thread through Platform.runLater. Until that runnable has run,
 * contextMenu stays null.
 */
package com.telnorix.ui.panels.injection;

import com.telnorix.plugin.common.WComponent;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import org.apache.log4j.Logger;

/**
 * Handles mouse drags, mouse over and right click context menu.
 *
 */
public abstract class DragableFxUIGroup<C extends WComponent> implements InjectableFxUIGroup {

	private Logger	 logger			   = Logger.getLogger(this.getClass());

	protected Group	 group		   = new Group();

	protected C		 component		   = null;

	/**
	 * Static because JavaFX rejects a second DataFormat with the same identifier, so one instance
	 * serves every group.
	 */
	protected static DataFormat	dataFormatWComponent	= new DataFormat(new String[] { "application/wcomponent" });

	protected ContextMenu contextMenu;

	public DragableFxUIGroup(C component) {
		this.component = component;
		Platform.runLater(() -> {
			contextMenu = new ContextMenu();
			group.setOnDragDetected(event -> {
				Dragboard db = group.startDragAndDrop(TransferMode.ANY);
				ClipboardContent map = new ClipboardContent();
				map.clear();
				// Puts the component itself on the dragboard under the custom format, where a drop
				// target can read it back.
				map.put(dataFormatWComponent, this.component);
				db.setContent(map);
			});

			group.setOnDragDone(event -> {
				event.consume();
			});
			group.setOnMouseEntered(event -> {
				group.setCursor(Cursor.HAND);
			});
			group.setOnMouseExited(event -> {
				group.setCursor(Cursor.DEFAULT);
			});
			group.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
				if (event.getButton() == MouseButton.SECONDARY) {
					// Only the secondary button opens the menu, at the click's screen position.
					contextMenu.show(group, event.getScreenX(), event.getScreenY());
				}
			});
		});
	}

	@Override
	public Group getGroup() {
		return group;
	}
}
