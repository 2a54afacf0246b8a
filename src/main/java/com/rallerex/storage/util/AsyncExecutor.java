package com.rallerex.storage.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks of the other app version's screens, one after another on one thread.
 */
public class AsyncExecutor {
    private static final AsyncExecutor instance = new AsyncExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AsyncExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
