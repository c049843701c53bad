/*
 * Application entry point that sets the Swing look and feel, then shows a splash while creating
 * the singleton services in turn and starting JavaFX. It next loads the active plugins from the
 * configuration, builds and shows the main window, and loads filters. Last, it offers to add JARs
 * in the plugin folder that the configuration lacks. Each plugin JAR gets its own URLClassLoader;
 * its manifest's Plugin-Impl class is instantiated, and setupPluginService registers the instance
 * with every provider whose interface it implements. Errors at each stage are logged and startup
 * carries on.
 */
package com.telnorix.run;

import com.telnorix.plugin.FilterSetProvider;
import com.telnorix.plugin.MenuExtensionProvider;
import com.telnorix.plugin.Plugin;
import com.telnorix.plugin.ToolExtensionProvider;
import com.telnorix.plugin.WPlugin;
import com.telnorix.plugin.camera.CameraController;
import com.telnorix.plugin.fileformat.AbstractFileFormatFactory;
import com.telnorix.plugin.filter.FilterSet;
import com.telnorix.services.AppConfig;
import com.telnorix.services.CameraProvider;
import com.telnorix.services.FileFormatProvider;
import com.telnorix.services.FiltersProvider;
import com.telnorix.services.ModalWindowProvider;
import com.telnorix.services.RuntimeStatistics;
import com.telnorix.services.ToolsProvider;
import com.telnorix.ui.MainWindow;
import com.telnorix.ui.WSplash;
import com.telnorix.ui.bars.MenuBar;
import com.telnorix.ui.bars.toolbar.ToolBar;
import com.telnorix.ui.components.AbstractToolFactory;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Main {

	private static final Logger logger = Logger.getLogger(Main.class);

	public static void main(String[] args) {
		// Logging is configured first so every later logger call uses the classpath
		// log4j.properties.
		PropertyConfigurator.configure(Main.class.getResource("/log4j.properties"));
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JFrame.setDefaultLookAndFeelDecorated(true);
					try {
						// If this look and feel is not available, the exception is logged and the
						// default look and feel stays.
						UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
					} catch (Exception ex) {
						logger.error(ex);
					}
				}
			});
		} catch (InterruptedException | InvocationTargetException ex) {
			logger.error(ex);
		}
		WSplash.showSplash();
		WSplash.renderSplashFrame("config", 0);
		// The returned values are unused; each call creates the singleton here, between splash
		// updates.
		@SuppressWarnings("unused")
		AppConfig appConfig = AppConfig.getInstance();
		@SuppressWarnings("unused")
		RuntimeStatistics runtimeStatistics = RuntimeStatistics.getInstance();
		WSplash.renderSplashFrame("filters", 10);
		@SuppressWarnings("unused")
		FiltersProvider filtersProvider = FiltersProvider.getInstance();
		WSplash.renderSplashFrame("file format support", 20);
		@SuppressWarnings("unused")
		FileFormatProvider fileFormatProvider = FileFormatProvider.getInstance();
		WSplash.renderSplashFrame("tool components", 30);
		@SuppressWarnings("unused")
		ToolsProvider toolsProvider = ToolsProvider.getInstance();
		WSplash.renderSplashFrame("local", 30);
		@SuppressWarnings("unused")
		ModalWindowProvider modalWindowProvider = ModalWindowProvider.getInstance();
		// JavaFX must be running before plugins load, because setupPluginService queues tool bar
		// nodes with Platform.runLater.
		initJavaFxToolkit();

		List<WPlugin> pluginList = AppConfig.getInstance().getPluginList();
		int numberOfPlugins = pluginList.size();
		logger.debug("Loading " + numberOfPlugins + " plugins...");
		int currentPlugin = 1;
		// Each plugin's share of the splash bar's 50 points: 4 plugins give 12; with no plugins
		// the division gives Infinity and the int cast Integer.MAX_VALUE, but the loop then never
		// runs.
		int percentIncrease = (int) (50d / numberOfPlugins);

		WSplash.renderSplashFrame("plugins", 40);
		Iterator<WPlugin> iterator = pluginList.iterator();
		while (iterator.hasNext()) {
			WSplash.renderSplashFrame("plugins " + currentPlugin++ + "/" + numberOfPlugins, 40 + percentIncrease);
			WPlugin plugin = iterator.next();
			// Plugins with no path or marked inactive are skipped but still counted in the splash
			// text.
			if(plugin.path != null && plugin.isActive()) {
				loadPlugin(plugin.path);
			}
		}
		WSplash.renderSplashFrame("user interface", 90);
		try {
			// The window is built and shown on the Swing event thread, and main waits for that
			// before hiding the splash.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					MainWindow.getInstance().init();
					MainWindow.getInstance().showGUI();
					MainWindow.getInstance().refreshFileFormatAvailable();
				}
			});
		} catch (InterruptedException | InvocationTargetException ex) {
			logger.error(ex);
		}
		WSplash.renderSplashFrame("done", 100);
		WSplash.hideSplash();
		FiltersProvider.getInstance().loadFilters();
		// Runs after the window exists, because it asks the user through
		// MainWindow.addModalWindow.
		checkForNewPlugins();
	}

//	Add plugin from JAR file
	public static void addPlugin(String pathToPlugin) {
		// A path already in the configured list (exact string match) is ignored. Otherwise the JAR
		// is loaded and recorded under its manifest name, and the entry is added to the
		// configuration even if loadPlugin only logged an error.
		try {
			logger.debug("Adding plugin :: " + pathToPlugin);
			List<WPlugin> pluginList = AppConfig.getInstance().getPluginList();
			Iterator<WPlugin> it = pluginList.iterator();
			while (it.hasNext()) {
				WPlugin wPlugin = it.next();
				if (wPlugin != null) {
					if (wPlugin.getPath().equals(pathToPlugin)) {
						logger.debug("This plugin already added :: " + pathToPlugin);
						return;
					}
				}
			}
			String pluginName = loadPlugin(pathToPlugin);
			WPlugin plugin = new WPlugin(pluginName, pathToPlugin);
			AppConfig.getInstance().addPlugin(plugin);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

//	Load plugin from JAR file
	private static String loadPlugin(String pathToPlugin) {
		// Stays null when the JAR cannot be opened or the manifest or its Plugin-Name is missing;
		// any exception is logged and the name read so far is returned.
		String pluginName = null;
		try {
			logger.debug("Loading Plugin :: " + pathToPlugin);
			File file = new File(pathToPlugin);
			JarFile jar = new JarFile(file);
			Manifest manifest = jar.getManifest();
			String classImplementingPlugin = null;
			if (manifest != null) {
				Attributes attributes = manifest.getMainAttributes();
				classImplementingPlugin = attributes.getValue("Plugin-Impl");
				logger.debug("Class Implementing Plugin :: " + classImplementingPlugin);
				pluginName = attributes.getValue("Plugin-Name");
			}
			URL url = file.toURI().toURL();
			// Parent is Main's loader, so plugin classes resolve the application's interfaces from
			// that same loader and the instanceof checks in setupPluginService match.
			ClassLoader classLoader = new URLClassLoader(new URL[]{url}, Main.class.getClassLoader());
			// A JAR with no Plugin-Impl is opened, but no class is instantiated.
			if (classImplementingPlugin != null) {
				Class klass = classLoader.loadClass(classImplementingPlugin);
				// newInstance needs a public no-argument constructor in the Plugin-Impl class.
				Object service = klass.newInstance();
				setupPluginService(service, classLoader);
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
		return pluginName;
	}

//	Setup service 
	private static void setupPluginService(Object service, final ClassLoader classLoader) {
		// The checks are separate ifs, so an object that implements several interfaces is
		// registered with each matching provider, in this order.
		try {
			// Filter classes and custom groups named by the plugin are looked up through its loader.
			FiltersProvider.getInstance().addClassLoader(classLoader);

			if (service instanceof Plugin) {
				Plugin plugin = (Plugin) service;
				// init is called before run.
				plugin.init();
				plugin.run();
			}
			if (service instanceof MenuExtensionProvider) {
				MenuBar.getInstance().extendMenuBar(((MenuExtensionProvider) service).getMenuSheet(), ((MenuExtensionProvider) service).getMenuActionListener());
			}
			if (service instanceof ToolExtensionProvider) {
				// A factory of another type throws ClassCastException, caught below, which skips
				// every registration after this point.
				ToolsProvider.getInstance().addFactory((AbstractToolFactory) ((ToolExtensionProvider) service).getToolFactory());
				logger.debug("Toolset factory added");
				// Nodes are fetched and added on the JavaFX thread after this method returns, so
				// errors there escape this method's catch.
				Platform.runLater(() -> {
					List<Node> listOfToolElements = ((ToolExtensionProvider) service).getToolElements();
					if (!listOfToolElements.isEmpty()) {
						Iterator<Node> it = listOfToolElements.iterator();
						while (it.hasNext()) {
							Node node = it.next();
							ToolBar.getInstance().addTool(node);
						}
					}
					logger.debug("Tool bar elements added");
				});
			}
			if (service instanceof AbstractFileFormatFactory) {
				logger.debug("FileFormat added");
				FileFormatProvider.getInstance().addFactory(((AbstractFileFormatFactory) service));
			}
			if (service instanceof CameraController) {
				logger.debug("Camera controller added");
				CameraProvider.getInstance().addCamera(((CameraController) service));
			}
			if (service instanceof FilterSetProvider || service instanceof FilterSet) {
				// The sheet takes the path of Filters > import filter set, which reads a file.
				File sheet = File.createTempFile("filterset", ".xml");
				// The temp file is deleted when the JVM exits, not after the import.
				sheet.deleteOnExit();
				// When the service is both types, the FilterSet sheet is used; try-with-resources
				// closes the stream once copied.
				try (InputStream in = service instanceof FilterSet ? ((FilterSet) service).getFilterSheet()
						: ((FilterSetProvider) service).getFilterSheet()) {
					Files.copy(in, sheet.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				FiltersProvider.getInstance().importFilterSet(sheet);
			}
		} catch (Exception ex) {
			// A failure part-way leaves the registrations made before it in place.
			logger.error("Error on service setup :: " + ex);
		}
	}

//	Check folder for new plugins
	private static void checkForNewPlugins() {
		// A JAR counts as new only if its path, built from the canonical working directory,
		// matches no configured plugin path exactly.
		try {
			String appPath = new File(".").getCanonicalPath();
			File appFolder = new File(appPath + File.separator + "plugin");
			if (appFolder.exists() && appFolder.isDirectory()) {
				List<WPlugin> pluginList = AppConfig.getInstance().getPluginList();
				Set<String> listOfNewPlugins = new HashSet<>();
				File[] listOfFiles = appFolder.listFiles();
				for (int i = 0; i < listOfFiles.length; i++) {
					File file = listOfFiles[i];
					if (file.isFile() && file.getName().endsWith(".jar")) {
						boolean addAsNewToLoadPlugin = true;
						Iterator<WPlugin> it = pluginList.iterator();
						while (it.hasNext()) {
							WPlugin wPlugin = it.next();
							if (wPlugin.path.equals(file.getPath())) {
								addAsNewToLoadPlugin = false;
								break;
							}
						}
						if (addAsNewToLoadPlugin) {
							listOfNewPlugins.add(file.getPath());
						}
					}
				}
				if (listOfNewPlugins.size() > 0) {
					MainWindow.getInstance();
					// addModalWindow(2) must return true for any new JAR to be added; each is then
					// loaded at once through addPlugin.
					if (MainWindow.addModalWindow(2)) {
						Iterator<String> it = listOfNewPlugins.iterator();
						while (it.hasNext()) {
							addPlugin(it.next());
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * Creating a JFXPanel starts the JavaFX runtime as a side effect; it is done on the Swing
	 * thread and the panel is discarded.
	 */
	private static void initJavaFxToolkit() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					@SuppressWarnings("unused")
					JFXPanel fxPanel = new JFXPanel();
				}
			});
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
