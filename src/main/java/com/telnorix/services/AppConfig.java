/*
 * Keeps application settings in the Java Preferences node for this package. On first start it
 * seeds that node from an XML file, taken from the working directory when present and otherwise
 * from the classpath. Serializable values are stored under keys as Java-serialized byte arrays
 * through putObject and getObject. The plugin list and the recent-files list use these as lazily
 * loaded, in-memory caches. updateOpenRecentList keeps the recent-files list most-recent-first,
 * stores it, and rebuilds the matching menu's items from it.
 */
package com.telnorix.services;

import com.telnorix.manager.OperationManager;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.plugin.WPlugin;
import com.telnorix.ui.bars.MenuBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class AppConfig {

    private Logger logger = Logger.getLogger(getClass());

    /**
     * User-level node named after this class's package; every key read or written here, including
     * the isFirstStartup flag, lives in it and persists across runs.
     */
    private final Preferences preferences = Preferences.userNodeForPackage(AppConfig.class);
    /**
     * Stays null until loadDefaultPreferences has chosen a source, and records that choice even if
     * the import that follows fails.
     */
    private ConfigFile configFileInUse = null;
    /**
     * Together with openRecentList, a lazily filled cache: null means not loaded yet, and the
     * getters replace a null with the stored list or an empty one.
     */
    private List<WPlugin> pluginList = null;
    private List<String> openRecentList = null;

    /**
     * The user path is a relative file resolved against the process working directory, while the
     * default path starts with a slash so getResourceAsStream resolves it from the classpath root.
     */
    public enum ConfigFile {
        DEFAULTCONFIGFILENAME("/defaultPreferences.xml"),
        USERCONFIGFILENAME("../config/configUser.xml");

        private final String path;

        private ConfigFile(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the single AppConfig,
     * only on the first getInstance call, and class initialisation runs that creation once even
     * across threads.
     */
    private static class SingletonHolder {

        public static final AppConfig SINGLETONINSTANCE = new AppConfig();
    }

    public static AppConfig getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    /**
     * AppConfig Constructor, loads the preferences from the config file on first startup
     */
    private AppConfig() {
        // The flag defaults to true when absent, so an empty store imports the defaults; it is set
        // to false only after a successful import, so a failed import is tried again on the next
        // start.
        if (preferences.getBoolean("isFirstStartup", true)) {
            loadDefaultPreferences();
        }
    }

    public void loadDefaultPreferences() {
        logger.debug("Loading preferences...");
        try {
            // Clear prefs from previous initialisations
            preferences.clear();
            // Check for user defined config file
            File configFile = new File(AppConfig.ConfigFile.USERCONFIGFILENAME.getPath());
            //chose the correct Input stream dependend on where the config is located.
            InputStream is;
            if (configFile.exists() && configFile.canRead()) {
                is = new FileInputStream(configFile);
                configFileInUse = AppConfig.ConfigFile.USERCONFIGFILENAME;
            } else {
                logger.debug("Loading default config...");
                is = this.getClass().getResourceAsStream(AppConfig.ConfigFile.DEFAULTCONFIGFILENAME.getPath());
                configFileInUse = AppConfig.ConfigFile.DEFAULTCONFIGFILENAME;
            }

            //load properties from Inputstream and load them into the registry.
            Preferences.importPreferences(is);
            is.close();
            // Written after the import because clear() above removed the flag; any exception while
            // opening or importing skips this line and leaves the flag unset.
            preferences.putBoolean("isFirstStartup", false);
        } catch (Exception e) {
            // Only a message is logged and nothing is rethrown, so the constructor and
            // clearPreferences carry on with whatever keys the store then holds.
            logger.error("Config could not be loaded.");
        }

    }

    private void loadPluginListFromPreferences() {
        try {
            Object pluginListObject = getObject("PluginList");

            if (pluginListObject != null && pluginListObject instanceof List) {
                pluginList = (List<WPlugin>) pluginListObject;
                logger.debug("Plugins available from preferences :: " + pluginList);
            }
        } catch (Exception ex) {
            logger.error("Error loading plugins from preferences: " + ex);
        }
    }

    private void loadOpenRecentListFromPreferences() {
        try {
            Object listObject = getObject("RecentOpenings");

            if (listObject != null && listObject instanceof List) {
                openRecentList = ((LinkedList<String>) listObject);
            }
        } catch (Exception ex) {
            logger.error("Error loading recent files from preferences: " + ex);
        }
    }

    /**
     * Adds to the cached field directly, so getPluginList must have run first to load or create
     * the list; the whole list is then reserialized, subject to putObject's size limit.
     */
    public void addPlugin(WPlugin plugin) {
        pluginList.add(plugin);
        try {
            putObject("PluginList", pluginList);
        } catch (IOException ex) {
            logger.error(ex);
        }
    }

    public void updatePlugins() {
        try {
            putObject("PluginList", pluginList);
        } catch (IOException ex) {
            logger.error(ex);
        }
    }

    /**
     * Serialization happens before the size check, so a value that cannot be serialized throws
     * IOException and nothing is stored.
     */
    public void putObject(String key, Object o) throws IOException {
        byte[] serializedObject = toByteArray(o);

        // putByteArray stores Base64 text capped at Preferences.MAX_VALUE_LENGTH, 8192 characters,
        // and Base64 spends four characters per three bytes, so 8192 × 3 / 4 = 6144 bytes is the
        // largest array that fits.
        int maxAllowedLength = 6144;
        int currentLength = serializedObject.length;
        logger.debug("Max Allowed Length :: " + maxAllowedLength);
        logger.debug("Current Length :: " + currentLength);

        // An oversized value is only logged: the key keeps its previous value and the caller gets
        // no exception, e.g. a 7000-byte list leaves the last stored list in place.
        if (currentLength > maxAllowedLength) {
            logger.error("Object bigger than max key value for preferences");
        } else {
            preferences.putByteArray(key, serializedObject);
        }
    }

    public Object getObject(String key) throws IOException, ClassNotFoundException {
        return toObject(preferences.getByteArray(key, null));
    }

    /**
     * The default is serialized on every call, even when the key exists, and a returned default is
     * a deserialized copy of it.
     */
    public Object getObject(String key, Object defaultValue) throws IOException, ClassNotFoundException {
        return toObject(preferences.getByteArray(key, toByteArray(defaultValue)));
    }

    /**
     * The object stream is closed before baos.toByteArray is read, so all of its buffered data is
     * in the array.
     */
    private byte[] toByteArray(Object o) throws IOException {
        try (
                ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                oos.writeObject(o);
                oos.flush();
            }
            byte[] b = baos.toByteArray();
            baos.flush();
            return b;
        }

    }

    private Object toObject(byte[] b) throws IOException, ClassNotFoundException {
        Object o = null;
        // Null or empty input returns null without building an ObjectInputStream, which would
        // throw on an empty array.
        if (b != null && b.length > 0) {
            logger.debug("Byte array length :: " + b.length);
            try (
                    ByteArrayInputStream bais = new ByteArrayInputStream(b)) {
                try (ObjectInputStream ois = new ObjectInputStream(bais)) {
                    o = ois.readObject();
                }
            }
        }
        return o;
    }

    private byte[][] breakIntoPieces(byte[] source) {
        int pieceLength = 6144;
        int arrayLength = source.length;

        int numPieces = (arrayLength + pieceLength - 1) / pieceLength;

        byte[][] pieces = new byte[numPieces][];
        for (int i = 0; i < numPieces; i++) {
            int startByte = i * pieceLength;
            int endByte = startByte + pieceLength;
            if (endByte > arrayLength) {
                endByte = arrayLength;
            }
            int length = endByte - startByte;

            pieces[i] = new byte[length];
            System.arraycopy(source, startByte, pieces[i], 0, length);
        }
        return pieces;
    }

    private byte[] combinePieces(byte[][] source) {
        int length = 0;
        for (int i = 0; i < source.length; i++) {
            length = length + source[i].length;
        }

        byte[] destination = new byte[length];
        int offset = 0;
        for (int i = 0; i < source.length; i++) {
            System.arraycopy(source[i], 0, destination, offset, source[i].length);
            offset = offset + source[i].length;
        }
        return destination;
    }

    /**
     * Gives the list of all plugins available in the preferences
     *
     * @return List of plugins
     */
    public List<WPlugin> getPluginList() {
        // If nothing usable is stored, an empty ArrayList is cached; later calls return that same
        // object, and changes to it reach storage only through addPlugin or updatePlugins.
        if (pluginList == null) {
            loadPluginListFromPreferences();

            if (pluginList == null) {
                pluginList = new ArrayList<>();
            }
        }
        return pluginList;
    }

    private List<String> getOpenRecentList() {
        if (openRecentList == null) {
            loadOpenRecentListFromPreferences();

            if (openRecentList == null) {
                openRecentList = new LinkedList<>();
            }
        }
        return openRecentList;
    }

    /**
     * Moves filePath to the front, dropping an earlier copy, and keeps at most five entries:
     * [a,b,c,d,e] plus c gives [c,a,b,d,e], plus f gives [f,a,b,c,d,e] trimmed to [f,a,b,c,d]. A
     * null path leaves the list alone but still rebuilds the menu.
     */
    public void updateOpenRecentList(String filePath) {
        if (filePath != null) {
            // make sure the list is loaded before it is modified
            getOpenRecentList();
            if (!openRecentList.contains(filePath)) {
                openRecentList.add(0, filePath);
            } else {
                openRecentList.remove(filePath);
                openRecentList.add(0, filePath);
            }

            if (openRecentList.size() > 5) {
                // Clearing the subList view removes every entry past index 4 from the backing list
                // in one step.
                openRecentList.subList(5, openRecentList.size()).clear();
            }

            try {
                putObject("RecentOpenings", openRecentList);
            } catch (IOException ex) {
                logger.error(ex);
            }
        }

        // The menu is looked up by its label on each call; when the lookup gives null, the list is
        // still stored but no items are built.
        JMenu openrecentMenu = MenuBar.getInstance().menuAlreadyAdded("Open recent");

        if (openrecentMenu != null) {
            openrecentMenu.removeAll();

            Iterator<String> it = getOpenRecentList().iterator();
            while (it.hasNext()) {
                String recentFilePath = it.next();
                JMenuItem item = new JMenuItem(recentFilePath);
                // The path travels as the action command, so the listener reads which entry was
                // chosen from the event.
                item.setActionCommand(recentFilePath);

                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String path = e.getActionCommand();
                        NewImageUC uc = new NewImageUC(new File(path));
                        if (uc.getIif() != null) // no frame when the file could not be opened
                            OperationManager.getInstance().executeCommand(uc.getIif(), uc);
                    }
                });

                openrecentMenu.add(item);
            }
        }
    }

    /**
     * Null when no import has run in this process, as on starts after the first.
     */
    public ConfigFile getConfigFileInUse() {
        return configFileInUse;
    }

    public final Preferences getPreferences() {
        return this.preferences;
    }

    /**
     * Statistics are cleared first; loadDefaultPreferences then wipes every key in the node and
     * imports the defaults again.
     */
    public void clearPreferences() {
        logger.debug("Clearing Preferences");
        RuntimeStatistics.getInstance().clear();
        loadDefaultPreferences();
    }

    /**
     * Gives back the path for the stylesheet.
     * @return path of the stylesheet 
     */
    public String getStylePath() {
        // For example, with no "Style" key this yields
        // /com/telnorix/resources/css/default.css.
        return "/com/telnorix/resources/css/"+preferences.get("Style", "default")+".css";
    }
}
