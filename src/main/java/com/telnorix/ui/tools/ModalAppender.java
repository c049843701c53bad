package com.telnorix.ui.tools;

import com.telnorix.services.ModalWindow;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.internalframes.ModalWindowIF;

import java.awt.Dialog;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * 
 * Custom log4j appender that shows logging messages in a modal Swing window
 * 
 *
 */
public class ModalAppender extends AppenderSkeleton {

	/**
	 * Shows the LoggingEvent in a modal window
	 * 
	 * @param event The loggingEvent to be shown in the modal window
	 */
	@Override
	protected void append(LoggingEvent event) {
		// Every Throwable is swallowed, so a failure while building the window never reaches the
		// code that logged.
		try {
			// Extract the logging information
			Level level = event.getLevel();
			String highlightedText = event.getLoggerName();
			// A null message throws here, and the catch below drops the event without showing it.
			String normalText = event.getMessage().toString();

			StringBuilder detailsText = new StringBuilder();
			detailsText
			.append("Class: ")
			.append(highlightedText)
			.append("\n");
			detailsText
			.append("Message: ")
			.append(normalText)
			.append("\n");
			detailsText
			.append("Thread: ")
			.append(event.getThreadName())
			.append("\n\n");

			// Fill the stack trace
			ThrowableInformation thi = event.getThrowableInformation();
			if (thi != null) {
				Throwable th = thi.getThrowable();
				if (th != null) {
					// Only the frames of the top throwable are listed, not its causes. An unknown
					// file name is printed as "null".
					StackTraceElement[] ste = th.getStackTrace();
					if (ste != null) {
						for (int i = 0; i < ste.length; i++) {
							StackTraceElement s = ste[i];
							detailsText.append("File: ")
							.append(s.getFileName())
							.append(" Line number: ")
							.append(s.getLineNumber())
							.append(" Method: ")
							.append(s.getMethodName())
							.append("\n");
						}
					}
				}
			}

			// Build the Log window
			ModalWindow.ModalType modalType = ModalWindow.ModalType.ERROR;
			// Depending on the Log level use a different modal type
			if (level.equals(Level.DEBUG) || level.equals(Level.INFO)) {
				// DEBUG and INFO map to INFO. FATAL and any other level keep the ERROR default.
				modalType = ModalWindow.ModalType.INFO;
			} else if (level.equals(Level.WARN)) {
				modalType = ModalWindow.ModalType.WARNING;
			} else if (level.equals(Level.ERROR)) {
				modalType = ModalWindow.ModalType.ERROR;
			}
			// The logger name becomes the highlighted text and the message the normal text.
			ModalWindow modalWindow = new ModalWindow(100, modalType, highlightedText,
					normalText, detailsText.toString());
			MainWindow.getInstance().addNewInternalFrame(
					new ModalWindowIF(modalWindow, Dialog.ModalityType.APPLICATION_MODAL));
		} catch (Throwable t) {
		}

	}

	@Override
	public void close() {
		// Nothing to do
	}

	@Override
	public boolean requiresLayout() {
		// The message is read directly from the event, so no layout is needed and any configured
		// layout is ignored.
		return false;
	}

}
