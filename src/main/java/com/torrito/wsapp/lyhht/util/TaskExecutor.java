/*
 * Queues tasks on the main thread, now or after a delay, through one shared Handler bound to the
 * main Looper, so callers may be on any thread.
 */
package com.torrito.wsapp.lyhht.util;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runTaskOnUiThread(Runnable task) {
        uiHandler.post(task);
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        uiHandler.postDelayed(task, delayMillis);
    }
}
