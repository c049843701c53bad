package com.telnorix.ui.internalframes;

import com.telnorix.services.AppConfig;
import com.telnorix.services.ModalWindow;
import com.telnorix.services.ModalWindowProvider;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.internalframes.modal.ModalWindowController;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;

import javafx.application.Platform;
import javafx.event.ActionEvent;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Internal frame asking the user to confirm (OK) or cancel an operation. The text and the icon
 * come from a {@link ModalWindow}.
 * 
 * The frames built from an id or a ModalWindow show themselves and block the calling thread
 * (the Swing event thread keeps dispatching events meanwhile) until the user answers, so that
 * {@link #isCarryOn()} can be read right after construction. A window whose "do not show again"
 * box was ticked (preference ModalWindow&lt;id&gt; false) is not shown and carries on.
 *
 * @see ModalWindowProvider
 */
@SuppressWarnings("serial")
public class ModalWindowIF extends WFxInternalFrame {
	private Logger logger = Logger.getLogger(this.getClass());

	private static final int WIDTH = 460;
	private static final int HEIGHT = 250;

	private final ModalWindow modalWindow;
	/** True when the window stays on screen until the user answers. */
	private final boolean waitForAnswer;

	/**
	 * These are volatile because answer() writes them on the Swing event thread while the caller,
	 * possibly on another thread, reads them.
	 */
	private volatile boolean carryOn = false;
	private volatile boolean answered = false;
	/**
	 * Null until showAndWait runs. answer() exits it only when it exists.
	 */
	private SecondaryLoop secondaryLoop;
	/** Frame selected before this window, selected again once the user answers. */
	private JInternalFrame previouslySelectedFrame;

	/**
	 * Shows the modal window defined with the given id in modalWindows.xml and waits for the
	 * answer.
	 * 
	 * @param frameId id of the modal window
	 */
	public ModalWindowIF(int frameId) {
		this(ModalWindowProvider.getInstance().getModalWindow(frameId), true);
	}

	/**
	 * Shows the given modal window and waits for the answer.
	 * 
	 * @param modalWindow the window content
	 */
	public ModalWindowIF(ModalWindow modalWindow) {
		this(modalWindow, true);
	}

	/**
	 * Builds the window without showing it; the caller adds it to the desktop. The answer only
	 * closes the window.
	 * 
	 * @param modalWindow the window content
	 * @param modalityType modality of the window
	 */
	public ModalWindowIF(ModalWindow modalWindow, Dialog.ModalityType modalityType) {
		this(modalWindow, false);
	}

	private ModalWindowIF(ModalWindow modalWindow, boolean waitForAnswer) {
		super(WIDTH, HEIGHT, "Message", false, false, false, false);
		this.modalWindow = modalWindow;
		this.waitForAnswer = waitForAnswer;
		// MODAL_LAYER keeps this frame above the frames on the default layer of the desktop.
		setLayer(JLayeredPane.MODAL_LAYER);

		// With no window definition nothing is shown or awaited, and isCarryOn() stays false.
		if (modalWindow == null) {
			logger.error("Modal window is not defined");
			return;
		}
		// The user asked not to see this window again, so the operation goes on unasked.
		if (waitForAnswer && !AppConfig.getInstance().getPreferences().getBoolean(getPreferenceKey(), true)) {
			carryOn = true;
			// Never shown, so never closed: released here.
			dispose();
			return;
		}

		initFxWithClassLoader(ModalWindowController.class.getResource("ModalWindow.fxml"),
				ModalWindowController.class.getClassLoader());
		// Queued after the FXML load, so the controller is set by then.
		Platform.runLater(this::initController);
		// This runs before the controller is filled, which happens later on the FX thread.
		pack();

		if (waitForAnswer) {
			// This blocks inside the constructor until answer() runs or showing fails.
			showAndWait();
		}
	}

	/**
	 * Fills the window and wires its controls; runs on the FX thread.
	 */
	private void initController() {
		// The controller stays null when the FXML could not be loaded. Then nothing is filled and
		// no button is wired.
		final ModalWindowController modalController = (ModalWindowController) controller;
		if (modalController == null) {
			return;
		}
		modalController.setAllText(modalWindow.getHeader(), modalWindow.getText(), modalWindow.getDetails());
		modalController.setImage(modalWindow.getModalType().getImagePath());

		// Both answers go to the Swing event thread, since answer() closes the frame and exits the
		// secondary loop.
		modalController.buttonOK.addEventHandler(ActionEvent.ACTION,
				e -> SwingUtilities.invokeLater(() -> answer(true)));
		modalController.buttonCancel.addEventHandler(ActionEvent.ACTION,
				e -> SwingUtilities.invokeLater(() -> answer(false)));
		if (waitForAnswer) {
			// The stored flag is the opposite of the box. Ticked stores false, and the next
			// waiting constructor then skips the window and carries on.
			modalController.checkBoxDoNotShowAgain.addEventHandler(ActionEvent.ACTION,
					e -> AppConfig.getInstance().getPreferences().putBoolean(getPreferenceKey(),
							!modalController.checkBoxDoNotShowAgain.isSelected()));
		} else {
			// Log windows cannot be switched on again in the settings, so they offer no choice.
			modalController.checkBoxDoNotShowAgain.setVisible(false);
		}
	}

	/**
	 * Adds the window centred to the desktop and blocks until the user answers.
	 */
	private void showAndWait() {
		// This is created before the frame is shown, so an answer that comes at once can already
		// exit it.
		secondaryLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		Runnable show = () -> {
			MainWindow mainWindow = MainWindow.getInstance();
			if (mainWindow.getContentPane() instanceof JDesktopPane) {
				// Taken before this frame is added, so it is the frame the user was working in.
				previouslySelectedFrame = ((JDesktopPane) mainWindow.getContentPane()).getSelectedFrame();
			}
			mainWindow.addNewInternalFrame(this, true);
		};
		try {
			// On the event thread the frame is added directly. invokeAndWait cannot be called from
			// that thread.
			if (EventQueue.isDispatchThread()) {
				show.run();
			} else {
				SwingUtilities.invokeAndWait(show);
			}
		} catch (Exception ex) {
			// When showing fails the caller is not held, and carryOn stays false.
			logger.error("Modal window could not be shown :: " + ex);
			return;
		}
		// This is skipped when the answer has already come, so the caller is not held for an exit
		// that already happened.
		if (!answered) {
			// Swing events keep being dispatched here until answer() calls exit.
			secondaryLoop.enter();
		}
	}

	/**
	 * Stores the answer, closes the window and releases the waiting caller; runs on the Swing
	 * event thread.
	 */
	private void answer(boolean carryOn) {
		// Only the first answer counts. A second click changes nothing.
		if (answered) {
			return;
		}
		this.carryOn = carryOn;
		answered = true;
		setClosed(true);
		// The frame that was active before gets its focus back, so actions go on with it.
		if (previouslySelectedFrame != null && !previouslySelectedFrame.isClosed()) {
			try {
				// A vetoed selection is ignored, and the answer stands anyway.
				previouslySelectedFrame.setSelected(true);
			} catch (PropertyVetoException ex) {
			}
		}
		if (secondaryLoop != null) {
			secondaryLoop.exit();
		}
	}

	private String getPreferenceKey() {
		// One key per window id, so id 3 gives "ModalWindow3". False under that key means the
		// window is not shown.
		return "ModalWindow" + modalWindow.getId();
	}

	/**
	 * Answer of the user.
	 * 
	 * @return true if the user confirmed the operation
	 */
	public boolean isCarryOn() {
		// False for a window that was cancelled, not defined, failed to show, or is still open
		// without waiting. True when confirmed or skipped by preference.
		return carryOn;
	}
}
