package com.lormetec.wrongbook.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Queues the runnable on the UI thread, even when called from it.
     */
    public static void postOnUiThread(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }
}
