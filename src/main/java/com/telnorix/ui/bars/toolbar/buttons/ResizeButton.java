/*
 * Builds a toolbar button that resizes the active image, with a context box holding a ratio toggle
 * and width and height fields bound to integer properties. While the ratio is kept (toggle
 * unselected), a key-driven edit of one field recomputes the other from the stored width/height
 * ratio. An active-frame listener reloads both values and the ratio from the frame's first image,
 * or zeroes them and locks the fields when no frame is left. Pressing the button sends a
 * ResizeImageUC with the two property values to OperationManager for the active
 * ImageInternalFrame.
 */
package com.telnorix.ui.bars.toolbar.buttons;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.ResizeImageUC;
import com.telnorix.manager.events.ActiveFrameAdapter;
import com.telnorix.manager.events.ActiveFrameChangeEvent;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.tool.ToolBarButtonExtendable;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.tools.WFxUtils;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;

import org.apache.log4j.Logger;

public class ResizeButton extends ToolBarButtonExtendable {
	private Logger logger = Logger.getLogger(getClass());
	private final TextField newWidthTextField = new TextField();
	private final TextField newHeightTextField = new TextField();
	private IntegerProperty resizeWidthProperty = new SimpleIntegerProperty();
	private IntegerProperty resizeHeightProperty = new SimpleIntegerProperty();
	/**
	 * Width divided by height of the current image, set only in setProperties; with both sizes 0
	 * it becomes NaN while the fields are read-only.
	 */
	private double ratio = 1.0;
	private static final int WIDTH = 190;
	/**
	 * Set by any key event on the matching field and cleared after one recompute. A text change
	 * with no key event before it, such as one arriving through the binding, leaves the other
	 * field alone, which keeps the two listeners from updating each other in a loop.
	 */
	private boolean keyTypedOnWidth = false;
	private boolean keyTypedOnHeight = false;

	public ResizeButton(String id, InputStream icon, InputStream arrow, ToggleGroup tg) {
		super(id, icon, arrow, tg);
		super.contextBoxWidth = WIDTH;
		// Selected means a free ratio; unselected makes the width and height listeners keep the
		// ratio.
		ToggleButton freeRatio = super.createTwoStateImageToggle("/com/telnorix/resources/icons/ratio_free.png",
				"/com/telnorix/resources/icons/ratio_keep.png");

		newWidthTextField.setPrefWidth(45);
		newWidthTextField.textProperty().bindBidirectional(resizeWidthProperty, NumberFormat.getInstance());
		newWidthTextField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
		newWidthTextField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				try {
					if (!freeRatio.isSelected()) {
						if(keyTypedOnWidth) {
						double newWidth = NumberFormat.getInstance().parse(newValue).doubleValue();
						logger.debug("Setting width");
						logger.debug(oldValue + " :: " + newValue);
						logger.debug("  newWidth :: " + newWidth);
						logger.debug("  newHeight :: " + (int)Math.floor(newWidth / ratio));
						// Height follows width: with ratio 800/600 ≈ 1.333, typing 400 gives
						// round(400 / 1.333) = 300.
						resizeHeightProperty.set((int) Math.round(newWidth / ratio));
						keyTypedOnWidth = false;
						}
					}
				} catch (Exception e) {
					// Text that does not parse, such as an empty field, lands here, leaving the
					// flag set and the height unchanged.
					logger.error(e);
				}

			}
		});
		newWidthTextField.addEventFilter(KeyEvent.ANY, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				keyTypedOnWidth = true;
			}
		});
		newHeightTextField.setPrefWidth(45);
		newHeightTextField.textProperty().bindBidirectional(resizeHeightProperty, NumberFormat.getInstance());
		newHeightTextField.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
		newHeightTextField.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				try {
					if (!freeRatio.isSelected()) {
						if(keyTypedOnHeight) {
						double newHeight = NumberFormat.getInstance().parse(newValue).doubleValue();
						// Width follows height: with ratio 1.333, a height of 300 gives
						// round(1.333 * 300) = 400.
						resizeWidthProperty.set((int) Math.round(ratio * newHeight));
						keyTypedOnHeight = false;
						}
					}
				} catch (Exception e) {
					logger.error(e);
				}

			}
		});
		newHeightTextField.addEventFilter(KeyEvent.ANY, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				keyTypedOnHeight = true;
			}
		});
		contextBox.getChildren().addAll(freeRatio, new Label("W:"), newWidthTextField, new Label("H:"), newHeightTextField);
		button.setOnAction(event -> {
			try {
				int width = resizeWidthProperty.getValue();
				int height = resizeHeightProperty.getValue();
				ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
				// Only an ImageInternalFrame is resized; with any other frame type or none, the
				// click does nothing.
				if (activeFrame instanceof ImageInternalFrame) {
					OperationManager.getInstance().executeCommand(activeFrame, new ResizeImageUC((ImageInternalFrame) activeFrame, width, height));
				}
			} catch (Exception e) {
				logger.error(e);
			}

		});

		OperationManager.getInstance().addActiveFrameChangeListener(new ActiveFrameAdapter() {
			@Override
			public void activeFrameChanged(ActiveFrameChangeEvent evt) {
				BufferedImage image = OperationManager.getInstance().getActiveFrameFirstImage();
				// Size comes from the frame's first image, and editable true reopens fields that a
				// close had locked.
				setProperties(image.getWidth(), image.getHeight(), true);
			}

			@Override
			public void activeFrameClosed(ActiveFrameChangeEvent evt) {
				setProperties(0, 0, false);
			}

			@Override
			public void noImageFrameOpened() {
				setProperties(0, 0, false);
			}
		});
	}

	private void setProperties(double width, double height, boolean editable) {
		// Deferred to the JavaFX application thread because these properties drive the bound text
		// fields; IntegerProperty.setValue narrows each double with intValue.
		Platform.runLater(() -> {
			ratio = width / height;
			resizeWidthProperty.setValue(width);
			resizeHeightProperty.setValue(height);
			newWidthTextField.setEditable(editable);
			newHeightTextField.setEditable(editable);
		});
	}

}
