/*
 * Runs tasks on one shared cached pool, which starts a thread when none is idle and reuses idle
 * ones.
 */
package com.alritra.gamesdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TySdkThreadPool {
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    public static void executeTask(Runnable task) {
        sPool.execute(task);
    }
}
