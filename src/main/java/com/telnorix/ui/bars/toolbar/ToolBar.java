/*
 * Builds the application's top tool strip: a Swing toolbar that holds a single JavaFX panel, with
 * the tool buttons arranged in a horizontal box inside it. The one instance comes from
 * getInstance; setWidth must be called before init, because init reads the width once. init sizes
 * the Swing side at once, then queues the button and scene construction on the FX thread. Toggle
 * buttons share the toggle group from ToolsProvider and report the selected tool back to it. A
 * change to the "Style" preference re-applies the current stylesheet to every child and to the
 * scene.
 */
package com.telnorix.ui.bars.toolbar;

import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.common.ZoomEnabledImageFrame;
import com.telnorix.plugin.tool.ToolBarButton;
import com.telnorix.plugin.tool.ToolBarToggleButton;
import com.telnorix.services.AppConfig;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.bars.toolbar.buttons.EdgeFollowToggleButton;
import com.telnorix.ui.bars.toolbar.buttons.FloodFillToggleButton;
import com.telnorix.ui.bars.toolbar.buttons.ResizeButton;
import com.telnorix.ui.bars.toolbar.buttons.RotateButton;

import java.awt.Color;
import java.awt.Dimension;
import java.io.InputStream;
import java.util.Iterator;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import javax.swing.JToolBar;

import org.apache.log4j.Logger;

public class ToolBar extends JToolBar implements PreferenceChangeListener {

	private Logger logger = Logger.getLogger(getClass());
	private JFXPanel fxPanel;

	/**
	 * The holder class is initialised by the JVM on the first call only, so the toolbar is created
	 * lazily and exactly once.
	 */
	public static ToolBar getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}

	private ToolBar() {
	}

	/**
	 * Stays 0 until setWidth is called; init copies it into the preferred sizes, so calling
	 * setWidth later does not resize anything.
	 */
	private int width;

	private Scene scene;

	private HBox hBox = new HBox();

	/**
	 * The same height is used for the JFXPanel, the HBox and the Swing toolbar, so the three stay
	 * aligned.
	 */
	public static final int TOOLBAR_HEIGHT = 40;

	private EventHandler<ActionEvent> setSelectedToggleEventHandler;

	public void init() {
		logger.debug("Innit Toolbar");
		// Constructing a JFXPanel starts the JavaFX runtime, which Platform.runLater below depends
		// on.
		fxPanel = new JFXPanel();
		fxPanel.setPreferredSize(new Dimension(width, TOOLBAR_HEIGHT));
		fxPanel.setBackground(new Color(34, 34, 34));
		hBox.setPrefSize(width, TOOLBAR_HEIGHT);
		hBox.getStyleClass().add("defaultPanel");
		hBox.setSpacing(3);
		hBox.setAlignment(Pos.CENTER_LEFT);
		this.setSize(new Dimension(width, TOOLBAR_HEIGHT));
		this.setBackground(new Color(34, 34, 34));
		this.add(fxPanel);
		this.setVisible(true);
		// Registered before the scene exists; preferenceChange queues its work on the FX thread
		// behind the runnable below, so it finds the scene built.
		AppConfig.getInstance().getPreferences().addPreferenceChangeListener(this);

		Platform.runLater(() -> {
			// Each add uses the current index and then increments it. After the eight plain
			// toggles the index is 8, so flood fill goes in at 8 and its context box at 9. The
			// built-in buttons stay first even if addTool appended nodes before this runnable ran.
			int position = 0;
			addToggleButton("MEASURE_INTENSITY", getClass().getResourceAsStream("/com/telnorix/resources/icons/intensity.png"), position++);
			addToggleButton("MEASURE_DISTANCE", getClass().getResourceAsStream("/com/telnorix/resources/icons/distance.png"), position++);
			addToggleButton("MEASURE_ANGLE", getClass().getResourceAsStream("/com/telnorix/resources/icons/angle.png"), position++);
			addToggleButton("MEASURE_RADIUS", getClass().getResourceAsStream("/com/telnorix/resources/icons/circle.png"), position++);
			addToggleButton("MEASURE_ARC", getClass().getResourceAsStream("/com/telnorix/resources/icons/arc.png"), position++);
			addToggleButton("MEASURE_SCALE", getClass().getResourceAsStream("/com/telnorix/resources/icons/scale.png"), position++);
			addToggleButton("SELECT_RECTANGULAR", getClass().getResourceAsStream("/com/telnorix/resources/icons/select_rectangle.png"), position++);
			addToggleButton("SELECT_CIRCLE", getClass().getResourceAsStream("/com/telnorix/resources/icons/select_circle.png"), position++);
			// The composite buttons join the same toggle group as the plain toggles, so choosing
			// one deselects the rest. Each one also contributes a context box that sits directly
			// after it.
			FloodFillToggleButton floodFill = new FloodFillToggleButton("FLOOD_FILL", getClass().getResourceAsStream("/com/telnorix/resources/icons/floodfill.png"),
					getClass().getResourceAsStream("/com/telnorix/resources/icons/tool_contex_available.png"), ToolsProvider.getInstance().getToggleGroup());
			hBox.getChildren().add(position++, floodFill);
			hBox.getChildren().add(position++, floodFill.getContextBox());

			EdgeFollowToggleButton edgeFollow = new EdgeFollowToggleButton("EDGE_FOLLOW", getClass().getResourceAsStream("/com/telnorix/resources/icons/edgefollow.png"),
					getClass().getResourceAsStream("/com/telnorix/resources/icons/tool_contex_available.png"), ToolsProvider.getInstance().getToggleGroup());
			hBox.getChildren().add(position++, edgeFollow);
			hBox.getChildren().add(position++, edgeFollow.getContextBox());

			ResizeButton resize = new ResizeButton("RESIZE", getClass().getResourceAsStream("/com/telnorix/resources/icons/resize.png"),
					getClass().getResourceAsStream("/com/telnorix/resources/icons/tool_contex_available.png"), ToolsProvider.getInstance().getToggleGroup());
			hBox.getChildren().add(position++, resize);
			hBox.getChildren().add(position++, resize.getContextBox());

			RotateButton rotate = new RotateButton("ROTATE", getClass().getResourceAsStream("/com/telnorix/resources/icons/imagerotate.png"),
					getClass().getResourceAsStream("/com/telnorix/resources/icons/tool_contex_available.png"), ToolsProvider.getInstance().getToggleGroup());
			hBox.getChildren().add(position++, rotate);
			hBox.getChildren().add(position++, rotate.getContextBox());

			ToolBarButton tbZoomIn = new ToolBarButton("ZOOM_IN", getClass().getResourceAsStream("/com/telnorix/resources/icons/zoom_in.png"));
			// A click does nothing unless the active frame supports zoom; instanceof is also false
			// when there is no active frame.
			tbZoomIn.getButton().setOnAction(event -> {
				ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
				if ((activeFrame instanceof ZoomEnabledImageFrame)) {
					((ZoomEnabledImageFrame) activeFrame).increaseZoom();
				}
			});
			hBox.getChildren().add(position++, tbZoomIn);

			ToolBarButton tbZoomOut = new ToolBarButton("ZOOM_OUT", getClass().getResourceAsStream("/com/telnorix/resources/icons/zoom_out.png"));
			tbZoomOut.getButton().setOnAction(event -> {
				ImageFrame activeFrame = OperationManager.getInstance().getActiveFrame();
				if ((activeFrame instanceof ZoomEnabledImageFrame)) {
					((ZoomEnabledImageFrame) activeFrame).decreaseZoom();
				}
			});
			hBox.getChildren().add(position++, tbZoomOut);

			addToggleButton("ANNOTATION", getClass().getResourceAsStream("/com/telnorix/resources/icons/text.png"), position++);
			addToggleButton("GRID", getClass().getResourceAsStream("/com/telnorix/resources/icons/grid.png"), position++);

			// The scene is created only after every child has been added, with the same dark fill
			// as the Swing background.
			scene = new Scene(hBox, javafx.scene.paint.Color.rgb(34, 34, 34));
			scene.getStylesheets().add(AppConfig.getInstance().getStylePath());
			fxPanel.setScene(scene);

		});
		logger.debug("Innit Toolbar DONE");
	}


	/**
	 * The icon stream is handed to the button unchanged. position must be no greater than the
	 * current child count, or the insert throws.
	 */
	private void addToggleButton(final String id, final InputStream icon, final int position) {
		ToolBarToggleButton tb = new ToolBarToggleButton(id, icon, ToolsProvider.getInstance().getToggleGroup());
		tb.getToggleButton().setOnAction(event -> {
			// Clicking a selected button in a toggle group deselects it. That case sends the
			// literal string "null", not a null reference, as the tool id.
			if (tb.getToggleButton().isSelected()) {
				ToolsProvider.getInstance().setSelectedTool(((ToggleButton) event.getSource()).getId());
			} else {
				ToolsProvider.getInstance().setSelectedTool("null");
			}
		});
		hBox.getChildren().add(position, tb);
	}

	/**
	 * Only an AnchorPane is added; null or any other type is silently ignored. The pane's own
	 * stylesheets are replaced by the current style before it is appended at the end. Any
	 * exception is logged rather than thrown.
	 */
	public void addToolSet(final Object toolbar) {
		logger.debug("adding ToolSet");
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					if (toolbar != null) {
						if (toolbar instanceof AnchorPane) {
							AnchorPane page = (AnchorPane) toolbar;
							page.getStylesheets().clear();
							page.getStylesheets().add(AppConfig.getInstance().getStylePath());
							hBox.getChildren().add(page);
						}
					}
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		});
	}

	/**
	 * Unlike addToolSet, this adds the node on the calling thread. Once the scene is showing,
	 * callers must already be on the FX thread. A null tool fails at the log line.
	 */
	public void addTool(final Node tool) {
		logger.debug("adding tool :: " + tool.getClass().toString());
		hBox.getChildren().add(tool);
		logger.debug("Tool added succesfully");
	}

	/**
	 * Only affects sizes computed in a later call to init.
	 */
	public void setWidth(int width) {
		this.width = width;
	}


	@Override
	public void preferenceChange(PreferenceChangeEvent evt) {
		// Re-styles every child: the buttons and context boxes added in init are Parents. Runs on
		// the FX thread, queued behind the runnable of init that builds the scene.
		if (evt.getKey().equals("Style")) {
			Platform.runLater(() -> {
				ObservableList<Node> bars = hBox.getChildren();
				Iterator<Node> it = bars.iterator();
				while (it.hasNext()) {
					Parent ap = (Parent) it.next();
					ap.getStylesheets().clear();
					ap.getStylesheets().add(AppConfig.getInstance().getStylePath());
				}
				scene.getStylesheets().clear();
				scene.getStylesheets().add(AppConfig.getInstance().getStylePath());
			});
		}
	}

	/**
	 * Changes only the Swing backgrounds; the JavaFX scene keeps its fixed dark fill.
	 */
	public void changeBgColor(Color color) {
		fxPanel.setBackground(color);
		setBackground(color);
		repaint();
	}

	private static class SingletonHolder {
		public static final ToolBar SINGLETONINSTANCE = new ToolBar();
	}
}
