package com.telnorix.ui;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.utils.ColorConversion;
import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.DeleteFilterUC;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.manager.commands.SaveImageUC;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.plugin.common.LayeredInternalFrame;
import com.telnorix.services.AppConfig;
import com.telnorix.services.FileFormatProvider;
import com.telnorix.services.FilterGroup;
import com.telnorix.services.FiltersProvider;
import com.telnorix.services.RuntimeStatistics;
import com.telnorix.services.data.DataProvider;
import com.telnorix.ui.bars.MenuBar;
import com.telnorix.ui.bars.toolbar.ToolBar;
import com.telnorix.ui.components.fx.WFileChooserDecorator;
import com.telnorix.ui.components.utils.EdgeComponentUtils;
import com.telnorix.ui.controls.FxControlBarFrame;
import com.telnorix.ui.internalframes.ApplyCommandsIF;
import com.telnorix.ui.internalframes.CombineImagesIF;
import com.telnorix.ui.internalframes.DataViewerIF;
import com.telnorix.ui.internalframes.HistogramIF;
import com.telnorix.ui.internalframes.ModalWindowIF;
import com.telnorix.ui.internalframes.SettingsIF;
import com.telnorix.ui.internalframes.StartupPageIF;
import com.telnorix.ui.internalframes.WFxInternalFrame;
import com.telnorix.ui.internalframes.WInternalFrame;
import com.telnorix.ui.tools.DesktopImagePane;
import com.telnorix.ui.tools.TransferHandler;
import com.telnorix.ui.tools.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.apache.log4j.Logger;

/**
 * <p>
 * MainWindow class is JFrame class which contains menubar, toolbar and control
 * desktop. Main functionalities of program are manipulated in this class. It
 * also works as a mediator. It operates on one instance.
 * 
 */
public class MainWindow extends JFrame 
		implements ActionListener, InternalFrameListener {
	private static Logger logger = Logger.getLogger(MainWindow.class);
	
	/** JDesktop Pane that contains internal frames. */
	private JDesktopPane desktop;
	/** Drag and drop handler.*/ 
	private TransferHandler handler = new TransferHandler();
	/** File Chooser.*/
	private WFileChooserDecorator fileChooser = new WFileChooserDecorator();
	
	/** Currently active frame.*/
	private static InternalFrame activeFrame = null;
	/** Space between opening windows. */
	private static final int NEWFRAMESHIFT = 25;
	/** Position of the last placed frame. */
	private static final Point lastKnownFrameCorner = new Point(NEWFRAMESHIFT, NEWFRAMESHIFT);
	/** Counter of number of image frames opened. */
	private static int numberOfOpenedImageFrames = 0;

	/** 
	 * Holder of the singleton instance. 
	 */
	private static class SingletonHolder {
		public static final MainWindow SINGLETONINSTANCE = new MainWindow();
	}

	/** 
	 * MainWindow is Singleton.
	 * 
	 * @return instance
	 */
	public static MainWindow getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}

	/**
	 * Constructor.
	 * 
	 */
	private MainWindow() {
		super("Walrus Vision Toolbox 1.6");
	}

	/**
	 * Creates and initializes GUI components.
	 */
	public void init() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle maxWindowBounds = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		this.setBounds(maxWindowBounds);
		this.setPreferredSize(new Dimension(maxWindowBounds.width,
				maxWindowBounds.height));
		// Maximizes the window on top of whatever other window state it already has.
		this.setExtendedState(this.getExtendedState() | Frame.MAXIMIZED_BOTH);

		desktop = new DesktopImagePane();
		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		desktop.setDoubleBuffered(true);
		// The desktop ignores repaints triggered by the OS and repaints only through Swing.
		desktop.setIgnoreRepaint(true);
		desktop.setBackground(new Color(60, 60, 60));
		this.setContentPane(desktop);

		desktop.setTransferHandler(handler);
		this.setJMenuBar(MenuBar.getInstance().getMenuBar());
		// Passing null refreshes the open-recent list without adding an entry.
		AppConfig.getInstance().updateOpenRecentList(null);

		ToolBar toolBar = ToolBar.getInstance();
		toolBar.setWidth(screenSize.width);
		toolBar.init();
		desktop.add(toolBar, BorderLayout.NORTH);
		// The frame is packed after the toolbar is added, so its size accounts for the toolbar.
		this.pack();

		desktop.add(new FxControlBarFrame());
				
			List<Image> icons = new ArrayList<Image>();
			icons.add(Utils.loadImageAsResource("icons/walrus16x16.png"));
			icons.add(Utils.loadImageAsResource("icons/walrus24x24.png"));
			icons.add(Utils.loadImageAsResource("icons/walrus32x32.png"));
			icons.add(Utils.loadImageAsResource("icons/walrus64x64.png"));
			this.setIconImages(icons);			

		// Add StartupPageIF as the first component.
		this.addNewInternalFrame(new StartupPageIF(), true);
	}

	/**
	 * Add new internal frame to desktopPane and sorts active indexing on top.
	 * 
	 * @param frame
	 *            desired internal frame.
	 * @param centered
	 *            if true, the component is centered on screen
	 */
	public void addNewInternalFrame(JInternalFrame frame, boolean centered) {
		desktop.add(frame);
		if (centered) {
			// Shifted left to leave room for the control bar.
			frame.setLocation(
					(this.getWidth() - 370) / 2
							- frame.getWidth() / 2, this.getHeight() / 2
							- frame.getHeight() / 2);
		} else {
			// Shift new internalFrame down and right to prevent overlaping.
			lastKnownFrameCorner.translate(NEWFRAMESHIFT, NEWFRAMESHIFT);
			// When the frame would reach past the desktop's right or bottom edge, the cascade
			// restarts at the top-left.
			if (lastKnownFrameCorner.x + frame.getWidth() > desktop.getWidth()
					|| lastKnownFrameCorner.y + frame.getHeight() > desktop.getHeight()) {
				lastKnownFrameCorner.setLocation(NEWFRAMESHIFT, NEWFRAMESHIFT);
			}
			frame.setLocation(lastKnownFrameCorner);
		}
		
		if (frame instanceof WFxInternalFrame) {
			// Wait in the background until the FX content is loaded, then show the frame.
			SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>(){
				@Override
				protected Boolean doInBackground() throws Exception {
					// Waits on a background thread until the FX thread has run the loading the
					// frame queued when it was built, so the frame is never shown empty; a frame
					// whose loading failed is not shown.
					CountDownLatch loadRun = new CountDownLatch(1);
					Platform.runLater(loadRun::countDown);
					loadRun.await();
					return ((WFxInternalFrame)frame).isFxLoaded();
				}

				@Override
				protected void done() {
					try {
						if (get()) {
							// The listener is added only once the content is ready, so activation
							// events never arrive for a half-built frame; shown on the Swing thread.
							frame.addInternalFrameListener(MainWindow.getInstance());
							frame.setVisible(true);
							frame.setSelected(true);
						}
					} catch (Exception e) {
						logger.error(e);
					}
				}
			};
			
			worker.execute();
		} else {
			try {
				// Only WInternalFrame instances report to this window, so activation, closing and
				// counting apply to them alone.
				if (frame instanceof WInternalFrame) {
					frame.addInternalFrameListener(MainWindow.getInstance());
				}
				frame.setVisible(true);
				frame.setSelected(true);
			} catch (PropertyVetoException e) {
			}
		}
	}

	/**
	 * Add new internal frame to desktopPane and sorts active indexing on top.
	 * 
	 * @param frame
	 *            desired internal frame.
	 */
	public void addNewInternalFrame(JInternalFrame frame) {
		addNewInternalFrame(frame, false);
	}

	/**
	 * Opens an instance of ModalWindowIF instance. This windows disables user
	 * interaction with the application.
	 * 
	 * @param frameId
	 *            ID of desired internal frame.
	 * @return Boolean answer to whether to carry on the operation.
	 * @see ModalWindowIF
	 */
	public static boolean addModalWindow(int frameId) {
		ModalWindowIF frame = new ModalWindowIF(frameId);
		return frame.isCarryOn();
	}

	/**
	 * Shows the GUI.
	 */
	public void showGUI() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent winEvt) {
				applicationExit();
			}
		});
		pack();
		setVisible(true);
	}

	/**
	 * Tiles opened image internal frames.
	 */
	public void tileOpenedWindows() {
		// Row count grows by one for every ten opened image frames, starting at two; with 7 frames
		// that gives 2 rows and 7/2+1 = 4 images per row, so the grid always has room for every
		// frame.
		int numOfRows = (numberOfOpenedImageFrames / 10) + 2;
		int imagePerRow = (numberOfOpenedImageFrames / numOfRows) + 1;

		// Width left of the control bar is split evenly across one row; the extra 45 pixels keep
		// tiles clear of the bar's edge.
		int tileWidth = (this.getWidth() - UIController.CONTROLBAR_MINWIDTH - 45)
				/ imagePerRow;
		// Height minus the toolbar strip and bottom margin is split evenly across the rows.
		int tileHeight = (this.getHeight() - ToolBar.TOOLBAR_HEIGHT - 65) / numOfRows;
		int componentsAddedToRow = 0;
		int x = 5;
		// Tiling starts below the toolbar, which occupies the top of the desktop.
		int y = 45;

		Component[] components = desktop.getComponents();
		for (Component component : components) {
			// Only image frames are tiled; the toolbar, control bar and tool frames keep their
			// places.
			if (component instanceof ImageInternalFrame) {
				component.setLocation(x, y);
				component.setSize(new Dimension(tileWidth, tileHeight));
				componentsAddedToRow++;
				// After a row fills up, the cursor returns to the left margin and moves one tile
				// height down.
				if (componentsAddedToRow >= imagePerRow) {
					y += tileHeight;
					x = 5;
					componentsAddedToRow = 0;
				} else {
					x += tileWidth;
				}

			}
		}
	}
	
	/**
	 * Opens an image, applies all filters and saves the output to directory.
	 */
	private void filterShowcase() {
		// Both dialogs are shown before either result is checked, so the user is asked for a
		// directory even if the open dialog was cancelled.
		File selectedFile = fileChooser.showOpenDialog();
		File saveDirectory = fileChooser.showChooseDirectoryDialog();

		if (selectedFile != null && saveDirectory != null) {
			NewImageUC uc = new NewImageUC(selectedFile);
			if (uc.getIif() == null) // no frame when the file could not be opened
				return;
			OperationManager.getInstance().executeCommand(uc.getIif(), uc);

			List<FilterGroup> groups = FiltersProvider.getInstance()
					.getFilterGroups();
			
			Iterator<FilterGroup> groupIterator = groups.iterator();
			while (groupIterator.hasNext()) {
				FilterGroup selectedGroup = groupIterator.next();

				List<Filter> filters = selectedGroup.getFilters();

				Iterator<Filter> iterator = filters.iterator();
				while (iterator.hasNext()) {
					// A copy, as a palette drag adds, so no op state carries over to the next run.
					Filter filter = iterator.next().copy();

					// Each filter group gets its own subdirectory, named after the group with
					// whitespace removed.
					new File(saveDirectory.getAbsolutePath() + "/" + selectedGroup.getName().replaceAll("\\s+", "")).mkdir();
					// Each filter is added, applied, saved and then deleted, so every output image
					// shows exactly one filter on the original.
					OperationManager.getInstance().addFilter(uc.getIif(),
							filter);
					
					
					OperationManager.getInstance().filter(uc.getIif(), 0, false, true);
					
					// The output file name is built from the filter label with whitespace removed,
					// with a fixed prefix and a .jpg extension.
					File save = new File(saveDirectory.getAbsolutePath() + "/" + selectedGroup.getName().replaceAll("\\s+", "") + "/walrusvisiontoolbox_filter_"	+ filter.getLabel().replaceAll("\\s+", "") + ".jpg");				
					SaveImageUC suc = new SaveImageUC((LayeredInternalFrame) OperationManager.getInstance().getActiveFrame(),
							save);
					OperationManager.getInstance().executeCommand(
							OperationManager.getInstance()
									.getActiveFrame(), suc);
					// Removing the filter again restores the unfiltered image before the next
					// filter is applied.
					OperationManager.getInstance().executeCommand(uc.getIif(),
							new DeleteFilterUC(uc.getIif(), filter));

				}
			}
		}
	}

	/**
	 * Application exit.
	 */
	private void applicationExit() {
		// Statistics are written out before exit, because System.exit stops everything that comes
		// after it.
		RuntimeStatistics.getInstance().updatePreference();		
		System.exit(0);
	}

	/**
	 * Action performed.
	 * 
	 * @param ae action event
	 */
	public void actionPerformed(ActionEvent ae) {
		switch (ae.getActionCommand()) {
		case "quit":
			applicationExit();
			break;
		case "settings":
			addNewInternalFrame(new SettingsIF());
			break;
		case "undo":
			OperationManager.getInstance().undo(activeFrame);
			break;
		case "redo":
			OperationManager.getInstance().redo(activeFrame);
			break;

		case "image_open":
			openImage();
			break;
		case "image_close":
			closeImage();
			break;
		case "image_closeall":
			closeAllImages();
			break;
		case "image_save":
			saveActiveFrame();
			break;
		case "image_saveas":
			saveAsActiveFrame();
			break;
		case "image_merge":
			OperationManager.getInstance().mergeActiveFrame();
			break;
		case "image_duplicate":
			// Duplication applies only to image frames; for any other active frame the command
			// does nothing.
			if (activeFrame instanceof ImageFrame) {
				String frameTitle = "Duplicate " + ((ImageFrame) activeFrame).getFrameName();

				NewImageUC uc = new NewImageUC(OperationManager.getInstance()
						.getActiveFrameLastImage(), frameTitle);
				OperationManager.getInstance().executeCommand(uc.getIif(), uc);
			}
			break;
		case "graphs_histogram":
			addNewInternalFrame(new HistogramIF());
			break;
		case "tools_combine":
			addNewInternalFrame(new CombineImagesIF());
			break;
		case "apply_commands":
			addNewInternalFrame(new ApplyCommandsIF());
			break;
		case "paste_clipboard_image":
			try {
				// Clipboard content that is not an image, or cannot be read, ends up in the catch
				// block and is only logged.
				NewImageUC uc = new NewImageUC((BufferedImage) Toolkit
						.getDefaultToolkit().getSystemClipboard()
						.getData(DataFlavor.imageFlavor));
				OperationManager.getInstance().executeCommand(uc.getIif(), uc);
			} catch (Exception ex) {
				logger.error(ex.getMessage());
			}
			break;
		case "startpage":
			this.addNewInternalFrame(new StartupPageIF(), true);
			break;
		case "data_viewer":
			// Only one data viewer is allowed at a time.
			if (!DataProvider.getInstance().isDataViewerOpened()) {
				this.addNewInternalFrame(new DataViewerIF());
			}
			break;
		case "feature_mergecollinear":
			EdgeComponentUtils.mergeCollinearEdges(OperationManager.getInstance()
					.getSelectedFeatures());
			break;
		case "feature_connect":
			EdgeComponentUtils.connectEdges(OperationManager.getInstance()
					.getSelectedFeatures());
			break;
		case "feature_fitcircle":
			EdgeComponentUtils.fitCircleToEdges(OperationManager.getInstance()
					.getSelectedFeatures());
			break;
		case "feature_fitline":
			EdgeComponentUtils.fitLineToEdges(OperationManager.getInstance()
					.getSelectedFeatures());
			break;
		case "window_tile":
			tileOpenedWindows();
			break;
		case "filters_configure":
			break;
		case "filter_import":
			FiltersProvider.getInstance().importFilter();
			break;
		case "filterset_import":
			FiltersProvider.getInstance().importFilterSet();
			break;
		case "graphs_gamut":
			ColorConversion.showGamut();
			break;
		case "filter_showcase":
			filterShowcase();
			break;
		}
	}

	/**
	 * Refresh supported formats.
	 */
	public void refreshFileFormatAvailable() {
		this.fileChooser.updateSupportedFormats();
	}

	/**
	 * Prompts dialog window to open image and then executes it through OperationManager.
	 */
	protected void openImage() {
		File selectedFile;
		selectedFile = fileChooser.showOpenDialog();
		if (selectedFile != null) {
			NewImageUC uc = new NewImageUC(selectedFile);
			if (uc.getIif() != null) // no frame when the file could not be opened
				OperationManager.getInstance().executeCommand(uc.getIif(), uc);
		}
	}

	/**
	 * Closes the current active image internal frame.
	 */
	public void closeImage() {
		if (activeFrame != null) {
			// The close goes ahead only if the user confirms in the modal window.
			if (addModalWindow(1)) {
				closeConfirmedFrame(activeFrame);
			}
		}
	}

	/**
	 * Closes a frame whose closing the user confirmed. An image frame is disposed directly,
	 * because setClosed fires the closing event, whose handler would ask again.
	 */
	private void closeConfirmedFrame(InternalFrame frame) {
		if (frame instanceof ImageInternalFrame) {
			((ImageInternalFrame) frame).frameClosing();
			((ImageInternalFrame) frame).dispose();
		} else {
			frame.setClosed(true);
		}
	}

	public void closeAllImages() {
		Component[] components = desktop.getComponents();
		if (components.length > 0) {
			// One confirmation covers every image frame; frames of other kinds stay open.
			if (addModalWindow(1)) {
				for (int i = 0; i < components.length; i++) {
					if (components[i] instanceof ImageInternalFrame) {
						closeConfirmedFrame((ImageInternalFrame) components[i]);
					}
				}
			}
		}
	}

	public void saveActiveFrame() {
		NewImageUC newImageUC = null;
		if (activeFrame instanceof ImageInternalFrame) {
			newImageUC = OperationManager.getInstance().getNewImageCommand(
					(ImageInternalFrame) activeFrame);
		}

		// A frame that has no originating file falls back to the save-as dialog.
		if (newImageUC != null && newImageUC.getPath() != null) {
			// The image is written back over the path it was originally loaded from.
			File selectedFile = new File(newImageUC.getPath().toUri());
			SaveImageUC uc = new SaveImageUC(
					(LayeredInternalFrame) OperationManager.getInstance()
							.getActiveFrame(), selectedFile);
			OperationManager.getInstance().executeCommand(
					OperationManager.getInstance()
							.getActiveFrame(), uc);
		} else {
			saveAsActiveFrame();
		}
	}

	public void saveAsActiveFrame() {
		NewImageUC newImageUC = null;
		if (activeFrame instanceof ImageInternalFrame) {
			newImageUC = OperationManager.getInstance().getNewImageCommand(
					(ImageInternalFrame) activeFrame);
		}

		File selectedFile = null;

		// The dialog is given the extension of the file the image was loaded from, when that path
		// is known.
		if (newImageUC != null && newImageUC.getPath() != null) {
			String extension = FileFormatProvider.getInstance()
					.getFileExtension(newImageUC.getPath().toString());
			selectedFile = fileChooser.showSaveDialog(extension);
		} else {
			selectedFile = fileChooser.showSaveDialog();
		}
		if (selectedFile != null) {
			SaveImageUC uc = new SaveImageUC(
					(LayeredInternalFrame) OperationManager.getInstance()
							.getActiveFrame(), selectedFile);
			OperationManager.getInstance().executeCommand(
					OperationManager.getInstance()
							.getActiveFrame(), uc);

		}

	}

	/**
	 * Internal Frame Opened.
	 * 
	 * @param e
	 *            internal frame event.
	 */
	public void internalFrameOpened(InternalFrameEvent e) {
		if (e.getInternalFrame() instanceof ImageInternalFrame) {
			numberOfOpenedImageFrames++;
		}
	}

	/**
	 * Internal Frame Closing.
	 * 
	 * @param e
	 *            internal frame event.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {
		logger.debug("Frame closing...");
		if (e.getInternalFrame() instanceof ImageInternalFrame) {
			logger.debug("Frame closing 2...");
			// Disposal happens only after confirmation; if the user declines, the frame remains
			// open.
			if (MainWindow.addModalWindow(1)) {
				logger.debug("Frame closing");
				ImageInternalFrame iif = (ImageInternalFrame) e
						.getInternalFrame();
				iif.frameClosing();
				iif.dispose();

			}
		}
	}

	/**
	 * Internal Frame Closed.
	 * 
	 * @param e
	 *            internal frame event.
	 */
	public void internalFrameClosed(InternalFrameEvent e) {
		if (e.getInternalFrame() instanceof InternalFrame) {
			OperationManager.getInstance().frameClosed(
					(InternalFrame) e.getInternalFrame());
		}

		logger.debug("Frame closed!");

		if (e.getInternalFrame() instanceof ImageInternalFrame) {
			// The count goes up when a frame opens and down when it closes, so it tracks the image
			// frames currently open.
			numberOfOpenedImageFrames--;
		}
		// Once no image frames remain, the active frame is cleared, listeners are notified, and
		// the cascade position resets to the top-left.
		if (numberOfOpenedImageFrames == 0) {
			activeFrame = null;
			OperationManager.getInstance().fireNoImageFrameOpenedEvent();
			lastKnownFrameCorner.setLocation(NEWFRAMESHIFT, NEWFRAMESHIFT);
		}
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	/**
	 * Internal Frame Activated.
	 * 
	 * @param e
	 *            internal frame event.
	 */
	public void internalFrameActivated(InternalFrameEvent e) {
		if (e.getInternalFrame() instanceof InternalFrame) {
			// Every InternalFrame is told it is activated, but only ImageFrames become the active
			// frame the image commands act on, and are passed to OperationManager.
			((InternalFrame) e.getInternalFrame()).activated();
			if (e.getInternalFrame() instanceof ImageFrame) {
				activeFrame = (InternalFrame) e.getInternalFrame();
				OperationManager.getInstance().setActiveFrame(
						(ImageFrame) activeFrame);
			}
		}
	}

	/**
	 * Internal Frame Deactivated.
	 * 
	 * @param e
	 *            internal frame event.
	 */
	public void internalFrameDeactivated(InternalFrameEvent e) {
		if (e.getInternalFrame() instanceof InternalFrame) {
			((InternalFrame) e.getInternalFrame()).deActivated();
		}
	}

	/**
	 * Returns currently active frame.
	 * 
	 * @return active frame
	 */
	public static ImageInternalFrame getActiveFrame() {
		return (ImageInternalFrame) activeFrame;
	}

	/**
	 * Changes background color of the main window.
	 * 
	 * @param color desired color
	 */
	public void changeBgColor(Color color) {
		desktop.setBackground(color);
	}

	/**
	 * Returns size of the window content area.
	 * 
	 * @return content size
	 */
	public Dimension getContentSize() {
		return super.getContentPane().getSize();
	}

}
