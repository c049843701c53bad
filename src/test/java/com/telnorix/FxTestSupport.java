package com.telnorix;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

/**
 * Runs test code on the JavaFX thread, started by a JFXPanel as the program starts it.
 */
public final class FxTestSupport {

    private FxTestSupport() {
    }

    public static void startFx() {
        // Creating a JFXPanel starts the FX toolkit. Later calls do not start it again.
        new JFXPanel();
    }

    /** Runs on the FX thread behind everything already queued there. */
    public static <T> T fx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        // This waits at most 20 seconds and throws TimeoutException after that. An exception in
        // the callable comes back as ExecutionException.
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Runs on the FX thread behind everything already queued there. */
    public static void fxRun(Runnable runnable) throws Exception {
        fx(() -> {
            runnable.run();
            return null;
        });
    }
}
