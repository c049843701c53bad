/*
 * Plugin contract: a restart-required flag plus init and run entry points.
 */
package com.telnorix.plugin;

public interface Plugin {
    boolean isRestartRequired();
    void init();
    void run();
}
