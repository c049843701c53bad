package com.telnorix.plugin.tool;

import java.util.HashMap;

/**
 * Lets the host ask the toolbar which tool is active.
 */
public interface ToolBarControl {
        /**
         * Returns the command of the selected tool.
         */
        public String getSelectedToolCommand();

        /**
         * Returns the settings of the selected tool, keyed by name.
         */
        public HashMap<String, Object> getSelectedToolProperties();

        public void clearToolSelection();
}
