/*
 * Keeps a panel in step with the active image frame. On change and modify events it waits until
 * the frame has no queued processing and then calls updateImage; when no image frame is open it
 * calls noImageOpened.
 */
package com.telnorix.ui.panels;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.events.ActiveFrameAdapter;
import com.telnorix.manager.events.ActiveFrameChangeEvent;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.ui.ImageInternalFrame;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.scene.Parent;

public abstract class FrameDependentFxPanel extends Parent {

	protected abstract void updateImage(ImageFrame imageFrame);
	
	protected abstract void noImageOpened();
	
	public FrameDependentFxPanel() {

		OperationManager.getInstance().addActiveFrameChangeListener(new ActiveFrameAdapter() {

			@Override
			public void activeFrameChanged(ActiveFrameChangeEvent e) {
				waitForAllFilterProcessToFinish((ImageFrame) e.getSource());
			}

			@Override
			public void activeFrameModified(ActiveFrameChangeEvent e) {
				waitForAllFilterProcessToFinish((ImageFrame) e.getSource());
			}

			@Override
			public void noImageFrameOpened() {
				noImageOpened();
			}
		});
	}

	/**
	 * Polls an ImageInternalFrame every 100 ms, starting at once, on a new single-thread scheduler
	 * that stops when the frame closes or its process queue reaches 0, so updateImage runs on that
	 * scheduler's thread. Each event gets its own scheduler, and other frame types update at once
	 * on the calling thread.
	 */
	private void waitForAllFilterProcessToFinish(final ImageFrame imageFrame) {
		if (imageFrame instanceof ImageInternalFrame) {
			final ImageInternalFrame iif = (ImageInternalFrame) imageFrame;
			final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
			service.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					if (iif == null || iif.isClosed()) {
						service.shutdown();
						return;
					}
					if (iif.getProcessQueue().get() == 0) {
						updateImage(imageFrame);
						service.shutdown();
					}
				}
			}, 0L, 100L, TimeUnit.MILLISECONDS);
		} else {
			updateImage(imageFrame);
		}
	}

}
