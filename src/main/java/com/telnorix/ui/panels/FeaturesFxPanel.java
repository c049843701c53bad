/*
 * Lists the active frame's features with the shared controls from the base panel, plus a
 * sort-by-length menu entry. The rows are rebuilt whenever the manager's feature collection fires
 * a change. Every selection change is reported back to the manager as a flag and as indices into
 * the manager's own feature list.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.utils.comparators.EdgeComponentLengthComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.MenuItem;

import org.apache.log4j.Logger;

public class FeaturesFxPanel extends ControlListBaseFxPanel<AbstractWComponent> {

	private Logger logger = Logger.getLogger(getClass());

	public FeaturesFxPanel() {
		super();
		super.addCommonControlFeatures();
		// Starts dimmed because nothing is selected and the selection listener runs only on
		// change; below full opacity the color chooser is not filled, so no selected item is read.
		setIconsOpacity(defaultIconOpacity);

		MenuItem ciSortLength = new MenuItem("Sort by length");
		ciSortLength.setOnAction(e -> {
			// The selection is cleared first so the stored row indices can't point at rows the
			// sort moves.
			list.getSelectionModel().clearSelection();
			Collections.sort(list.getItems(), new EdgeComponentLengthComparator());
		});
		contextMenu.getItems().add(ciSortLength);

		// The list is rebuilt for the frame that sent the event, read from the event source.
		OperationManager.getInstance().features.addListener((WChangeEvent event) -> {
			createList((ImageInternalFrame) event.getSource());
		});

		selectedIndices.addListener((ListChangeListener.Change<? extends Integer> c) -> {
			// OperationManager is given the selection state and the selected indices on every
			// change.
			OperationManager.getInstance().setFeatureSelected(c.getList().size() > 0);
			// The rows can be sorted, so the selected rows are handed over as indices into the
			// manager's own feature list, which the feature commands read.
			List<Integer> managerIndices = new ArrayList<>();
			// A row whose item isn't found by equals in the active frame's list, or any row when
			// that list is null, is left out, so the result can be shorter than the selection.
			for (Integer row : selectedIndices) {
				List<AbstractWComponent> managerFeatures = OperationManager.getInstance()
						.getEdgesSubList((InternalFrame) OperationManager.getInstance().getActiveFrame());
				// After a sort, row 0 holding the manager's third feature yields index 2.
				if (managerFeatures != null && managerFeatures.indexOf(list.getItems().get(row)) >= 0) {
					managerIndices.add(managerFeatures.indexOf(list.getItems().get(row)));
				}
			}
			OperationManager.getInstance().setSelectedFeaturesIndex(managerIndices);
		});
	}

	@Override
	protected void createList(ImageInternalFrame iif) {
		// Runs on the JavaFX thread, and the manager's feature list is read when the task runs,
		// not when createList is called.
		Platform.runLater(() -> {

			logger.debug("Creating List");
			List<AbstractWComponent> features = OperationManager.getInstance().getEdgesSubList(iif);

			if (features != null && !features.isEmpty()) {
				// Missing features are appended at the end, so rows already shown keep their
				// order, such as a length sort; retainAll then drops rows no longer in the
				// manager's list.
				for (AbstractWComponent feature : features) {
					if (!list.getItems().contains(feature)) {
						list.getItems().add(feature);
					}
				}
				list.getItems().retainAll(features);

			} else {
				// A null or empty feature list removes all rows.
				list.getItems().clear();
			}
		});
	}
}
