/*
 * Builds a toolbar button that rotates the active image, keeping one RotateImageUC as a live
 * preview that the context box controls drive. Changes to the direction toggle or the angle field
 * call rotate(false), which updates the command's parameters and executes it directly. The main
 * button calls rotate(true) to run the same command through OperationManager instead. The preview
 * command is dropped and rebuilt after any command, after a flip and on a frame change, and is
 * built when the context box opens with none present. While no ImageInternalFrame is active the
 * command stays null and rotate does nothing.
 */
package com.telnorix.ui.bars.toolbar.buttons;

import com.telnorix.imaging.utils.Constants.Direction;
import com.telnorix.imaging.utils.Constants.Orientation;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.FlipImageUC;
import com.telnorix.manager.commands.RotateImageUC;
import com.telnorix.manager.events.ActiveFrameAdapter;
import com.telnorix.manager.events.ActiveFrameChangeEvent;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.tool.ToolBarButtonExtendable;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.tools.WFxUtils;

import java.io.InputStream;
import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;

import org.apache.log4j.Logger;

public class RotateButton extends ToolBarButtonExtendable {
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Bound to the angle text field; any change to it, typed or set in code, reaches rotate(false)
	 * through the text listener.
	 */
	private DoubleProperty angleProperty = new SimpleDoubleProperty();
	/**
	 * Preview command for the active frame, or null when none is active or while it is being
	 * rebuilt; rotate treats null as a no-op.
	 */
	private RotateImageUC rotateImageUC = null;
	/**
	 * The direction toggle's listener is the only place that sets this to COUNTERCLOCKWISE; frame
	 * changes and resets return it to CLOCKWISE.
	 */
	private Direction direction = Direction.CLOCKWISE;
	private static final int WIDTH = 230;

	public RotateButton(String id, InputStream icon, InputStream arrow, ToggleGroup tg) {
		super(id, icon, arrow, tg);
		super.contextBoxWidth = WIDTH;

		// Flip Horizontal
		Button rotateFlipHorizontal = new Button();
		rotateFlipHorizontal.getStyleClass().add("ws-toolbar-button");
		rotateFlipHorizontal.setPrefSize(25.0, 25.0);
		rotateFlipHorizontal.setMaxSize(25.0, 25.0);
		rotateFlipHorizontal.setMinSize(25.0, 25.0);
		ImageView imV = new ImageView(new Image(getClass().getResourceAsStream("/com/telnorix/resources/icons/flip_horizontal.png")));
		imV.setFitWidth(25);
		imV.setFitHeight(25);
		imV.setPreserveRatio(true);
		rotateFlipHorizontal.setGraphic(imV);
		rotateFlipHorizontal.setOnAction(event -> {
			rotateFlipHorizontal();
		});

		// Flip Vertical
		Button rotateFlipVertical = new Button();
		rotateFlipVertical.getStyleClass().add("ws-toolbar-button");
		rotateFlipVertical.setPrefSize(25.0, 25.0);
		rotateFlipVertical.setMaxSize(25.0, 25.0);
		rotateFlipVertical.setMinSize(25.0, 25.0);
		ImageView imV2 = new ImageView(new Image(getClass().getResourceAsStream("/com/telnorix/resources/icons/flip_vertical.png")));
		imV2.setFitWidth(25);
		imV2.setFitHeight(25);
		imV2.setPreserveRatio(true);
		rotateFlipVertical.setGraphic(imV2);
		rotateFlipVertical.setOnAction(event -> {
			rotateFlipVertical();
		});

		ToggleButton rotateDirection = super.createTwoStateImageToggle("/com/telnorix/resources/icons/rotate_left.png",
				"/com/telnorix/resources/icons/rotate_right.png");
		rotateDirection.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			if (newValue) {
				direction = Direction.COUNTERCLOCKWISE;
			} else {
				direction = Direction.CLOCKWISE;
			}
			// Each flip of the toggle previews at once with the new direction.
			rotate(false);
		});

		ToggleButton rotateLock = super.createTwoStateImageToggle("/com/telnorix/resources/icons/lock.png",
				"/com/telnorix/resources/icons/lock_open.png");

		TextField rotateAngle = new TextField();
		rotateAngle.setPrefWidth(45);
		rotateAngle.textProperty().bindBidirectional(angleProperty, NumberFormat.getInstance());
		rotateAngle.addEventFilter(KeyEvent.KEY_TYPED, new WFxUtils.NumericFilter());
		rotateAngle.textProperty().addListener((observable, oldValue, newValue) -> {
			rotate(false);
		});

		contextBox.visibleProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			// Acts only on a hidden-to-visible change and only when no command exists, taking the
			// angle from the field's text and the direction from the toggle into a local variable
			// rather than the field.
			if (!oldValue && newValue) {
				if (rotateImageUC == null) {
					double angle = Double.parseDouble(rotateAngle.getText());
					Direction direction = Direction.CLOCKWISE;
					if (rotateDirection.isSelected()) {
						direction = Direction.COUNTERCLOCKWISE;
					}
					ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
					if (activeFrame instanceof ImageInternalFrame) {
						rotateImageUC = new RotateImageUC((ImageInternalFrame) activeFrame, direction, angle, false, true);
					}
				}
			}
		});

		button.setOnAction(event -> {
			// Applies the current preview command through OperationManager.
			rotate(true);
		});
		contextBox.getChildren().addAll(rotateFlipHorizontal, rotateFlipVertical, rotateDirection, rotateLock, new Label("Angle:"),
				rotateAngle);

		// Any executed, undone or redone command changes the image, so the preview command is
		// rebuilt from the frame's current image.
		OperationManager.getInstance().commandListeners.addChangeListener(changeEvent -> Platform.runLater(() -> {
			rotateImageUC = null;
			updateRotationCommand();
		}));

		OperationManager.getInstance().addActiveFrameChangeListener(new ActiveFrameAdapter() {
			@Override
			public void activeFrameChanged(ActiveFrameChangeEvent evt) {
				Platform.runLater(() -> {
					// Nulling the command before the angle reset makes the preview triggered by
					// that reset return early, so the old frame's command is not run at angle 0.
					rotateImageUC = null;
					direction = Direction.CLOCKWISE;
					angleProperty.setValue(0);
					ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
					if (activeFrame instanceof ImageInternalFrame) {
						rotateImageUC = new RotateImageUC((ImageInternalFrame) activeFrame, direction, angleProperty.doubleValue(), false, true);
					}
				});
			}

			@Override
			public void activeFrameClosed(ActiveFrameChangeEvent evt) {
				resetToDefault();
			}

			@Override
			public void noImageFrameOpened() {
				resetToDefault();
			}
		});

	}

	/**
	 * Clears the preview command and returns direction and angle to their defaults on the FX
	 * thread; because the command is already null, the angle change previews nothing.
	 */
	private void resetToDefault() {
		Platform.runLater(() -> {
			rotateImageUC = null;
			direction = Direction.CLOCKWISE;
			angleProperty.setValue(0);
		});
	}

	/**
	 * Flips the active image vertically through OperationManager, then rebuilds the preview
	 * command so later rotations start from the flipped image.
	 */
	private void rotateFlipVertical() {
		ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
		if (activeFrame instanceof ImageInternalFrame) {
			FlipImageUC flipImageUC = new FlipImageUC((ImageInternalFrame) activeFrame, Orientation.VERTICAL, true, true);
			OperationManager.getInstance().executeCommand(OperationManager.getInstance().getActiveFrame(), flipImageUC);
			rotateImageUC = null;
			updateRotationCommand();
		}
	}

	/**
	 * Same steps as rotateFlipVertical with a horizontal flip.
	 */
	private void rotateFlipHorizontal() {
		ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
		if (activeFrame instanceof ImageInternalFrame) {
			FlipImageUC flipImageUC = new FlipImageUC((ImageInternalFrame) activeFrame, Orientation.HORIZONTAL, true, true);
			OperationManager.getInstance().executeCommand(OperationManager.getInstance().getActiveFrame(), flipImageUC);
			rotateImageUC = null;
			updateRotationCommand();
		}
	}

	/**
	 * Builds a preview command from the current direction and angle only when none exists and the
	 * active frame is an ImageInternalFrame; otherwise the field is left as it is.
	 */
	private void updateRotationCommand() {
		if (rotateImageUC == null) {
			ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
			if (activeFrame instanceof ImageInternalFrame) {
				rotateImageUC = new RotateImageUC((ImageInternalFrame) activeFrame, direction, angleProperty.doubleValue(), false, true);
			}
		}
	}

	private void rotate(boolean apply) {
		// No command while no image frame is active, or while a frame change rebuilds it.
		if (rotateImageUC == null) {
			return;
		}
		try {
			// Parameters are refreshed on each call, so the one command object carries the latest
			// direction and angle.
			rotateImageUC.setParameters(direction, angleProperty.doubleValue(), apply);
			// Applying goes through OperationManager.executeCommand; a preview calls execute() on
			// the command without the manager.
			if (apply) {
				OperationManager.getInstance().executeCommand(OperationManager.getInstance().getActiveFrame(), rotateImageUC);
			} else {
				rotateImageUC.execute();
			}
		} catch (Exception e) {
			// Failures during preview or apply are only logged.
			logger.error(e);
		}
	}
}
